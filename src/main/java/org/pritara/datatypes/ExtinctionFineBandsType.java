package org.pritara.datatypes;

/**
 * One sub-type of the fine extinction bands, named by type ("Deformation lamellae" or "Small
 * wavelength undulatory extinction").
 */
public class ExtinctionFineBandsType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionFineBandsType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionFineBandsType(String type){
        this.type = type;
    }
}
