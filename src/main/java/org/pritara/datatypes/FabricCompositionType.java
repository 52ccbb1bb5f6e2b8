package org.pritara.datatypes;

/**
 * The composition part of a fabric: its layers, in the order they were entered, and notes.
 */
public class FabricCompositionType {
    public FabricCompositionLayerType[] layers;
    public String compositionNotes;
}
