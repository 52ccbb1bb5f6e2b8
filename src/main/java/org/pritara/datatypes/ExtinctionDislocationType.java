package org.pritara.datatypes;

/**
 * One dislocation entry of an extinction microstructure, named by type ("Dislocation" or "Tangle
 * or pile-up"). The Edge/Screw/Unknown sub-types live in the parent's subDislocations array.
 */
public class ExtinctionDislocationType {
    public String type;

    /**
     * Leaves type null. Gson calls this when a saved project is read back.
     */
    public ExtinctionDislocationType() {}
    /**
     * Stores the name as given; nothing checks it against the names the editors compare with.
     */
    public ExtinctionDislocationType(String type){
        this.type = type;
    }
}
