/*
 * Describes one textural feature inside a grain: a type string with a companion otherType string,
 * four nullable measurements each with a unit string, and a nullable Boolean. Its fields mirror
 * those of FractureType, except that granularity, mineralogy and kinematicType are replaced by
 * type and otherType.
 */
package org.pritara.datatypes;

public class IntraGrainTexturalFeatureType{
    public String type;
    /**
     * Stored separately from type; nothing here requires one to be set when the other is.
     */
    public String otherType;
    /**
     * Null means no value was given, distinct from 0.0; the unit string beside it is never checked
     * against the number.
     */
    public Double openingAperture;
    public String openingApertureUnit;
    public Double shearOffset;
    public String shearOffsetUnit;
    public Double hybridAperture;
    public String hybridApertureUnit;
    public Double hybridOffset;
    public String hybridOffsetUnit;
    /**
     * Three states are possible: true, false, or null when it was never set.
     */
    public Boolean sealedHealed;

    public IntraGrainTexturalFeatureType() {}
    /**
     * Sets only type; all measurement, unit and flag fields stay null until their setters are
     * called.
     */
    public IntraGrainTexturalFeatureType(String type){
        this.type = type;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
     -----------------------------------------------------------------------------------------------------------------*/
    public String getType()   { return this.type; }
    public void setType(String type){ this.type = type; }

    public String getOtherType()   { return this.otherType; }
    public void setOtherType(String otherType){ this.otherType = otherType; }

    public Double getOpeningAperture()   { return this.openingAperture; }
    public void setOpeningAperture(Double openingAperture){ this.openingAperture = openingAperture; }

    public String getOpeningApertureUnit()   { return this.openingApertureUnit; }
    public void setOpeningApertureUnit(String openingApertureUnit){ this.openingApertureUnit = openingApertureUnit; }

    public Double getShearOffset()   { return this.shearOffset; }
    public void setShearOffset(Double shearOffset){ this.shearOffset = shearOffset; }

    public String getShearOffsetUnit()   { return this.shearOffsetUnit; }
    public void setShearOffsetUnit(String shearOffsetUnit){ this.shearOffsetUnit = shearOffsetUnit; }

    public Double getHybridAperture()   { return this.hybridAperture; }
    public void setHybridAperture(Double hybridAperture){ this.hybridAperture = hybridAperture; }

    public String getHybridApertureUnit()   { return this.hybridApertureUnit; }
    public void setHybridApertureUnit(String hybridApertureUnit){ this.hybridApertureUnit = hybridApertureUnit; }

    public Double getHybridOffset()   { return this.hybridOffset; }
    public void setHybridOffset(Double hybridOffset){ this.hybridOffset = hybridOffset; }

    public String getHybridOffsetUnit()   { return this.hybridOffsetUnit; }
    public void setHybridOffsetUnit(String hybridOffsetUnit){ this.hybridOffsetUnit = hybridOffsetUnit; }

    public Boolean getSealedHealed()   { return this.sealedHealed; }
    public void setSealedHealed(Boolean sealedHealed){ this.sealedHealed = sealedHealed; }
}
