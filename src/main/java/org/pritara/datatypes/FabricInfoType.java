/*
 * Groups an array of fabric records with notes; the records can be supplied at construction or
 * later through the setter.
 */
package org.pritara.datatypes;

public class FabricInfoType {
    public FabricType[] fabrics;
    public String notes;

    public FabricInfoType(){}
    /**
     * Stores the caller's array reference without copying it and leaves notes null; the
     * no-argument constructor above leaves both fields null.
     */
    public FabricInfoType(FabricType[] fabrics){this.fabrics = fabrics;}

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
     -----------------------------------------------------------------------------------------------------------------*/
    public FabricType[] getFabrics()   { return this.fabrics; }
    public void setFabrics(FabricType[] fabrics){ this.fabrics = fabrics; }

    public String getNotes()   { return this.notes; }
    public void setNotes(String notes){ this.notes = notes; }
}
