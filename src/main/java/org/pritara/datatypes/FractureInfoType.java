/*
 * Bundles an array of fracture records with free-text notes; the getters and setters expose the
 * public fields directly, storing and returning the same array reference with no copy or check.
 */
package org.pritara.datatypes;

public class FractureInfoType {
    public FractureType[] fractures;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public FractureType[] getFractures()   { return this.fractures; }

    public void setFractures(FractureType[] fractures)  { this.fractures = fractures; }

    public String getNotes()   { return this.notes; }

    public void setNotes(String notes)  { this.notes = notes; }


}
