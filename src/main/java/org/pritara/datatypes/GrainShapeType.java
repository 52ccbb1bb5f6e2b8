package org.pritara.datatypes;

/**
 * One grain shape entry: the phases (mineral names) it applies to and the shape, either a picker
 * id such as "Euhedral" or free text entered under "Other".
 */
public class GrainShapeType {
    public String[] phases;
    public String shape;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setPhases(String[] phases)  { this.phases = phases; }

    public void setShape(String shape)  { this.shape = shape; }
}
