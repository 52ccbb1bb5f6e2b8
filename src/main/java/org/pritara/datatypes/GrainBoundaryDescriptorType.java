package org.pritara.datatypes;

/**
 * One boundary descriptor, such as "Triple Junction". subTypes stays null when no sub-option was
 * picked.
 */
public class GrainBoundaryDescriptorType {
    public String type;
    public GrainBoundaryDescriptorSubType[] subTypes;

    public GrainBoundaryDescriptorType() {}

    public GrainBoundaryDescriptorType(String type) {
        this.type = type;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setSubTypes(GrainBoundaryDescriptorSubType[] subTypes)  { this.subTypes = subTypes; }
}
