package org.pritara.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;

/**
 * Loads micrograph images for display and builds composites: a micrograph's image with its
 * associated (child) micrographs drawn in place. A composite is stored as
 * compositeImages/&lt;micrograph id&gt; (JPEG) with a 250 px wide PNG copy in
 * compositeThumbnails/&lt;micrograph id&gt;, both in the project folder. The front page, the sidebar
 * thumbnails and the PDF export read those files.
 *
 * A child is drawn when it was located as a rectangle (offsetInParent set) and is not hidden
 * (isMicroVisible not false). Children located by a point are left out; the front page draws them
 * as circles. offsetInParent is the child's top-left corner in the parent's pixels, which are the
 * pixels of an image micrograph.width wide. The child's size in those pixels follows from both
 * scales: child.width / child.scalePixelsPerCentimeter * parent.scalePixelsPerCentimeter. The child
 * is turned by rotation degrees (clockwise on screen) about its own centre, as the ImageView that
 * placed it was.
 */
public class straboMicrographImages {

    /**
     * Width of the composite thumbnails, in pixels.
     */
    private static final int THUMBNAIL_WIDTH = 250;

    /**
     * The micrograph's own image (uiImages), without its children. Used as the parent picture
     * while a child is placed.
     */
    public static Image getMicroGraphImage(String projectId, String micrographId) throws IOException {
        return straboMicroUtil.getMicroGraphImageFromFile(projectId, micrographId);
    }

    /**
     * The stored composite of the micrograph. A missing composite is built and stored first. If it
     * cannot be built (the micrograph is not in the current project yet), the micrograph's own
     * image is returned.
     */
    public static Image getCompositeMicrographImage(String projectId, String micrographId) throws IOException {
        File compositeFile = straboMicroUtil.getCompositeFileHandle(projectId, micrographId);
        if (!compositeFile.exists()) {
            buildAndStoreComposite(projectId, micrographId);
        }
        if (compositeFile.exists()) {
            return straboMicroUtil.getCompositeMicroGraphImageFromFile(projectId, micrographId);
        }
        return straboMicroUtil.getMicroGraphImageFromFile(projectId, micrographId);
    }

    /**
     * The stored composite thumbnail of the micrograph, built first when missing. Falls back to the
     * plain thumbnail, and to null when there is none.
     */
    public static Image getCompositeThumbnailImage(String projectId, String micrographId) throws IOException {
        File thumbnailFile = straboMicroUtil.getCompositeThumbnailFileHandle(projectId, micrographId);
        if (!thumbnailFile.exists()) {
            buildAndStoreComposite(projectId, micrographId);
        }
        if (thumbnailFile.exists()) {
            return straboMicroUtil.getCompositeThumbnailImageFromFile(projectId, micrographId);
        }
        if (straboMicroUtil.getThumbnailImageFileHandle(projectId, micrographId).exists()) {
            return straboMicroUtil.getThumbnailImageFromFile(projectId, micrographId);
        }
        return null;
    }

    /**
     * Rebuilds the composite of a micrograph of the current project (straboMicroUtil
     * .getCurrentProject, so the project file must hold the latest changes) and returns it.
     *
     * size "small" builds from the display images (uiImages) and stores the result as the
     * micrograph's composite and composite thumbnail. Because a parent's composite shows this one,
     * the parents up the chain are rebuilt and stored as well, when this micrograph is drawn in
     * its parent. Any other size builds from the original image files at full resolution and only
     * returns the result.
     *
     * Returns null when the micrograph or its image file is not found.
     */
    public static Image rebuiltCompositeImage(String micrographId, String size) throws IOException {
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project == null) {
            return null;
        }
        MicrographMetadataType micrograph = project.getMicrograph(micrographId);
        if (micrograph == null) {
            return null;
        }

        BufferedImage composite = buildComposite(project, micrograph, size);
        if (composite == null) {
            return null;
        }

        if (size.equals("small")) {
            storeComposite(project.id, micrograph.id, composite);

            // Walk up the chain. Each parent is rebuilt from the files just stored.
            MicrographMetadataType child = micrograph;
            MicrographMetadataType parent = getDrawnParent(project, child);
            while (parent != null) {
                BufferedImage parentComposite = buildComposite(project, parent, size);
                if (parentComposite == null) {
                    break;
                }
                storeComposite(project.id, parent.id, parentComposite);
                child = parent;
                parent = getDrawnParent(project, child);
            }
        }

