package org.pritara.datatypes;

/**
 * The grain size part of a fabric: its layers, in the order they were entered, and notes.
 */
public class FabricGrainSizeType {
    public FabricGrainSizeLayerType[] layers;
    public String grainSizeNotes;
}
