package org.pritara.datatypes;

/**
 * One dislocation sub-type of an extinction microstructure, named by type ("Edge", "Screw" or
 * "Unknown"). It belongs to the "Dislocation" entry only through the parent's arrays.
 */
public class ExtinctionDislocationSubType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionDislocationSubType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionDislocationSubType(String type){
        this.type = type;
    }
}
