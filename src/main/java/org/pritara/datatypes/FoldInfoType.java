package org.pritara.datatypes;

/**
 * Holds the folds and notes of a micrograph or spot. Both fields start null.
 */
public class FoldInfoType {
    public FoldType[] folds;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setNotes(String notes)  { this.notes = notes; }
}
