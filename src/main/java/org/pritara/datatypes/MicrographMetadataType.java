package org.pritara.datatypes;

/**
 * One micrograph of a sample: its image and instrument information, where it sits in its parent
 * micrograph, its spots, and every descriptive block (mineralogy, grains, fabrics and the rest)
 * recorded for the micrograph as a whole. Every field may be null until it is set, and each info
 * block is shared, not copied, when it is assigned.
 */
public class MicrographMetadataType {
    public String id;
    /**
     * The id of the micrograph this one is placed on; null or "" for a reference micrograph.
     */
    public String parentID;
    public String name;
    public String imageType;
    /**
     * Size of the image file in pixels, which spot coordinates refer to.
     */
    public Double width;
    public Double height;
    public Double scalePixelsPerCentimeter;
    public String scale;
    public String description;
    /**
     * Read by unboxing where it is shown, so it must be set.
     */
    public Boolean polish;
    public String polishDescription;
    public String notes;
    public InstrumentType instrument;
    public MicrographOrientationType orientationInfo;
    /**
     * The micrograph is placed in its parent either by offsetInParent (its top-left corner, with
     * rotation in degrees) or by pointInParent (a single located point). The other one is null.
     */
    public SimpleCoordType offsetInParent;
    public SimpleCoordType pointInParent;
    public Double rotation;

    public SpotMetadataType[] spots;
    /**
     * Tag ids; the tags themselves are in the project's tags.
     */
    public String[] tags;
    public AssociatedFileType[] associatedFiles;
    public LinkType[] links;

    public MineralogyType mineralogy;
    public LithologyInfoType lithologyInfo;
    public GrainInfoType grainInfo;
    public FabricInfoType fabricInfo;
    public ClasticDeformationBandInfoType clasticDeformationBandInfo;
    public GrainBoundaryInfoType grainBoundaryInfo;
    public IntraGrainInfoType intraGrainInfo;
    public VeinInfoType veinInfo;
    public PseudotachylyteInfoType pseudotachylyteInfo;
    public FoldInfoType foldInfo;
    public FaultsShearZonesInfoType faultsShearZonesInfo;
    public ExtinctionMicrostructureInfoType extinctionMicrostructureInfo;
    public FractureInfoType fractureInfo;

    /**
     * Saved front-page state: whether the micrograph's pane and its spot list are open, and
     * whether it is drawn on its parent. Null means never set.
     */
    public Boolean isExpanded;
    public Boolean isSpotExpanded;
    public Boolean isMicroVisible;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public SpotMetadataType[] getSpots()   { return this.spots; }

    public Double getWidth()   { return this.width; }
}
