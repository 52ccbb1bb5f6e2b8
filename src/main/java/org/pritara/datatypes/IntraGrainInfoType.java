/*
 * Groups intra-grain records with notes, offering an empty constructor and one that sets both
 * fields at once.
 */
package org.pritara.datatypes;

public class IntraGrainInfoType {
    public IntraGrainType[] grains;
    public String notes;

    public IntraGrainInfoType() {}
    /**
     * Keeps the given array reference and notes string as they are; passing null for either leaves
     * that field empty, the same as the no-argument constructor.
     */
    public IntraGrainInfoType(IntraGrainType[] grains, String notes){
        this.grains = grains;
        this.notes = notes;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
     -----------------------------------------------------------------------------------------------------------------*/
    public IntraGrainType[] getGrains()   { return this.grains; }
    public void setGrains(IntraGrainType[] grains){ this.grains = grains; }

    public String getNotes()   { return this.notes; }
    public void setNotes(String notes){ this.notes = notes; }
}
