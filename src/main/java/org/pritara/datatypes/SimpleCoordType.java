package org.pritara.datatypes;

/**
 * One x/y position in pixels, used for spot vertices and for where a micrograph sits in its
 * parent. The capitalised field names X and Y are the keys written to project.json. Both stay null
 * until set; nothing here checks or converts them.
 */
public class SimpleCoordType {
    public Double X;
    public Double Y;

    /**
     * Leaves X and Y null until the setters fill them in.
     */
    public SimpleCoordType() {}

    public SimpleCoordType(Double X, Double Y) {
        this.X = X;
        this.Y = Y;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public Double getX()   { return this.X; }

    public void setX(Double X)  { this.X = X; }

    public Double getY()   { return this.Y; }

    public void setY(Double Y)  { this.Y = Y; }
}
