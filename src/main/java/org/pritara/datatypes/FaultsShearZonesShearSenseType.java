package org.pritara.datatypes;

/**
 * One sense of shear of a fault or shear zone, named by type ("Normal", "Reverse",
 * "Left-lateral strike slip" or "Right-lateral strike slip").
 */
public class FaultsShearZonesShearSenseType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public FaultsShearZonesShearSenseType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public FaultsShearZonesShearSenseType(String type){
        this.type = type;
    }
}
