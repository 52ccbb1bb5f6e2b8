package org.pritara.datatypes;

/**
 * One type of a clastic deformation band ("Cataclastic", "Dilation", "Shear" or "Compaction").
 * The editors fill aperture for Dilation and offset for Shear; each is a nullable Double paired
 * with its own unit string.
 */
public class ClasticDeformationBandTypeType {
    public String type;
    public Double aperture;
    public String apertureUnit;
    public Double offset;
    public String offsetUnit;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setType(String type)  { this.type = type; }

    public void setAperture(Double aperture)  { this.aperture = aperture; }

    public void setApertureUnit(String apertureUnit)  { this.apertureUnit = apertureUnit; }

    public void setOffset(Double offset)  { this.offset = offset; }

    public void setOffsetUnit(String offsetUnit)  { this.offsetUnit = offsetUnit; }
}
