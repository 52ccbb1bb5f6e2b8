/*
 * Holds grain orientation details for a list of phases: a nullable mean orientation, a reference
 * label, and strings for software and technique. It can be filled all at once through the
 * six-argument constructor or field by field through the setters.
 */
package org.pritara.datatypes;

public class GrainOrientationType {
    public String[] phases;
    public Double meanOrientation;
    public String relativeTo;
    public String software;
    public String spoTechnique;
    public String spoOther;

    /**
     * Assigns each argument to the field of the same name, without checks; the phases array is
     * kept by reference, and null is accepted for any argument.
     */
    public GrainOrientationType(String[] phases, Double meanOrientation, String relativeTo, String software, String spoTechnique, String spoOther){
        this.phases = phases;
        this.meanOrientation = meanOrientation;
        this.relativeTo = relativeTo;
        this.software = software;
        this.spoTechnique = spoTechnique;
        this.spoOther = spoOther;
    }

    /**
     * Leaves every field null so that values can be set afterwards.
     */
    public GrainOrientationType(){}

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public String[] getPhases()   { return this.phases; }

    public void setPhases(String[] phases)  { this.phases = phases; }

    public Double getMeanOrientation()   { return this.meanOrientation; }

    public void setMeanOrientation(Double meanOrientation)  { this.meanOrientation = meanOrientation; }

    public String getRelativeTo()   { return this.relativeTo; }

    public void setRelativeTo(String relativeTo)  { this.relativeTo = relativeTo; }

    public String getSoftware()   { return this.software; }

    public void setSoftware(String software)  { this.software = software; }

    public String getSpoTechnique()   { return this.spoTechnique; }

    public void setSpoTechnique(String spoTechnique)  { this.spoTechnique = spoTechnique; }

    public String getSpoOther()   { return this.spoOther; }

    public void setSpoOther(String spoOther)  { this.spoOther = spoOther; }
}
