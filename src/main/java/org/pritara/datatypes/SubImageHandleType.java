package org.pritara.datatypes;

import javafx.geometry.Point2D;

/**
 * All fields are public nullable wrappers with no defaults. Nothing here computes or checks them.
 */
public class SubImageHandleType {
    public Point2D handleOriginalCenter; // position of the handle when created

    // properties of the sub-image when the handle is created
    public Point2D subImageOriginalCenter;
    public Point2D subImagePreviousCenter;
    public Double subImageOriginalWidth;
    public Double subImageOriginalHeight;
    public Double subImageOriginalRotation;

    // handle properties
    public Double distanceToCenter;
    public Integer handleOrder;
}
