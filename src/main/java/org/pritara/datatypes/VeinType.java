package org.pritara.datatypes;

/**
 * One vein: its mineralogy text and four lists of choices. The editors set a list only when at
 * least one of its boxes is checked, so any of them may be null.
 */
public class VeinType {
    public String mineralogy;
    public VeinSubType[] crystalShapes;
    public VeinSubType[] growthMorphologies;
    public VeinSubType[] inclusionTrails;
    public VeinSubType[] kinematics;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setMineralogy(String mineralogy)  { this.mineralogy = mineralogy; }

    public void setCrystalShapes(VeinSubType[] crystalShapes)  { this.crystalShapes = crystalShapes; }

    public void setGrowthMorphologies(VeinSubType[] growthMorphologies)  { this.growthMorphologies = growthMorphologies; }

    public void setInclusionTrails(VeinSubType[] inclusionTrails)  { this.inclusionTrails = inclusionTrails; }

    public void setKinematics(VeinSubType[] kinematics)  { this.kinematics = kinematics; }
}
