package org.pritara.datatypes;

/**
 * One heterogeneous extinction entry, named by type ("Patchy", "Undulose", "Chessboard" or
 * "Sweeping undulose").
 */
public class ExtinctionHeteroType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionHeteroType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionHeteroType(String type){
        this.type = type;
    }
}
