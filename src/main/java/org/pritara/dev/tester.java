/*
 * Renders the current micrograph's composite image scaled so its longer side is 1000 px, and draws
 * each polygon, line and point spot on it with a name label. The result is shown in the injected
 * VBox and written as a JPG into the project's pdfImages folder. The project folder comes from the
 * "currentProjectId" preference, and the micrograph id names both the source and output files, so
 * setCurrentMicrograph must run before doTest. doTest and drawLabel share one Graphics2D, so
 * colour, stroke and transform set by one carry over into the other.
 */
package org.pritara.dev;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

public class tester {

    ProjectMetadataType currentProject = null;
    MicrographMetadataType currentMicrograph = null;

    @FXML // fx:id="imageVBox"
    private VBox imageVBox; // Value injected by FXMLLoader

    @FXML
    void doTest(ActionEvent event) throws IOException {
        // Clearing first means repeated runs show only the latest rendering instead of stacking
        // images in the VBox.
        imageVBox.getChildren().clear();

        //make sure pdf images folder exists
        String pdfPath = System.getProperty("user.home") + File.separator + "Documents";
        pdfPath = pdfPath + File.separator + "StraboMicroData" + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "pdfImages";
        File pdfImagesDir = new File(pdfPath);
        // Creates the pdfImages folder when absent so the JPG write at the end of doTest has a
        // directory to land in.
        if (pdfImagesDir.exists() || pdfImagesDir.mkdirs()) {
        }

        //variables
        Integer newSize = 1000;
        // Passed to hex2Color as the opacity for polygon fills only; lines and points pass 255.
        Integer opacity = 200;
        // Shifts each label 5 px right and 5 px up from its spot's bounding-box centre.
        Integer labelOffset = 5;

        Font boldFont = new Font("Arial", Font.BOLD, 28);
        Font regularFont = new Font("Arial", Font.PLAIN, 28);

        //set folder paths
        //images
        String imagesFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        imagesFolderPath = imagesFolderPath + File.separator + "StraboMicroData" + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "compositeImages" + File.separator;

        //pdfImages (jpgs)
        String pdfImagesFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        pdfImagesFolderPath = pdfImagesFolderPath + File.separator + "StraboMicroData" + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "pdfImages" + File.separator;


        //get image height and width
        BufferedImage originalImage = ImageIO.read(new File(imagesFolderPath + currentMicrograph.id));
        Integer originalWidth = originalImage.getWidth();
        Integer originalHeight = originalImage.getHeight();

        //calculate new image height and width
        Integer newWidth;
        Integer newHeight;
        // Keeps the aspect ratio: a 4000x3000 image becomes 1000x750 (3000/4000*1000), and a
        // 3000x4000 image becomes 750x1000.
        if (originalWidth >= originalHeight) {
            newWidth = newSize;
            newHeight =  (int) Math.round( (double) originalHeight/ (double) originalWidth * newSize.doubleValue());
        } else {
            newHeight = newSize;
            newWidth =  (int) Math.round( (double) originalWidth / (double) originalHeight * newSize.doubleValue());
        }

        //create Image Multiplier
        Double imageMultiplier = (double) newWidth / (double) originalWidth;


        //Start with a JPG - we'll add our spots to this image and write it to the pdf images folder
        //resize original image
        BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = newImage.createGraphics();
        // The scaled photo is drawn before any spot, so every spot is painted on top of it.
        g2d.drawImage(originalImage, 0, 0, newWidth, newHeight, null);

        //start Graphics
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(regularFont);
        g2d.setColor(Color.white);
        g2d.setColor(Color.decode("#f0630e"));

        BasicStroke outlineStroke = new BasicStroke(2.0f);
        BasicStroke thinStroke = new BasicStroke(5.0f);
        BasicStroke thickStroke = new BasicStroke(9.0f);
        g2d.setStroke(thinStroke);


        //loop through all spots and draw them on the image
        if (currentMicrograph.spots != null && currentMicrograph.spots.length > 0) {
            for (SpotMetadataType spot : currentMicrograph.spots) {


                // Only "polygon", "line" and "point" geometry types are drawn; a spot with any
                // other type is skipped.
                if (spot.geometryType.equals("polygon")) {

                    //draw spot polygon
                    int[] xVals = new int[spot.points.length];
                    int[] yVals = new int[spot.points.length];

                    for (int i = 0; i < spot.points.length; i++) {
                        // Spot coordinates are in original-image pixels. With imageMultiplier =
                        // newWidth/originalWidth (for example 1000/4000 = 0.25), point (2000,1500)
                        // maps to (500,375). The same factor serves y because the aspect ratio is
                        // kept.
                        xVals[i] = (int) Math.round(spot.points[i].getX().doubleValue() * imageMultiplier);
                        yVals[i] = (int) Math.round(spot.points[i].getY().doubleValue() * imageMultiplier);
                    }

                    Polygon spotPoly = new Polygon(xVals, yVals, xVals.length);

                    // The fill uses opacity 200 so the photo stays partly visible under the
                    // polygon.
                    g2d.setColor(straboMicroUtil.hex2Color(spot.color, opacity));
                    g2d.fillPolygon(spotPoly);

                    // draw label - locate centerpoint of polygon
                    Integer minX = 9999999;
                    Integer maxX = -9999999;
                    Integer minY = 9999999;
                    Integer maxY = -9999999;

                    //find bounds
                    for (int i = 0; i < xVals.length; i++) {
                        if (xVals[i] < minX) minX = xVals[i];
                        if (xVals[i] > maxX) maxX = xVals[i];
                        if (yVals[i] < minY) minY = yVals[i];
                        if (yVals[i] > maxY) maxY = yVals[i];
                    }

                    //get label position (centerpoint)
                    Integer labelX = (maxX - minX)/2 + minX + labelOffset;
                    // The label sits at the bounding-box centre plus labelOffset. For x from 100
                    // to 300 and y from 50 to 150, labelX = 100+100+5 = 205 and labelY = 50+50-5 =
                    // 95.
                    Integer labelY = (maxY - minY)/2 + minY - labelOffset;

                    //draw label
                    drawLabel(labelX, labelY, g2d, spot.labelColor, spot.name);


                } //close polygon
                else if (spot.geometryType.equals("line")) {
                    // Set again for every line spot because earlier point spots leave the 2 px
                    // outline stroke and drawLabel leaves a 5 px stroke.
                    g2d.setStroke(thinStroke);
                    g2d.setColor(straboMicroUtil.hex2Color(spot.color, 255));

                    // draw label - locate centerpoint of line
                    Integer minX = 9999999;
                    Integer maxX = -9999999;
                    Integer minY = 9999999;
                    Integer maxY = -9999999;

                    //draw and calculate label position
                    for (int i = 0; i < spot.points.length; i++) {
                        //draw line segment
                        if (i < spot.points.length - 1) g2d.drawLine((int) (Math.round(spot.points[i].getX() * imageMultiplier)), (int) (Math.round(spot.points[i].getY() * imageMultiplier)), (int) (Math.round(spot.points[i + 1].getX() * imageMultiplier)), (int) (Math.round(spot.points[i + 1].getY() * imageMultiplier)));

                        //calculate label position
                        Integer xVal = (int) Math.round(spot.points[i].getX() * imageMultiplier);
                        Integer yVal = (int) Math.round(spot.points[i].getY() * imageMultiplier);
                        // Every point, the last included, feeds the bounds, while the guarded
                        // drawLine joins consecutive points, so n points give n-1 segments.
                        if (xVal < minX) minX = xVal;
                        if (xVal > maxX) maxX = xVal;
                        if (yVal < minY) minY = yVal;
                        if (yVal > maxY) maxY = yVal;
                    }

                    //get label position (centerpoint)
                    Integer labelX = (maxX - minX)/2 + minX + labelOffset;
                    Integer labelY = (maxY - minY)/2 + minY - labelOffset;

                    //draw label
                    drawLabel(labelX, labelY, g2d, spot.labelColor, spot.name);


                } //close line
                else if (spot.geometryType.equals("point")) {

                    // draw label - locate centerpoint of point set
                    Integer minX = 9999999;
                    Integer maxX = -9999999;
                    Integer minY = 9999999;
                    Integer maxY = -9999999;

                    //draw points and calculate label position
                    for (int i = 0; i < spot.points.length; i++) {
                        Integer xVal = (int) Math.round(spot.points[i].getX() * imageMultiplier);
                        Integer yVal = (int) Math.round(spot.points[i].getY() * imageMultiplier);

                        // Set again on every pass because the white outline below changes the
                        // colour before the next point.
                        g2d.setColor(straboMicroUtil.hex2Color(spot.color, 255));
                        // fillOval takes the top-left corner, so each 20 px dot's centre sits 10
                        // px right of and below the mapped point.
                        g2d.fillOval(xVal, yVal, 20, 20);
                        g2d.setStroke(outlineStroke);
                        g2d.setColor(Color.white);
                        g2d.drawOval(xVal, yVal, 20, 20);


                        if (xVal < minX) minX = xVal;
                        if (xVal > maxX) maxX = xVal;
                        if (yVal < minY) minY = yVal;
                        if (yVal > maxY) maxY = yVal;
                    }

                    //get label position (centerpoint)
                    Integer labelX = (maxX - minX)/2 + minX + labelOffset;
                    Integer labelY = (maxY - minY)/2 + minY - labelOffset;

                    //draw label
                    drawLabel(labelX, labelY, g2d, spot.labelColor, spot.name);
                } //close point

            } // close spots loop


        } //close spots if

        //stop graphics
        g2d.dispose();


        // The AWT image is converted so it can be shown in a JavaFX ImageView.
        Image thisImage = straboMicroUtil.convertToFxImage(newImage);

        ImageView thisImageView = new ImageView(thisImage);

        imageVBox.getChildren().add(thisImageView);


        // The output file takes the micrograph id as its name, the same name as the source image,
        // and overwrites any earlier render there.
        ImageIO.write(newImage, "JPG", new File(pdfImagesFolderPath + currentMicrograph.id));
    }


