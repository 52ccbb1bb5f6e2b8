package org.pritara.datatypes;

/**
 * One sub-option of a boundary descriptor, such as "Minor Phase" or "120". When type is "Other",
 * otherType holds the text entered for it and may be null.
 */
public class GrainBoundaryDescriptorSubType {
    public String type;
    public String otherType;

    public GrainBoundaryDescriptorSubType() {}

    public GrainBoundaryDescriptorSubType(String type) {
        this.type = type;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setOtherType(String otherType)  { this.otherType = otherType; }
}
