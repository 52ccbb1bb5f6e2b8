package org.pritara.datatypes;

/**
 * One vertex handle read back from the screen while a line or polygon spot is edited: its position
 * and its place in the spot's vertex order. It is used only in memory and is never saved.
 */
public class EditPointType {
    public Double X;
    public Double Y;
    /**
     * Boxed, and compared with equals against the wanted position, so a null order matches no
     * position.
     */
    public Integer pointOrder;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public Double getX()   { return this.X; }

    public void setX(Double X)  { this.X = X; }

    public Double getY()   { return this.Y; }

    public void setY(Double Y)  { this.Y = Y; }

    public void setPointOrder(Integer pointOrder)  { this.pointOrder = pointOrder; }
}
