/*
 * Pairs an array of fault and shear zone records with free-text notes, exposed both as public
 * fields and through getters and setters that read and write them directly.
 */
package org.pritara.datatypes;

public class FaultsShearZonesInfoType {
    public FaultsShearZonesType[] faultsShearZones;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public FaultsShearZonesType[] getFaultsShearZones()   { return this.faultsShearZones; }

    /**
     * Keeps the passed array itself, so later edits to its elements through the caller's reference
     * show up here too.
     */
    public void setFaultsShearZones(FaultsShearZonesType[] faultsShearZones)  { this.faultsShearZones = faultsShearZones; }

    public String getNotes()   { return this.notes; }

    public void setNotes(String notes)  { this.notes = notes; }
}
