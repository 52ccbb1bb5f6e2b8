package org.pritara.datatypes;

/**
 * A named group of micrographs. The group holds micrograph ids, not micrographs, so a micrograph
 * can belong to several groups and stays in its sample.
 */
public class GroupMetadataType {
    public String id;
    public String name;
    /**
     * Micrograph ids. Null until the first micrograph is added.
     */
    public String[] micrographs;
    /**
     * The saved open/closed state of the group's pane; null means it has never been set.
     */
    public Boolean isExpanded;

    /*-----------------------------------------------------------------------------------------------------------------
    SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setId(String id)  { this.id = id; }

    public void setName(String name)  { this.name = name; }
}
