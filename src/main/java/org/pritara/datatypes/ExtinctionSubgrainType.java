package org.pritara.datatypes;

/**
 * One subgrain structure entry, named by type ("Low-angle grain boundary").
 */
public class ExtinctionSubgrainType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionSubgrainType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionSubgrainType(String type){
        this.type = type;
    }
}
