package org.pritara.datatypes;

/**
 * Holds the veins and notes of a micrograph or spot. Both fields start null, and nothing here
 * copies what is stored.
 */
public class VeinInfoType {
    public VeinType[] veins;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setNotes(String notes)  { this.notes = notes; }
}