        return SwingFXUtils.toFXImage(composite, null);
    }

    /**
     * The parent of inMicrograph when inMicrograph is drawn into the parent's composite, else null.
     */
    private static MicrographMetadataType getDrawnParent(ProjectMetadataType project, MicrographMetadataType inMicrograph) {
        if (inMicrograph.parentID == null || inMicrograph.offsetInParent == null) {
            return null;
        }
        return project.getMicrograph(inMicrograph.parentID);
    }

    /**
     * Builds and stores the composite of a micrograph whose files are missing. Nothing happens
     * when the current project is another one or does not hold the micrograph yet.
     */
    private static void buildAndStoreComposite(String projectId, String micrographId) throws IOException {
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project == null || project.id == null || !project.id.equals(projectId)) {
            return;
        }
        MicrographMetadataType micrograph = project.getMicrograph(micrographId);
        if (micrograph == null) {
            return;
        }
        BufferedImage composite = buildComposite(project, micrograph, "small");
        if (composite != null) {
            storeComposite(projectId, micrographId, composite);
        }
    }

    /**
     * Draws the micrograph's image and places each shown child on it, in array order, so later
     * children cover earlier ones. Returns null when the micrograph's image file is missing.
     */
    private static BufferedImage buildComposite(ProjectMetadataType project, MicrographMetadataType micrograph, String size) throws IOException {
        File baseFile;
        if (size.equals("small")) {
            baseFile = straboMicroUtil.getUIImageFileHandle(project.id, micrograph.id);
        } else {
            baseFile = straboMicroUtil.getImageFileHandle(project.id, micrograph.id);
        }
        if (!baseFile.exists()) {
            return null;
        }
        BufferedImage baseImage = ImageIO.read(baseFile);
        if (baseImage == null) {
            return null;
        }

        // RGB, so the result can be written as JPEG whatever the source format.
        BufferedImage composite = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphic = composite.createGraphics();
        graphic.drawImage(baseImage, 0, 0, null);
        graphic.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphic.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Maps the parent's pixels (micrograph.width wide) to the pixels of the file drawn on. For
        // the display image the ratio is 1; for an 8000 px original shown 2500 wide it is 3.2.
        Double parentWidth = micrograph.width;
        Double resizeRatio = 1.0;
        if (parentWidth != null && parentWidth > 0) {
            resizeRatio = baseImage.getWidth() / parentWidth;
        }
        Double parentScale = micrograph.scalePixelsPerCentimeter;

        MicrographMetadataType[] children = project.getChildMicrographs(micrograph.id);
        if (children != null && parentScale != null) {
            for (MicrographMetadataType child : children) {
                if (child.isMicroVisible != null && !child.isMicroVisible) {
                    continue;
                }
                if (child.offsetInParent == null || child.scalePixelsPerCentimeter == null) {
                    continue;
                }
                Double childWidth = child.width;
                Double childHeight = child.height;
                if (childWidth == null || childHeight == null) {
                    continue;
                }

                BufferedImage childImage = getChildImage(project, child, size);
                if (childImage == null) {
                    continue;
                }

                // Child size in centimetres, then in the pixels of the file drawn on.
                double childCMWidth = childWidth / child.scalePixelsPerCentimeter;
                double childCMHeight = childHeight / child.scalePixelsPerCentimeter;
                double drawWidth = childCMWidth * parentScale * resizeRatio;
                double drawHeight = childCMHeight * parentScale * resizeRatio;
                double drawX = child.offsetInParent.getX() * resizeRatio;
                double drawY = child.offsetInParent.getY() * resizeRatio;

                Double rotation = child.rotation;
                if (rotation == null) {
                    rotation = 0.0;
                }

                Graphics2D childGraphic = (Graphics2D) graphic.create();
                // Turning about the centre of the placed rectangle spins the child about its own
                // middle, as ImageView.setRotate did when it was placed.
                childGraphic.rotate(straboMicroUtil.degreesToRadians(rotation), drawX + drawWidth / 2.0, drawY + drawHeight / 2.0);
                childGraphic.drawImage(childImage, (int) Math.round(drawX), (int) Math.round(drawY),
                        (int) Math.round(drawWidth), (int) Math.round(drawHeight), null);
                childGraphic.dispose();
            }
        }

        graphic.dispose();
        return composite;
    }

    /**
     * The picture of a child as drawn into its parent: its own composite, so its children show as
     * well. For "small" the stored composite is used, and built and stored when missing.
     */
    private static BufferedImage getChildImage(ProjectMetadataType project, MicrographMetadataType child, String size) throws IOException {
        if (size.equals("small")) {
            File childComposite = straboMicroUtil.getCompositeFileHandle(project.id, child.id);
            if (childComposite.exists()) {
                BufferedImage storedImage = ImageIO.read(childComposite);
                if (storedImage != null) {
                    return storedImage;
                }
            }
            BufferedImage builtImage = buildComposite(project, child, size);
            if (builtImage != null) {
                storeComposite(project.id, child.id, builtImage);
            }
            return builtImage;
        }
        return buildComposite(project, child, size);
    }

    /**
     * Writes the composite (JPEG) and its thumbnail (PNG). Each is written to a temporary file in
     * the same folder and then moved over the old one, so a reader never sees half a file.
     */
    private static void storeComposite(String projectId, String micrographId, BufferedImage composite) throws IOException {
        File compositeFile = straboMicroUtil.getCompositeFileHandle(projectId, micrographId);
        writeReplacing(composite, "jpg", compositeFile);

        Double thumbnailRatio = Double.valueOf(composite.getHeight()) / Double.valueOf(composite.getWidth());
        int thumbnailHeight = Math.max(1, (int) Math.round(THUMBNAIL_WIDTH * thumbnailRatio));
        BufferedImage thumbnailImage = straboMicroUtil.resize(composite, THUMBNAIL_WIDTH, thumbnailHeight);
        File thumbnailFile = straboMicroUtil.getCompositeThumbnailFileHandle(projectId, micrographId);
        writeReplacing(thumbnailImage, "png", thumbnailFile);
    }

    private static void writeReplacing(BufferedImage image, String format, File dest) throws IOException {
        Path tempPath = Files.createTempFile(dest.getParentFile().toPath(), dest.getName(), ".work");
        try {
            if (!ImageIO.write(image, format, tempPath.toFile())) {
                throw new IOException("No " + format + " writer for " + dest);
            }
            Files.move(tempPath, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(tempPath);
        }
    }

}
