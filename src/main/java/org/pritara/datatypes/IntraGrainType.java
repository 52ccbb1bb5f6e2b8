package org.pritara.datatypes;

/**
 * One intra-grain entry: the mineral and its textural features. Both fields start null; the
 * editors leave mineral unset when "None" is picked and grainTextures unset when no feature is
 * checked.
 */
public class IntraGrainType {
    public String mineral;
    public IntraGrainTexturalFeatureType[] grainTextures;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
     -----------------------------------------------------------------------------------------------------------------*/
    public void setMineral(String mineral){ this.mineral = mineral; }

    public void setGrainTextures(IntraGrainTexturalFeatureType[] grainTextures){ this.grainTextures = grainTextures; }
}
