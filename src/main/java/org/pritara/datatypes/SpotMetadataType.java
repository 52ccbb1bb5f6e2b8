package org.pritara.datatypes;

/**
 * One spot drawn on a micrograph: a point, line or polygon (geometryType "point", "line" or
 * "polygon") whose vertices are in the micrograph's pixel coordinates, its label and colours, and
 * the same descriptive blocks a micrograph can carry. Every field may be null until it is set.
 */
public class SpotMetadataType {
    public String id;
    public String name;
    public String geometryType;
    /**
     * One point for a point spot; the vertices in order for a line or polygon.
     */
    public SimpleCoordType[] points;
    /**
     * Colours are JavaFX colour strings such as "0xff0000ff".
     */
    public String color;
    public String labelColor;
    public Boolean showLabel;
    /**
     * date and time hold the same ISO-8601 UTC stamp of when the spot was made.
     */
    public String date;
    public String time;
    /**
     * Milliseconds since the epoch.
     */
    public Long modifiedTimestamp;
    public String notes;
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
}
