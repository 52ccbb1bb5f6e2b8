package org.pritara.datatypes;

/**
 * One fabric. fabricDefinedBy lists which of the four parts are set ("composition", "grainSize",
 * "grainShape", "cleavage"); a part not listed is normally null.
 */
public class FabricType {
    public String fabricLabel;
    public String fabricElement;
    public String fabricCategory;
    public String fabricSpacing;
    public String[] fabricDefinedBy;
    public FabricCompositionType fabricCompositionInfo;
    public FabricGrainSizeType fabricGrainSizeInfo;
    public FabricGrainShapeType fabricGrainShapeInfo;
    public FabricCleavageType fabricCleavageInfo;
}
