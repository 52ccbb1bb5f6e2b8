package org.pritara.datatypes;

/**
 * One clastic deformation band. Thickness and cements belong to the band, not to any one of its
 * types. Callers read types.length without a null check, so a saved band is expected to carry at
 * least an empty types array; the editors only save bands with one type or more.
 */
public class ClasticDeformationBandType {
    public ClasticDeformationBandTypeType[] types;
    /**
     * Null means no thickness was entered. The unit string is set separately.
     */
    public Double thickness;
    public String thicknessUnit;
    /**
     * The chosen cement minerals as one comma-separated string, e.g. "calcite, quartz".
     */
    public String cements;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setThickness(Double thickness)  { this.thickness = thickness; }

    public void setThicknessUnit(String thicknessUnit)  { this.thicknessUnit = thicknessUnit; }

    public void setCements(String cements)  { this.cements = cements; }
}
