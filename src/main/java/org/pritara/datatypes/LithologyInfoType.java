/*
 * Pairs an array of lithology records with free-text notes; the public fields are read and written
 * directly by the getters and setters, which store and return the same array reference without
 * copying it.
 */
package org.pritara.datatypes;

public class LithologyInfoType {
    public LithologyType[] lithologies;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public LithologyType[] getLithologies()   { return this.lithologies; }

    public void setLithologies(LithologyType[] lithologies)  { this.lithologies = lithologies; }

    public String getNotes()   { return this.notes; }

    public void setNotes(String notes)  { this.notes = notes; }
}
