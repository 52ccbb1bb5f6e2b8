package org.pritara.datatypes;

/**
 * One WDS standard used with an electron microprobe: the element, the crystal type and the name of
 * the standard. Each is free text.
 */
public class InstrumentWDSStandardsType {
    public String element;
    public String crystalType;
    public String standardName;

    /*-----------------------------------------------------------------------------------------------------------------
    SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setElement(String element)  { this.element = element; }

    public void setCrystalType(String crystalType)  { this.crystalType = crystalType; }

    public void setStandardName(String standardName)  { this.standardName = standardName; }
}
