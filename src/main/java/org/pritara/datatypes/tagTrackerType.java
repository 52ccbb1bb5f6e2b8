package org.pritara.datatypes;

/**
 * One pending change from the add-to-tag dialog: a tag to add to, or remove from, one micrograph
 * or spot. nodeType is "micrograph" or "spot"; hasTag true means add and false means remove.
 */
public class tagTrackerType {
    public String tagID;
    public String nodeID;
    public String nodeType;
    /**
     * Boxed, and read by unboxing, so it must be set before the tracker is applied.
     */
    public Boolean hasTag;
}
