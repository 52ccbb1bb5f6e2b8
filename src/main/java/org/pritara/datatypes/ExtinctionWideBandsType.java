package org.pritara.datatypes;

/**
 * One sub-type of the wide extinction bands, named by type ("Kink bands" or "Deformation bands").
 */
public class ExtinctionWideBandsType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionWideBandsType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionWideBandsType(String type){
        this.type = type;
    }
}
