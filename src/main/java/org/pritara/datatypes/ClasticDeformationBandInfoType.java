package org.pritara.datatypes;

/**
 * Holds the clastic deformation bands and notes of a micrograph or spot. Both fields start null,
 * and nothing here copies what is stored.
 */
public class ClasticDeformationBandInfoType {
    public ClasticDeformationBandType[] bands;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setNotes(String notes)  { this.notes = notes; }
}
