package org.pritara.datatypes;

/**
 * One boundary morphology, such as "Cuspate" or "Sutured".
 */
public class GrainBoundaryMorphologyType {
    public String type;

    public GrainBoundaryMorphologyType() {}

    public GrainBoundaryMorphologyType(String type) {
        this.type = type;
    }
}
