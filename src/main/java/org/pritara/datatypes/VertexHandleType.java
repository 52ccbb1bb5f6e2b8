/*
 * Holds a vertex handle's original center as a JavaFX Point2D.
 */
package org.pritara.datatypes;

import javafx.geometry.Point2D;

public class VertexHandleType {
    public Point2D originalCenter;
}
