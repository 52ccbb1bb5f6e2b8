package org.pritara.datatypes;

import javafx.scene.image.Image;

/**
 * A loaded image together with the width and height of the file it was read from. The image may
 * have been rescaled on loading, so its own size can differ from width and height.
 */
public class ReturnImageType {
    public Image image;
    public Double width;
    public Double height;

    public ReturnImageType(Image image, Double width, Double height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public Image getImage()   { return this.image; }

    public Double getWidth()   { return this.width; }

    public Double getHeight()   { return this.height; }
}
