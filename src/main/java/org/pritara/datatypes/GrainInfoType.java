package org.pritara.datatypes;

/**
 * Grain size, shape and orientation entries of a micrograph or spot, each list with its own notes.
 * Every field starts null.
 */
public class GrainInfoType {
    public GrainSizeType[] grainSizeInfo;
    public String grainSizeNotes;
    public GrainShapeType[] grainShapeInfo;
    public String grainShapeNotes;
    public GrainOrientationType[] grainOrientationInfo;
    public String grainOrientationNotes;
}
