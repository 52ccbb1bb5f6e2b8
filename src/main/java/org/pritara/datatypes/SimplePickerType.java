package org.pritara.datatypes;

/**
 * An id and a display name for one entry of a ChoiceBox or ListView. The id is what the program
 * stores or looks up; the name is what the user sees. toString returns the name, which is what a
 * ChoiceBox without a converter shows.
 */
public class SimplePickerType {
    public String id;
    public String name;

    public SimplePickerType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public String getId()   { return this.id; }

    public String getName()   { return this.name; }

    @Override
    public String toString() {
        return this.name;
    }
}
