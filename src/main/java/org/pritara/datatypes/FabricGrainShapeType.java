package org.pritara.datatypes;

/**
 * The grain shape part of a fabric. phases holds mineral names and stays null until some are
 * picked; alignment is "weak", "moderate" or "strong" and shape is "euhedral" or "deformed".
 */
public class FabricGrainShapeType {
    public String[] phases;
    public String alignment;
    public String shape;
    public String notes;
}
