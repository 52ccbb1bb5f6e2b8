package org.pritara.datatypes;

/**
 * Holds the grain boundaries and notes of a micrograph or spot. Both fields start null.
 */
public class GrainBoundaryInfoType {
    public GrainBoundaryType[] boundaries;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setNotes(String notes)  { this.notes = notes; }
}
