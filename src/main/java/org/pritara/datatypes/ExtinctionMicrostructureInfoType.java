/*
 * Holds a list of extinction microstructure records together with free-text notes, as public
 * fields with getters and setters that read and write them directly; neither field is given a
 * value here, so both start null.
 */
package org.pritara.datatypes;

public class ExtinctionMicrostructureInfoType {
    public ExtinctionMicrostructureType[] extinctionMicrostructures;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public ExtinctionMicrostructureType[] getExtinctionMicrostructures()   { return this.extinctionMicrostructures; }

    public void setExtinctionMicrostructures(ExtinctionMicrostructureType[] extinctionMicrostructures)  { this.extinctionMicrostructures = extinctionMicrostructures; }

    public String getNotes()   { return this.notes; }

    public void setNotes(String notes)  { this.notes = notes; }
}
