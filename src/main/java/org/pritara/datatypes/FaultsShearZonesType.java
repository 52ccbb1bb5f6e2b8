package org.pritara.datatypes;

/**
 * One fault or shear zone: its senses of shear, its indicators, and an offset and a width, each a
 * nullable Double paired with its own unit string ("um", "mm" or "cm"). No unit conversion happens
 * here.
 */
public class FaultsShearZonesType {
    public FaultsShearZonesShearSenseType[] shearSenses;
    public FaultsShearZonesIndicatorsType[] indicators;
    /**
     * Null means nothing was entered. The unit is set separately and is never checked against it.
     */
    public Double offset;
    public String offsetUnit;
    public Double width;
    public String widthUnit;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setShearSenses(FaultsShearZonesShearSenseType[] shearSenses)  { this.shearSenses = shearSenses; }

    public void setIndicators(FaultsShearZonesIndicatorsType[] indicators)  { this.indicators = indicators; }

    public void setOffset(Double offset)  { this.offset = offset; }

    public void setOffsetUnit(String offsetUnit)  { this.offsetUnit = offsetUnit; }

    public void setWidth(Double width)  { this.width = width; }

    public void setWidthUnit(String widthUnit)  { this.widthUnit = widthUnit; }
}
