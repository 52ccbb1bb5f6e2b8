package org.pritara.datatypes;

/**
 * One link of the chain from a micrograph up to its top-level image, with the values needed to map
 * a point into the parent: where the micrograph sits in the parent, its scale, rotation and size.
 * It is built in memory from the micrographs and is never saved.
 */
public class ParentLocationInfoType {
    /**
     * Null for a micrograph that has no offset in a parent, such as the top-level image.
     */
    public SimpleCoordType offsetInParent;
    public Double scalePixelsPerCentimeter;
    /**
     * Degrees. Starts at 0 so that an entry whose micrograph has no rotation is treated as
     * unrotated.
     */
    public Double rotation = 0.0;
    public Double width;
    public Double height;
}
