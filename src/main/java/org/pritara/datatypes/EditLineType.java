package org.pritara.datatypes;

/**
 * The user data of one edge line drawn while a line or polygon spot is edited: both end positions
 * and the vertex orders of the two points it joins. It is used only in memory and is never saved.
 */
public class EditLineType {
    public Double startX;
    public Double startY;
    public Double endX;
    public Double endY;
    public Integer startPointOrder;
    public Integer endPointOrder;

    /**
     * Stores every argument as given, in the order start x, start y, end x, end y, start order,
     * end order.
     */
    public EditLineType(Double startX, Double startY, Double endX, Double endY, Integer startPointOrder, Integer endPointOrder) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.startPointOrder = startPointOrder;
        this.endPointOrder = endPointOrder;
    }
}
