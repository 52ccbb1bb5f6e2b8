package org.pritara.datatypes;

/**
 * One extinction band entry, named by type ("Wide extinction bands", "Fine extinction bands" or
 * "Localized extinction bands"). Wide and fine sub-types are kept in the parent's own arrays.
 */
public class ExtinctionBandsType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionBandsType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionBandsType(String type){
        this.type = type;
    }
}
