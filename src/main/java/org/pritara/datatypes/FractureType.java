/*
 * Describes one fracture as public fields: three descriptive strings, four measured quantities
 * each held as a nullable Double with its own unit string, and a nullable Boolean. Getters and
 * setters map one to one onto the fields and do no validation, so the measurements and their units
 * are stored exactly as given.
 */
package org.pritara.datatypes;

public class FractureType {
    public String granularity;
    public String mineralogy;
    public String kinematicType;
    /**
     * Null stands for no value, unlike a primitive zero; openingApertureUnit is a separate field
     * that the class never relates to this number.
     */
    public Double openingAperture;
    public String openingApertureUnit;
    public Double shearOffset;
    public String shearOffsetUnit;
    /**
     * The hybrid aperture and offset pair is kept apart from the opening and shear values above;
     * setting one pair does not clear or change the other.
     */
    public Double hybridAperture;
    public String hybridApertureUnit;
    public Double hybridOffset;
    public String hybridOffsetUnit;
    /**
     * Boxed, so it has three states: true, false, or null when it was never set.
     */
    public Boolean sealedHealed;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public String getGranularity()   { return this.granularity; }

    public void setGranularity(String granularity)  { this.granularity = granularity; }

    public String getMineralogy()   { return this.mineralogy; }

    public void setMineralogy(String mineralogy)  { this.mineralogy = mineralogy; }

    public String getKinematicType()   { return this.kinematicType; }

    public void setKinematicType(String kinematicType)  { this.kinematicType = kinematicType; }

    public Double getOpeningAperture()   { return this.openingAperture; }

    public void setOpeningAperture(Double openingAperture)  { this.openingAperture = openingAperture; }

    public String getOpeningApertureUnit()   { return this.openingApertureUnit; }

    public void setOpeningApertureUnit(String openingApertureUnit)  { this.openingApertureUnit = openingApertureUnit; }

    public Double getShearOffset()   { return this.shearOffset; }

    public void setShearOffset(Double shearOffset)  { this.shearOffset = shearOffset; }

    public String getShearOffsetUnit()   { return this.shearOffsetUnit; }

    public void setShearOffsetUnit(String shearOffsetUnit)  { this.shearOffsetUnit = shearOffsetUnit; }

    public Double getHybridAperture()   { return this.hybridAperture; }

    public void setHybridAperture(Double hybridAperture)  { this.hybridAperture = hybridAperture; }

    public String getHybridApertureUnit()   { return this.hybridApertureUnit; }

    public void setHybridApertureUnit(String hybridApertureUnit)  { this.hybridApertureUnit = hybridApertureUnit; }

    public Double getHybridOffset()   { return this.hybridOffset; }

    public void setHybridOffset(Double hybridOffset)  { this.hybridOffset = hybridOffset; }

    public String getHybridOffsetUnit()   { return this.hybridOffsetUnit; }

    public void setHybridOffsetUnit(String hybridOffsetUnit)  { this.hybridOffsetUnit = hybridOffsetUnit; }

    public Boolean getSealedHealed()   { return this.sealedHealed; }

    /**
     * Storing null here returns the field to its unset state.
     */
    public void setSealedHealed(Boolean sealedHealed)  { this.sealedHealed = sealedHealed; }
}
