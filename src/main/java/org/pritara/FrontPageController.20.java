package org.pritara;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.spots.confirmSubMicrograph;
import org.pritara.spots.newSpot;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class FrontPageController {
    // globals
    Pane pointSpotsPane = new Pane();
    Pane lineSpotsPane = new Pane();
    Pane polygonSpotsPane = new Pane();
    Pane spotLabelsPane = new Pane();
    public Pane highlightPane = new Pane();
    public ProjectMetadataType currentProject = null;
    ContextMenu spotContextMenu = null;
    public MicrographMetadataType currentMicrograph = null;
    Boolean subMicrographDrawingConfirmed = false;


    // elements from main window

    @FXML
    private AnchorPane bigImageAnchorPane;


    public void drawSpot(SpotMetadataType spot) {

        if (spot.geometryType.equals("point")) {

            // decode
            Double clickX = spot.points[0].getX();
            Double clickY = spot.points[0].getY();

            // draw spot
            Circle circle = new Circle();
            circle.setCenterX(clickX);
            circle.setCenterY(clickY);
            circle.setRadius(getPointRadius());
            circle.setStroke(Color.WHITE);
            circle.setStrokeWidth(getPointStrokeWidth());
            // hover action
            circle.setOnMouseEntered((e) -> {
                try {
                    drawTagPane(e, spot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            });
            circle.setOnMouseExited((e) -> {
                clearTagPane();
            });
            // set fill color
            if (spot.color != null) {
                // Color.web throws IllegalArgumentException if the stored colour string is not
                // valid.
                circle.setFill(Color.web(spot.color, 1.0));
            } else {
                circle.setFill(Color.web(straboPrefs.getString("pointColor"), 1.0));
            }

            // The spot rides on the shape so that spotClickedHandler can find it from the event
            // source.
            circle.setUserData(spot);
            // mouse click on spot
            circle.setOnMouseClicked(spotClickedHandler);

            pointSpotsPane.getChildren().add(circle);

            // add spot label
            addSpotLabel(spot);


        } else if (spot.geometryType.equals("line")) {
            // decode
            // make a separate line for each array position frombase
            if (spot.points != null) {

                // A line with n points draws n-1 segments between neighbours. A single point draws
                // nothing but still gets a label.
                for (int i = 0; i < spot.points.length; i++) {
                    if (i > 0) {
                        int prevNum = i - 1;

                        Line newLine = new Line();
                        newLine.setStrokeWidth(getLineWidth());
                        newLine.setOnMouseEntered((e) -> {
                            try {
                                drawTagPane(e, spot);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        });
                        newLine.setOnMouseExited((e) -> {
                            clearTagPane();
                        });
                        if (spot.color != null) {
                            newLine.setStroke(Color.web(spot.color, 1.0));
                            newLine.setFill(Color.web(spot.color, 1.0));
                        } else {
                            newLine.setStroke(Color.web(straboPrefs.getString("lineColor"), 1.0));
                            newLine.setFill(Color.web(straboPrefs.getString("lineColor"), 1.0));
                        }
                        newLine.setStartX(spot.points[prevNum].getX());
                        newLine.setStartY(spot.points[prevNum].getY());
                        newLine.setEndX(spot.points[i].getX());
                        newLine.setEndY(spot.points[i].getY());
                        newLine.setUserData(spot);
                        // mouse click on spot
                        newLine.setOnMouseClicked(spotClickedHandler);

                        lineSpotsPane.getChildren().add(newLine);

                    }
                }
                // add spot label
                addSpotLabel(spot);
            }

        } else if (spot.geometryType.equals("polygon")) {

            Polygon newPolygon = new Polygon();

            // fill area
            if (spot.color != null) {
                newPolygon.setFill(Color.web(spot.color, 1.0));
            } else {
                newPolygon.setFill(Color.web(straboPrefs.getString("polygonColor"), 1.0));
            }
            // Partial opacity lets the micrograph show through the filled area.
            newPolygon.setOpacity(0.65);
            newPolygon.setOnMouseEntered((e) -> {
                try {
                    drawTagPane(e, spot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            });
            newPolygon.setOnMouseExited((e) -> {
                clearTagPane();
            });


            // encode polygon coords
            Double[] polyCoords = new Double[0];

            // JavaFX Polygon takes a flat x, y, x, y list, so each point adds two entries in that
            // order.
            for (int i = 0; i < spot.points.length; i++) {
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getX());
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getY());
            }

            newPolygon.getPoints().addAll(polyCoords);


            newPolygon.setUserData(spot);
            // mouse click on spot
            newPolygon.setOnMouseClicked(spotClickedHandler);

            // add polygon
            polygonSpotsPane.getChildren().add(newPolygon);

            // add spot label
            addSpotLabel(spot);

        }


    }

    public void addSpotLabel(SpotMetadataType spot) {

        // showLabel must be present and true; a null name or flag means no label.
        if ((spot.name != null) && (spot.showLabel != null) && (spot.showLabel.equals(true))) {

            // calculate offset

            Double labelX = 100.0;
            Double labelY = 100.0;
            // These sentinels work only while every coordinate lies within ±999999.
            Double minX = 999999.0;
            Double maxX = -999999.0;
            Double minY = 999999.0;
            Double maxY = -999999.0;

            if (spot.geometryType.equals("point")) {
                // points
                labelX = spot.points[0].getX() + getPointLabelOffset();
                labelY = spot.points[0].getY() + getPointLabelOffset();
            } else if (spot.geometryType.equals("line") || spot.geometryType.equals("polygon")) {
                // lines and polygons
                if (spot.points != null) {

                    for (int i = 0; i < spot.points.length; i++) {

                        if (spot.points[i].getX() < minX) {
                            minX = spot.points[i].getX();
                        }
                        if (spot.points[i].getX() > maxX) {
                            maxX = spot.points[i].getX();
                        }
                        if (spot.points[i].getY() < minY) {
                            minY = spot.points[i].getY();
                        }
                        if (spot.points[i].getY() > maxY) {
                            maxY = spot.points[i].getY();
                        }
                    }

                    // The label goes at the centre of the bounding box. For example, x from 10 to
                    // 50 gives 30. If the points are null, it stays at the 100,100 default.
                    labelX = (maxX - minX) / 2 + minX;
                    labelY = (maxY - minY) / 2 + minY;
                }
            }

            Text labelText = new Text(spot.name);
            Double fontSize = getFontSize();
            labelText.setStyle("-fx-font: " + fontSize + " Helvetica;");

            labelText.setTextAlignment(TextAlignment.CENTER);
            if (spot.labelColor != null) {
                labelText.setFill(Color.web(spot.labelColor));
            } else {
                labelText.setFill(Color.web("0xffffff"));
            }
            labelText.setStrokeWidth(getFontLineWidth());
            labelText.setStroke(Color.web("0x000000"));
            // A black outline drawn outside the glyphs keeps the label readable on light or dark
            // images.
            labelText.setStrokeType(StrokeType.OUTSIDE);

            labelText.setX(labelX);
            // Text y is the baseline, so the text sits above this point.
            labelText.setY(labelY);

            spotLabelsPane.getChildren().add(labelText);

        }
    }

    @FXML
    void doTest(ActionEvent event) throws BackingStoreException, IOException, InterruptedException {
        doShowInstrumentTest();
    }


    @FXML
    void rasterTest(ActionEvent event) throws IOException {


        // reload the micrograph
        reloadCurrentMicrograph();
        System.out.println("changing image here...");


        // find the base image pixel width
        File micrographFile = straboMicroUtil.getImageFileHandle(currentProject.id,currentMicrograph.id);
        BufferedImage baseMicrograph = ImageIO.read(micrographFile);
        // if the onscreen image is being reduced from actual size
        Double bigResizeRatio = ((double)baseMicrograph.getWidth()) / currentMicrograph.getWidth();

        Double bigCMWidth = currentMicrograph.width / currentMicrograph.scalePixelsPerCentimeter;
        System.out.println("big cm widthh: " + bigCMWidth);


        // Only the in-memory copy returned by ImageIO.read is drawn on. The micrograph file is
        // left as it is, and the result goes to the composite file.
        Graphics baseMicrographGraphic = baseMicrograph.getGraphics();



        // put children in their places on the base micrograph

        MicrographMetadataType[] childMicrographs = currentProject.getChildMicrographs(currentMicrograph.id);
        System.out.println("number of children micrographs: " + childMicrographs.length);

        // Children are drawn in array order, so later ones cover earlier ones where they overlap.
        for(Integer i=0; i<childMicrographs.length; i++) {

            MicrographMetadataType thisMicrograph = childMicrographs[i];

            // load image into memory
            BufferedImage subImage = ImageIO.read(straboMicroUtil.getImageFileHandle(currentProject.id,thisMicrograph.id));


            // calculate raster image width
            Double littleCMWidth = thisMicrograph.width / thisMicrograph.scalePixelsPerCentimeter;
            Double littleCMHeight = thisMicrograph.height / thisMicrograph.scalePixelsPerCentimeter;

            // resize the micrograph
            Integer newPixelWidth = (int)Math.round(littleCMWidth * currentMicrograph.scalePixelsPerCentimeter * bigResizeRatio);
            Integer newPixelHeight = (int)Math.round(littleCMHeight * currentMicrograph.scalePixelsPerCentimeter * bigResizeRatio);

            BufferedImage resizedSubImage = straboMicroUtil.resize(subImage, newPixelWidth, newPixelHeight);

            // offsetInParent is in onscreen parent coordinates, so it is scaled to file pixels
            // like the size.
            Integer offsetX =  (int)Math.round(thisMicrograph.offsetInParent.getX() * bigResizeRatio);
            Integer offsetY =  (int)Math.round(thisMicrograph.offsetInParent.getY() * bigResizeRatio);


            // The canvas side is the diagonal of the resized image, so the image fits at any
            // rotation. For example, 300 x 400 px gives a 500 px square.
            Integer diagLength = (int)Math.sqrt( Math.pow(resizedSubImage.getWidth(),2) + Math.pow(resizedSubImage.getHeight(),2) ); // it's a right angle between width and height,,,
            BufferedImage rotated = new BufferedImage(diagLength, diagLength, resizedSubImage.getType());
            Graphics2D graphic = rotated.createGraphics();
            // Turning about the square's centre, where the image is also centred, spins the image
            // about its own middle. Java2D's y axis points down, so positive degrees turn
            // clockwise on screen.
            graphic.rotate(degreesToRadians(thisMicrograph.rotation), diagLength/2, diagLength/2);

            // This is the margin that centres the unrotated image in the square. For 300 x 400 in
            // a 500 square, that is 100 across and 50 down.
            Integer horizontalOffset = (diagLength - resizedSubImage.getWidth()) / 2;
            Integer verticalOffset = (diagLength - resizedSubImage.getHeight()) / 2;

            graphic.drawImage(resizedSubImage,null, horizontalOffset, verticalOffset);


            // justify to upper-left corner (rotation and resize)
            baseMicrographGraphic.drawImage(rotated, offsetX - horizontalOffset, offsetY - verticalOffset,null);

            System.out.println("*******************************************************************************");
        }

        // This is disposed only after every child is drawn and before the image is encoded.
        baseMicrographGraphic.dispose();

        // write to the file
        File compositeFile = straboMicroUtil.getCompositeFileHandle(currentProject.id, currentMicrograph.id);
        ImageIO.write(baseMicrograph, "JPG", compositeFile);


        // put a reduced copy in thumbnails directory
        Double thumbnailRatio = Double.valueOf(baseMicrograph.getHeight()) / Double.valueOf(baseMicrograph.getWidth());
        Integer thumbnailWidth = 250;
        Integer thumbnailHeight = (int)Math.round( ((double)thumbnailWidth)*thumbnailRatio );


        System.out.println("thumbnailWidth: " + thumbnailWidth);
        System.out.println("thumbnailHeight: " + thumbnailHeight);

        BufferedImage thumbnailImage = straboMicroUtil.resize(baseMicrograph, thumbnailWidth, thumbnailHeight);
        File thumbnailFile = straboMicroUtil.getCompositeThumbnailFileHandle(currentProject.id, currentMicrograph.id);

        System.out.println("tn w = " + thumbnailImage.getWidth());
        System.out.println("tn h = " + thumbnailImage.getHeight());
        System.out.println("thumbnailFile: " + thumbnailFile);

        ImageIO.write(thumbnailImage, "PNG", thumbnailFile);




    }

    /**
     * For example, 90 gives π/2. A null argument throws when it is unboxed.
     */
    public Double degreesToRadians(Double degrees) {
        return ((degrees * Math.PI) / 180);
    }




    public void highlightSpot(SpotMetadataType spot) {

        // Black and empty are both replaced by red.
        String highlightColor = straboPrefs.getString("highlightColor");
        if ((highlightColor.equals("0x000000")) || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }
        // Clearing first means only one spot is ever highlighted at a time.
        highlightPane.getChildren().clear();

        if (spot.geometryType.equals("point")) {

            // decode
            Double clickX = spot.points[0].getX();
            Double clickY = spot.points[0].getY();

            // draw spot
            Circle circle = new Circle();
            circle.setCenterX(clickX);
            circle.setCenterY(clickY);
            circle.setRadius(getPointRadius() * 1.0);
            circle.setStroke(Color.web(highlightColor, 1.0));
            circle.setStrokeWidth(getHighlightWidth() * 1.0);
            // With a transparent fill, only the outline marks the spot and the original circle
            // stays visible.
            circle.setFill(Color.TRANSPARENT);

            highlightPane.getChildren().add(circle);

        } else if (spot.geometryType.equals("line")) {

            if (spot.points != null) {

                for (int i = 0; i < spot.points.length; i++) {
                    if (i > 0) {
                        int prevNum = i - 1;

                        Line newLine = new Line();
                        newLine.setStrokeWidth(getHighlightWidth());
                        newLine.setStroke(Color.web(highlightColor, 1.0));
                        newLine.setFill(Color.TRANSPARENT);
                        newLine.setStartX(spot.points[prevNum].getX());
                        newLine.setStartY(spot.points[prevNum].getY());
                        newLine.setEndX(spot.points[i].getX());
                        newLine.setEndY(spot.points[i].getY());

                        highlightPane.getChildren().add(newLine);

                    }
                }
            }

        } else if (spot.geometryType.equals("polygon")) {
            Polygon newPolygon = new Polygon();
            newPolygon.setFill(Color.TRANSPARENT);
            newPolygon.setStroke(Color.web(highlightColor, 1.0));
            newPolygon.setStrokeWidth(getHighlightWidth());
            // encode polygon coords
            Double[] polyCoords = new Double[0];
            for (int i = 0; i < spot.points.length; i++) {
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getX());
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getY());
            }
            newPolygon.getPoints().addAll(polyCoords);
            highlightPane.getChildren().add(newPolygon);
        }

    }




    // shared event handler to allow access to underlying spot
    private EventHandler<MouseEvent> spotClickedHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Every spot shape stores its SpotMetadataType as user data, so the shape class only
            // picks the cast. Any other source leaves this null.
            SpotMetadataType clickedSpot = null;
            if(event.getSource() instanceof Circle) {
                Circle circle = (Circle) event.getSource();
                clickedSpot = (SpotMetadataType)circle.getUserData();
            } else if (event.getSource() instanceof Line) {
                Line line = (Line) event.getSource();
                clickedSpot = (SpotMetadataType)line.getUserData();
            } else if (event.getSource() instanceof Polygon) {
                Polygon polygon = (Polygon) event.getSource();
                clickedSpot = (SpotMetadataType)polygon.getUserData();
            }

            try {
                // Details are shown for every mouse button; only the secondary button also opens
                // the menu.
                showSpotDetails(clickedSpot);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(event.getButton().equals(MouseButton.SECONDARY)){

                // menu items
                SpotMetadataType finalClickedSpot = clickedSpot;
                MenuItem menuItemDeleteSpot = new MenuItem("Delete Spot");
                menuItemDeleteSpot.setOnAction(e -> deleteSpot(finalClickedSpot.id) );
                MenuItem menuItemEditSpotGeometry = new MenuItem("Edit Spot Geometry");
                menuItemEditSpotGeometry.setOnAction(e -> {
                    try {
                        editSpotGeometry(finalClickedSpot);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                MenuItem menuItemEditSpotMetadata = new MenuItem("Edit Spot Metadata");
                menuItemEditSpotMetadata.setOnAction(e -> {
                    try {
                        editSpotMetadata(finalClickedSpot.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                // One shared menu is reused, so old items are cleared first; otherwise each
                // right-click would add more. spotContextMenu must be assigned before the first
                // right-click.
                spotContextMenu.getItems().clear();

                spotContextMenu.getItems().addAll(menuItemEditSpotGeometry, menuItemEditSpotMetadata, menuItemDeleteSpot);
                spotContextMenu.show(bigImageAnchorPane, event.getScreenX(), event.getScreenY());


            }
            // slide the menu open
            openSlideMenu();


            // Consuming the event keeps the click from also reaching handlers on the panes beneath
            // the spot.
            event.consume();
        }
    };




    public void doNewSpotPoint(Point2D inPoint) throws IOException {

        // show new window here
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newSpot.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The setters run before doSetup so that the dialog can use the spot type and click point
        // while setting up.
        newSpot controller = loader.getController();
        controller.setFrontPageController(this);
        controller.setSpotType("point");
        controller.setClickPoint(inPoint);
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        // This blocks until the modal dialog closes, so the caller continues only after the new
        // spot is handled.
        stage.showAndWait();
    }



    public void switchToSubMicrograph(String inMicrographId) throws IOException {

        // get micrograph
        MicrographMetadataType thisMicrograph = straboMicroData.getMicrograph(inMicrographId);
        // The sub-micrograph opens within the current project.
        switchToMicrograph(currentProject, thisMicrograph, null);

    }

    public void setSubMicrographDrawingConfirmed(Boolean inConfirmed) {
        subMicrographDrawingConfirmed = inConfirmed;
    }



    public void showConfirmSubMicrograph(Point2D inPoint, String showMicrographId) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/confirmSubMicrograph.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        confirmSubMicrograph controller = loader.getController();
        controller.setFrontPageController(this);
        controller.setInPoint(inPoint);
        controller.setShowMicrographId(showMicrographId);
        // doSetup runs after the point and micrograph id are set, and the dialog holds this
        // controller so it can report back through setSubMicrographDrawingConfirmed.
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }





}
