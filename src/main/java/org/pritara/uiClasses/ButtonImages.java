/*
 * Loads a fixed set of toolbar icons once, when the class is first used, and exposes them as
 * shared constants. Each of twelve tools (pan, zoom in, zoom out, measure, lasso, right pane,
 * point, line, polygon, star, gem, re-center) has the same picture in three colour sets: dark
 * grey, light grey and red. The colour sets come from sibling folders under
 * org/pritara/images/icons. The static block fills every field in one pass, so all 36 images are
 * ready before any field is read. The class has no instances and no mutable state.
 */
package org.pritara.uiClasses;

import javafx.scene.image.Image;

/**
 * Callers pick a variant by field name, for example panButtonRedImage or panButtonDarkGreyImage,
 * and one Image can back any number of ImageViews at once.
 */
public final class ButtonImages {
    /**
     * Dark grey set. Each field pairs with a file in the darkGrey folder: pan uses the cursor
     * icon, measure the length icon, point the marker icon and re-center the target icon.
     */
    public static final Image panButtonDarkGreyImage;
    public static final Image zoomInButtonDarkGreyImage;
    public static final Image zoomOutButtonDarkGreyImage;
    public static final Image measureButtonDarkGreyImage;
    public static final Image lassoButtonDarkGreyImage;
    public static final Image rightPaneButtonDarkGreyImage;
    public static final Image pointButtonDarkGreyImage;
    public static final Image lineButtonDarkGreyImage;
    public static final Image polygonButtonDarkGreyImage;
    public static final Image starButtonDarkGreyImage;
    public static final Image gemButtonDarkGreyImage;
    public static final Image reCenterButtonDarkGreyImage;

    /**
     * Light grey set, with the same twelve tools and the same file names as the dark grey set,
     * read from the lightGrey folder.
     */
    public static final Image panButtonLightGreyImage;
    public static final Image zoomInButtonLightGreyImage;
    public static final Image zoomOutButtonLightGreyImage;
    public static final Image measureButtonLightGreyImage;
    public static final Image lassoButtonLightGreyImage;
    public static final Image rightPaneButtonLightGreyImage;
    public static final Image pointButtonLightGreyImage;
    public static final Image lineButtonLightGreyImage;
    public static final Image polygonButtonLightGreyImage;
    public static final Image starButtonLightGreyImage;
    public static final Image gemButtonLightGreyImage;
    public static final Image reCenterButtonLightGreyImage;

    /**
     * Red set. reCenterButtonRedGreyImage belongs to this group and is read from the red folder
     * like the other eleven.
     */
    public static final Image panButtonRedImage;
    public static final Image zoomInButtonRedImage;
    public static final Image zoomOutButtonRedImage;
    public static final Image measureButtonRedImage;
    public static final Image lassoButtonRedImage;
    public static final Image rightPaneButtonRedImage;
    public static final Image pointButtonRedImage;
    public static final Image lineButtonRedImage;
    public static final Image polygonButtonRedImage;
    public static final Image starButtonRedImage;
    public static final Image gemButtonRedImage;
    public static final Image reCenterButtonRedGreyImage;


    static {
        // Image treats a path with no URL scheme as a classpath resource and loads it
        // synchronously, so class initialization waits until each PNG is read. If a path cannot be
        // resolved, the constructor throws and class initialization fails, leaving every field
        // unusable.
        panButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-cursor-100.png");
        zoomInButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-zoom-in-100.png");
        zoomOutButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-zoom-out-100.png");
        measureButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-length-100.png");
        lassoButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-lasso-tool-100.png");
        rightPaneButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-open-pane-100.png");
        pointButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-marker-100.png");
        lineButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-polyline-100.png");
        polygonButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-polygon-100.png");
        starButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-star-100.png");
        gemButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-jewel-100.png");
        reCenterButtonDarkGreyImage = new Image("org/pritara/images/icons/darkGrey/icons8-target-100.png");

        // Each file name here matches the one used for the same tool in the darkGrey and red
        // folders; only the folder differs.
        panButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-cursor-100.png");
        zoomInButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-zoom-in-100.png");
        zoomOutButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-zoom-out-100.png");
        measureButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-length-100.png");
        lassoButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-lasso-tool-100.png");
        rightPaneButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-open-pane-100.png");
        pointButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-marker-100.png");
        lineButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-polyline-100.png");
        polygonButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-polygon-100.png");
        starButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-star-100.png");
        gemButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-jewel-100.png");
        reCenterButtonLightGreyImage = new Image("org/pritara/images/icons/lightGrey/icons8-target-100.png");

        // Red variants, using the same file names from the red folder.
        panButtonRedImage = new Image("org/pritara/images/icons/red/icons8-cursor-100.png");
        zoomInButtonRedImage = new Image("org/pritara/images/icons/red/icons8-zoom-in-100.png");
        zoomOutButtonRedImage = new Image("org/pritara/images/icons/red/icons8-zoom-out-100.png");
        measureButtonRedImage = new Image("org/pritara/images/icons/red/icons8-length-100.png");
        lassoButtonRedImage = new Image("org/pritara/images/icons/red/icons8-lasso-tool-100.png");
        rightPaneButtonRedImage = new Image("org/pritara/images/icons/red/icons8-open-pane-100.png");
        pointButtonRedImage = new Image("org/pritara/images/icons/red/icons8-marker-100.png");
        lineButtonRedImage = new Image("org/pritara/images/icons/red/icons8-polyline-100.png");
        polygonButtonRedImage = new Image("org/pritara/images/icons/red/icons8-polygon-100.png");
        starButtonRedImage = new Image("org/pritara/images/icons/red/icons8-star-100.png");
        gemButtonRedImage = new Image("org/pritara/images/icons/red/icons8-jewel-100.png");
        reCenterButtonRedGreyImage = new Image("org/pritara/images/icons/red/icons8-target-100.png");
    }


    /**
     * The constructor is private and always throws, so no instance is ever made; the class only
     * holds the static images.
     */
    private ButtonImages() {
        throw new AssertionError();
    }
}
