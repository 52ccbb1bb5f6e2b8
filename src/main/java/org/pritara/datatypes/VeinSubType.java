package org.pritara.datatypes;

/**
 * One choice in a vein's crystal shapes, growth morphologies, inclusion trails or kinematics,
 * named by type. "Fluid" carries subType "Mean Spacing" and "Opening (Mode I)" carries subType
 * "Aperture", each with a nullable Double value and its own unit string; other types leave those
 * null.
 */
public class VeinSubType {
    public String type;
    public String subType;
    public Double numericValue;
    public String unit;

    /**
     * Leaves every field null. Gson calls this when a saved project is read back.
     */
    public VeinSubType() {}
    /**
     * Sets only type; subType, numericValue and unit stay null until set.
     */
    public VeinSubType(String type){
        this.type = type;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setSubType(String subType)  { this.subType = subType; }

    public void setNumericValue(Double numericValue)  { this.numericValue = numericValue; }

    public void setUnit(String unit)  { this.unit = unit; }
}
