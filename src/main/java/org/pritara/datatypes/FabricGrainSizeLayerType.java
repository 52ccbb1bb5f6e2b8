package org.pritara.datatypes;

/**
 * One layer of a fabric defined by grain size: the grain size text, the layer thickness and the
 * unit id of that thickness ("um", "mm" or "cm").
 */
public class FabricGrainSizeLayerType {
    public String grainSize;
    public Double thickness;
    public String thicknessUnits;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setThicknessUnits(String thicknessUnits)  { this.thicknessUnits = thicknessUnits; }
}
