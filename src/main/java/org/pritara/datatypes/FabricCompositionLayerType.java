package org.pritara.datatypes;

/**
 * One layer of a fabric defined by composition: the composition text, its thickness and the unit
 * id of that thickness ("um", "mm" or "cm"). The unit is a separate string and is never checked
 * against the value.
 */
public class FabricCompositionLayerType {
    public String composition;
    public Double thickness;
    public String thicknessUnits;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setThicknessUnits(String thicknessUnits)  { this.thicknessUnits = thicknessUnits; }
}
