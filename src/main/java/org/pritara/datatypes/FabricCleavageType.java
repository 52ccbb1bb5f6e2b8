package org.pritara.datatypes;

/**
 * The cleavage part of a fabric. spacing is boxed so it stays null when no spacing was entered;
 * spacingUnit is then null too.
 */
public class FabricCleavageType {
    public Double spacing;
    public String spacingUnit;
    /**
     * Boxed, like the other yes/no fields of the datatypes. The editors compare it with == true
     * and == false, which unboxes it, so a null value throws NullPointerException there.
     */
    public Boolean styloliticCleavage;
    public String[] geometryOfSeams;
    public String notes;
}