    /**
     * Draws the label text as an outlined shape with its baseline starting at (x, y). The text is
     * 18 pt, derived from the current font, with a 5 px black edge under a fill in htmlColor. The
     * shared Graphics2D is left with that fill colour and the 5 px stroke.
     */
    public void drawLabel(Integer x, Integer y, Graphics2D g2d, String htmlColor, String label) {

        //offset label
        AffineTransform transform = g2d.getTransform();
        // getTransform returns a copy, so translating it does not move the graphics until it is
        // concatenated on the next line.
        transform.translate(x, y);
        // Starting from the identity transform of a fresh BufferedImage graphics, this moves the
        // origin to (x, y).
        g2d.transform(transform);

        //draw label outline
        g2d.setColor(Color.black);
        FontRenderContext frc = g2d.getFontRenderContext();
        // TextLayout builds the glyph shape at the origin, which the translation above places at
        // (x, y).
        TextLayout tl = new TextLayout(label, g2d.getFont().deriveFont(18f), frc);
        Shape shape = tl.getOutline(null);
        g2d.setStroke(new BasicStroke(5f));
        // The 5 px stroke straddles the glyph edges, and the fill drawn over it leaves about 2.5
        // px of black outside each letter.
        g2d.draw(shape);
        g2d.setColor(straboMicroUtil.hex2Color(htmlColor, 255));
        g2d.fill(shape);

        //reset label
        transform.translate(-2 * x, -2 * y);
        // The copied transform still holds +x,+y, so translating by -2x,-2y turns it into -x,-y.
        // Concatenating that undoes the earlier shift: with x=205 the net x offset returns to 0.
        g2d.transform(transform);
    }

    public void setupInterface() throws SQLException {
    }



    public void initialize() {

        System.out.println("window loaded.");

    }

    /**
     * Any parse failure returns false: null, "", "12.5" and values beyond int range such as
     * "3000000000" all give false, while "-42" gives true.
     */
    public boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public MicrographMetadataType getCurrentMicrograph() { return currentMicrograph; }
    /**
     * doTest reads this micrograph's id and spots, so it must be set before the test runs.
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public ProjectMetadataType getCurrentProject() { return currentProject; }
    public void setCurrentProject(ProjectMetadataType currentProject) {
        this.currentProject = currentProject;
    }
}
