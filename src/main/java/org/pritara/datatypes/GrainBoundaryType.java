package org.pritara.datatypes;

/**
 * One grain boundary. typeOfBoundary is "phase" or "grain"; phase1 and phase2 are mineral names
 * and stay null when "None" was picked. morphologies and descriptors stay null when none was
 * picked.
 */
public class GrainBoundaryType {
    public String typeOfBoundary;
    public String phase1;
    public String phase2;
    public GrainBoundaryMorphologyType[] morphologies;
    public GrainBoundaryDescriptorType[] descriptors;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setPhase1(String phase1)  { this.phase1 = phase1; }

    public void setPhase2(String phase2)  { this.phase2 = phase2; }

    public void setMorphologies(GrainBoundaryMorphologyType[] morphologies)  { this.morphologies = morphologies; }

    public void setDescriptors(GrainBoundaryDescriptorType[] descriptors)  { this.descriptors = descriptors; }
}
