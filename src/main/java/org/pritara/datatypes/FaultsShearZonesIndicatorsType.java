package org.pritara.datatypes;

/**
 * One kinematic indicator of a fault or shear zone, named by type ("Fabric Asymmetry",
 * "Asymmetric Folds", "Clast Asymmetry", "Riedel Shears", "Clast Alignment", "Offset Marker" or
 * "Slickenfibers").
 */
public class FaultsShearZonesIndicatorsType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public FaultsShearZonesIndicatorsType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public FaultsShearZonesIndicatorsType(String type){
        this.type = type;
    }
}
