/*
 * Describes the extinction microstructure of one phase: a phase label plus seven arrays, each of a
 * different record type, held in public fields. Every getter returns its field as is and every
 * setter stores the given reference, so callers share the arrays rather than copies. Any field
 * that is never set stays null.
 */
package org.pritara.datatypes;

public class ExtinctionMicrostructureType {
    /**
     * Plain label with no checks; nothing here ties it to the arrays below, so this class does not
     * match the records in them to it.
     */
    public String phase;
    public ExtinctionDislocationType[] dislocations;
    /**
     * Kept separate from dislocations above; the class does not copy or merge entries between the
     * two arrays, so each must be set on its own.
     */
    public ExtinctionDislocationSubType[] subDislocations;
    public ExtinctionHeteroType[] heterogeneousExtinctions;
    public ExtinctionSubgrainType[] subGrainStructures;
    public ExtinctionBandsType[] extinctionBands;
    /**
     * Like subFineExtinctionBands below, this array is independent of extinctionBands; setting one
     * of them leaves the others untouched.
     */
    public ExtinctionWideBandsType[] subWideExtinctionBands;
    public ExtinctionFineBandsType[] subFineExtinctionBands;


    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public String getPhase()   { return this.phase; }

    public void setPhase(String phase)  { this.phase = phase; }

    public ExtinctionDislocationType[] getDislocations()   { return this.dislocations; }

    public void setDislocations(ExtinctionDislocationType[] dislocations)  { this.dislocations = dislocations; }

    public ExtinctionDislocationSubType[] getSubDislocations()   { return this.subDislocations; }

    public void setSubDislocations(ExtinctionDislocationSubType[] subDislocations)  { this.subDislocations = subDislocations; }

    public ExtinctionHeteroType[] getHeterogeneousExtinctions()   { return this.heterogeneousExtinctions; }

    public void setHeterogeneousExtinctions(ExtinctionHeteroType[] heterogeneousExtinctions)  { this.heterogeneousExtinctions = heterogeneousExtinctions; }

    public ExtinctionSubgrainType[] getSubGrainStructures()   { return this.subGrainStructures; }

    public void setSubGrainStructures(ExtinctionSubgrainType[] subGrainStructures)  { this.subGrainStructures = subGrainStructures; }

    public ExtinctionBandsType[] getExtinctionBands()   { return this.extinctionBands; }

    public void setExtinctionBands(ExtinctionBandsType[] extinctionBands)  { this.extinctionBands = extinctionBands; }

    public ExtinctionWideBandsType[] getSubWideExtinctionBands()   { return this.subWideExtinctionBands; }

    public void setSubWideExtinctionBands(ExtinctionWideBandsType[] subWideExtinctionBands)  { this.subWideExtinctionBands = subWideExtinctionBands; }

    public ExtinctionFineBandsType[] getSubFineExtinctionBands()   { return this.subFineExtinctionBands; }

    public void setSubFineExtinctionBands(ExtinctionFineBandsType[] subFineExtinctionBands)  { this.subFineExtinctionBands = subFineExtinctionBands; }
}
