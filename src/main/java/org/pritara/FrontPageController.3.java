package org.pritara;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.aboutStrabo.aboutPritaRa;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ParentLocationInfoType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.softwareUpdate.softwareUpdate;
import org.pritara.straboREST.straboREST;
import org.pritara.util.modalMicrographAutoCompleteTextField;
import org.pritara.util.modalSpotAutoCompleteTextField;

public class FrontPageController {
    
    String thisVersion = null;
    
    /**
     * The top ruler width drives both the unit level in updateCoords and where the unit badge is
     * drawn.
     */
    private final DoubleProperty topRulerWidth = new SimpleDoubleProperty();
    PanAndZoomPane panAndZoomPane = null;
    
    public SampleMetadataType useCurrentSample = null;
    public SpotMetadataType useCurrentSpot = null;
    public MicrographMetadataType currentMicrograph = null;
    
    /**
     * Reference coordinates are shown only when this holds more than one entry.
     */
    ParentLocationInfoType[] currentParentLocationInfo = null;
    /**
     * Used to turn reference positions into centimetres; needed whenever reference coordinates are
     * shown.
     */
    Double referenceScalePixelsPerCentimeter = null;
    
    // modal autocompletion
    Connection modalConn = null;
    Statement modalStmt = null;
    public modalMicrographAutoCompleteTextField modalMicrographAutoField = null;
    public modalSpotAutoCompleteTextField modalSpotAutoField = null;
    // routes the autocomplete modal to the micrograph or spot metadata
    public String micrographOrSpotDetails=null;
    
    @FXML
    private AnchorPane topRulerAnchorPane;

    @FXML
    private AnchorPane sideRulerAnchorPane;

    @FXML
    private Label micrographLabel;

    
    
    public void initializeModalMicrographAutoComplete() throws SQLException {

        // One connection and statement serve both autocomplete fields and handleAutoModal. The
        // spot field opens none of its own, so this method must run before the spot field's
        // listener or handleAutoModal is used.
        modalConn = DriverManager.getConnection("jdbc:sqlite::resource:DB/UI.db");
        modalStmt = modalConn.createStatement();

        modalMicrographAutoField = new modalMicrographAutoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        modalMicrographAutoField.setPromptText("e.g. mineral name, grain size, etc...");
         
        modalMicrographAutoField.setOnKeyPressed(e -> {
            // Every key except BACK_SPACE and DOWN reopens the popup; those two leave it as it is.
            if(!(e.getCode().equals(KeyCode.BACK_SPACE)||e.getCode().equals(KeyCode.DOWN))) {
                modalMicrographAutoField.showPopup();
            }
            
        });
        modalMicrographAutoField.setOnKeyReleased(e -> {
            if(!e.getCode().equals(KeyCode.BACK_SPACE)) {
                System.out.println("setting true");
            }
            System.out.println(e.getCode());
        });

        // a numeric text that matches a modal keyword key opens that modal
        modalMicrographAutoField.textProperty().addListener(e -> {
            try {
                // Clearing the field after a modal opens fires this listener again with empty
                // text, and this check stops that second pass.
                if(!modalMicrographAutoField.getText().equals("")) {
                    String lookText = modalMicrographAutoField.getText();
                    // Only integer text is looked up; words are left to the autocomplete popup.
                    if(isInteger(lookText)) {
                        if(lookText.equals("")) {
                            lookText = "null";
                        }

                        // Only an integer that exists as a key in modalKeywords opens a modal.
                        // Other numbers stay in the field as typed.
                        ResultSet rs = modalStmt.executeQuery("Select count(*) as count from modalKeywords where pkey = "+lookText);
                        Integer resultCount = 0;
                        if(rs.next()) {
                            resultCount = rs.getInt("count");
                        }
                        else {
                            resultCount = 0;
                        }

                        if(resultCount>0) {
                            handleAutoModal(modalMicrographAutoField.getText());
                            // The field is cleared after the modal closes, so the key number does
                            // not stay in the search text.
                            modalMicrographAutoField.clear();
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                ex.printStackTrace();
            }
           
        });
        
        modalMicrographAutoField.populateJunk();
    }
    
    public void initializeModalSpotAutoComplete() throws SQLException {
        
       
        modalSpotAutoField = new modalSpotAutoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        modalSpotAutoField.setPromptText("e.g. mineral name, grain size, etc...");
         
        modalSpotAutoField.setOnKeyPressed(e -> {
            if(!(e.getCode().equals(KeyCode.BACK_SPACE)||e.getCode().equals(KeyCode.DOWN))) {
                modalSpotAutoField.showPopup();
            }
            
        });
        modalSpotAutoField.setOnKeyReleased(e -> {
            if(!e.getCode().equals(KeyCode.BACK_SPACE)) {
                System.out.println("setting true");
            }
            System.out.println(e.getCode());
        });

        // a numeric text that matches a modal keyword key opens that modal
        modalSpotAutoField.textProperty().addListener(e -> {
            try {
                if(!modalSpotAutoField.getText().equals("")) {
                    String lookText = modalSpotAutoField.getText();
                    if(isInteger(lookText)) {
                        if(lookText.equals("")) {
                            lookText = "null";
                        }

                        ResultSet rs = modalStmt.executeQuery("Select count(*) as count from modalKeywords where pkey = "+lookText);
                        Integer resultCount = 0;
                        if(rs.next()) {
                            resultCount = rs.getInt("count");
                        }
                        else {
                            resultCount = 0;
                        }

                        if(resultCount>0) {
                            handleAutoModal(modalSpotAutoField.getText());
                            modalSpotAutoField.clear();
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                ex.printStackTrace();
            }
           
        });
        
        modalSpotAutoField.populateJunk();
    }
    
    /**
     * A key with no matching row leaves modal empty, and nothing opens. micrographOrSpotDetails
     * must be non-null. Any value other than "micrograph" or "spot", or an unlisted modal name,
     * opens nothing.
     */
    public void handleAutoModal(String inPkey) throws SQLException, IOException {
        System.out.println("Open modal for pkey "+inPkey);
        ResultSet rs = modalStmt.executeQuery("Select * from modalKeywords where pkey = "+inPkey);
        String modal = "";
        if(rs.next()) {
            modal = rs.getString("modal");
        }

        System.out.println("modal found: "+modal);

        if(micrographOrSpotDetails.equals("micrograph")) {
            // make sure current micrograph is loaded
            reloadCurrentMicrograph();

            if(modal.equals("mineralogy")) {
                doEditMicrographMineralogy();
            }
            else if(modal.equals("grain")) {
                doEditMicrographGrainInfo(currentMicrograph);
            }
            else if(modal.equals("fabric")) {
                doEditMicrographFabricInfo(currentMicrograph);
            }
            else if(modal.equals("files")) {
                doEditMicrographAssociatedFiles(currentMicrograph);
            }
            else if(modal.equals("links")) {
                doEditMicrographLinks(currentMicrograph);
            }
            else if(modal.equals("notes")) {
                doEditMicrographNotes();
            }
            else if(modal.equals("sample")) {
                // useCurrentSample must be set, since its id is read here; the second argument
                // tells the editor which view called it.
                editSampleMetadata(useCurrentSample.id,"micrograph");
            }
            else if(modal.equals("micrograph")) {
                // currentMicrograph must be set after the reload above, since its id is read here.
                editMicrographMetadata(currentMicrograph.id);
            }
            else if(modal.equals("clastic")) {
                doEditMicrographClasticInfo(currentMicrograph);
            }
            else if(modal.equals("grainBoundary")) {
                doEditMicrographGrainBoundaryInfo(currentMicrograph);
            }
            else if(modal.equals("intraGrain")) {
                doEditMicrographIntraGrainInfo(currentMicrograph);
            }
            else if(modal.equals("vein")) {
                doEditMicrographVeinInfo(currentMicrograph);
            }
            else if(modal.equals("pseudotachylyte")) {
                doEditMicrographPseudotachylyteInfo(currentMicrograph);
            }
            else if(modal.equals("fold")) {
                doEditMicrographFoldInfo(currentMicrograph);
            }
            else if(modal.equals("faultsShearZones")) {
                doEditMicrographFaultsShearZones(currentMicrograph);
            }
            else if(modal.equals("extinctionMicrostructures")) {
                doEditMicrographExtinctionMicrostructureInfo(currentMicrograph);
            }
            else if(modal.equals("fracture")) {
                doEditMicrographFractureInfo(currentMicrograph);
            }
        }
        // editing spot metadata
        else if(micrographOrSpotDetails.equals("spot")) {
            // make sure current spot is loaded
            reloadCurrentSpot();
            if(modal.equals("mineralogy")) {
                doEditSpotMineralogy(useCurrentSpot);
            }
            else if(modal.equals("grain")) {
                doEditSpotGrainInfo(useCurrentSpot);
            }
            else if(modal.equals("fabric")) {
                doEditSpotFabricInfo(useCurrentSpot);
            }
            else if(modal.equals("files")) {
                doEditSpotAssociatedFiles(useCurrentSpot);
            }
            else if(modal.equals("links")) {
                doEditSpotLinks(useCurrentSpot);
            }
            else if(modal.equals("notes")) {
                doEditSpotNotes(useCurrentSpot);
            }
            else if(modal.equals("sample")) {
                editSampleMetadata(useCurrentSample.id,"spot");
            }
            else if(modal.equals("spot")) {
                editSpotMetadata(useCurrentSpot.id);
            }
            else if(modal.equals("clastic")) {
                doEditSpotClasticInfo(useCurrentSpot);
            }
            else if(modal.equals("grainBoundary")) {
                doEditSpotGrainBoundaryInfo(useCurrentSpot);
            }
            else if(modal.equals("intraGrain")) {
                doEditSpotIntraGrainInfo(useCurrentSpot);
            }
            else if(modal.equals("vein")) {
                doEditSpotVeinInfo(useCurrentSpot);
            }
            else if(modal.equals("pseudotachylyte")) {
                doEditSpotPseudotachylyteInfo(useCurrentSpot);
            }
            else if(modal.equals("fold")) {
                doEditSpotFoldInfo(useCurrentSpot);
            }
            else if(modal.equals("faultsShearZones")) {
                doEditSpotFaultsShearZones(useCurrentSpot);
            }
            else if(modal.equals("extinctionMicrostructures")) {
                doEditSpotExtinctionMicrostructureInfo(useCurrentSpot);
            }
            else if(modal.equals("fracture")) {
                doEditSpotFractureInfo(useCurrentSpot);
            }
        }
    }
    
    /**
     * Text outside the int range, such as a very long digit string, returns false and is never
     * looked up.
     */
    public boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }
        
    @FXML
    void openSoftwareUpdateWindow(ActionEvent event) throws IOException {
        showUpdatesWindow();
    }
        
    public void checkForUpdates() throws IOException {
        // if checking for updates preference is on and we have an internet connection, check on startup
        if(straboPrefs.getString("checkForUpdatesOnStartup").equals("on") && straboREST.isOnline()) {
            JsonObject versionObject = straboREST.getVersionFromServer();
            String serverVersion = versionObject.get("version").getAsString();
            
            // need to convert all versions to one number such that 1.2.3 becomes 10203
            // for easy comparison with the local value
            String[] localParts = thisVersion.split("\\.");
            String[] serverParts = serverVersion.split("\\.");
            
            // Any version not made of exactly three dotted parts skips the comparison, and no
            // update window opens.
            if(localParts.length==3 && serverParts.length==3) {
                
                // Each part gets two decimal digits, so the ordering holds only while the minor
                // and patch parts stay below 100; 1.2.100 packs to 10300, the same as 1.3.0. A
                // part that is not a number throws NumberFormatException out of this method.
                Integer integerLocalVal = (Integer.parseInt(localParts[2]) * 1) + (Integer.parseInt(localParts[1]) * 100) + (Integer.parseInt(localParts[0]) * 10000);
                Integer integerServerVal = (Integer.parseInt(serverParts[2]) * 1) + (Integer.parseInt(serverParts[1]) * 100) + (Integer.parseInt(serverParts[0]) * 10000);
                
                System.out.println("integer local val: "+integerLocalVal);
                System.out.println("integer server val: "+integerServerVal);

                // Only a strictly newer server version opens the window; an equal or older one
                // does nothing.
                if(integerServerVal>integerLocalVal) {
                    showUpdatesWindow();
                }
            }
        }
    }
    
    public void showUpdatesWindow() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/softwareUpdate.fxml"));
        Parent parent = loader.load();
        softwareUpdate controller = loader.getController();
        // The version is handed over before setupInterface, so the interface is built with it.
        controller.setInVersion(thisVersion);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        stage.initModality(Modality.APPLICATION_MODAL);
        // showAndWait blocks the caller until the update window is closed.
        stage.showAndWait();
    }
    
    @FXML
    void showAboutStrabo(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/aboutPritaRa.fxml"));
        Parent parent = loader.load();
        aboutPritaRa controller = loader.getController();
        controller.setInVersion(thisVersion);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        stage.initModality(Modality.APPLICATION_MODAL);
        // Unlike the update window, this one does not block, so addListeners runs while the window
        // is already open.
        stage.show();
        
        controller.addListeners();     
    }
    
    // draws the rulers on the FX thread after a short delay on another thread
    public void initializeRulers() {
        
        // Drawing must happen on the FX thread, so the sleep runs on a worker thread and the
        // drawing is posted back with runLater. An interrupt just ends the wait early.
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {

            }
            
            Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                      drawRulers();
                  }
            });

        });
        t.start();
    }
    
    public void drawTopRulerNum(double x, String text, GraphicsContext gc) {
        // save and restore keep the translate from leaking into later drawing on the same context.
        gc.save(); // saves the current state on stack, including the current transform
        // With the shift of -3 and the text drawn at 5, the label starts 2 px right of the tick.
        // E.g. x = 100 puts the text at 102, with its baseline at y = 10.
        gc.translate(x-3,10);
        gc.setFont(Font.font("System",12));
        gc.setFill(Color.DARKGRAY);
        gc.fillText(text, 5, 0);
        gc.restore();
    }
    
    public void drawSideRulerNum(double y, String text, GraphicsContext gc) {
        gc.save(); // saves the current state on stack, including the current transform
        gc.translate(0,y);
        gc.setFont(Font.font("System",12));
        gc.setFill(Color.DARKGRAY);
        // The rotation makes side labels run down the vertical ruler, starting 5 px below y.
        gc.rotate(90);
        gc.fillText(text, 5, 0);
        gc.restore();
    }
 
    
    public void drawTopRulerBigTick(double x, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.BLACK);
        // Big ticks span 15 to 30 and little ticks span 20 to 30, so both end at the ruler's inner
        // edge; the big ones are 15 px long, the little ones 10 px.
        gc.strokeLine(x, 15, x, 30);
        gc.restore();
    }
    
    public void drawTopRulerLittleTick(double x, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.DARKGRAY);
        gc.strokeLine(x, 20, x, 30);
        gc.restore();
    }
    
    public void drawSideRulerBigTick(double y, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.BLACK);
        gc.strokeLine(15, y, 30, y);
        gc.restore();
    }
    
    public void drawSideRulerLittleTick(double y, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.DARKGRAY);
        gc.strokeLine(20, y, 30, y);
        gc.restore();
    }
       
    public void drawTopRulerUnit(String unit, int offset, GraphicsContext gc) {
        gc.save();
        gc.setFill(Color.DARKGRAY);
        // The unit badge is 30 px wide and sits flush with the right end of the top ruler. offset
        // places the unit text inside it.
        gc.fillRoundRect(topRulerWidth.doubleValue()-30,3,30,20,10,10);
        gc.setFill(Color.WHITE);
        gc.setFont(Font.font("Verdana",12));
        gc.fillText(unit,topRulerWidth.doubleValue()-30 + offset, 17);
        gc.restore();
    }
    
    public void updateCoords(Point2D inPoint) {
        
        // Without a micrograph scale no position can be derived, so the label shows "blank".
        if(currentMicrograph.scalePixelsPerCentimeter != null) {

            Double nowScale = panAndZoomPane.getScale();
            Double rulerPixelsPerCentimeter = nowScale * currentMicrograph.scalePixelsPerCentimeter;
            // find number of centimeters in top ruler
            Double numRulerCent = topRulerWidth.doubleValue()/rulerPixelsPerCentimeter;

            Double numRulerMM = 0d;
            Double numRulerMMTenths = 0d;
            Double numRulerTenMicrons = 0d;
            String showLevel = "cm";

            // Each step down multiplies by 10 and switches unit when fewer than 2 units fit across
            // the ruler. E.g. an 800 px ruler at scale 5 with 200 px/cm gives 1000 ruler px/cm, so
            // 0.8 cm fit; that is 8 mm, so the level is "mm".
            if(numRulerCent<2) {
                showLevel = "mm";
                numRulerMM = numRulerCent*10;

                if(numRulerMM<2) {
                    showLevel = "mmTenths";
                    numRulerMMTenths = numRulerMM*10;

                    if(numRulerMMTenths<2) {
                        showLevel = "tenMicrons";
                        numRulerTenMicrons = numRulerMMTenths*10;
                    }
                }
            }
            
            // The point is divided by the unzoomed image scale, so it is taken as image pixels.
            // E.g. x = 500 at 250 px/cm gives 2.000 cm.
            Double cmXPos = inPoint.getX() / currentMicrograph.scalePixelsPerCentimeter;
            Double cmYPos = inPoint.getY() / currentMicrograph.scalePixelsPerCentimeter;
            
            Double refCmXPos = 0d;
            Double refCmYPos = 0d;
            
            // Reference coordinates exist only when the location info has more than one entry and
            // the micrograph has an offset in its parent. Otherwise they stay 0 and are not shown.
            // referenceScalePixelsPerCentimeter must be set whenever this holds.
            if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                // find reference coordinates
                SimpleCoordType refPosition = findUCoords(inPoint);
                refCmXPos = refPosition.getX()/referenceScalePixelsPerCentimeter;
                refCmYPos = refPosition.getY()/referenceScalePixelsPerCentimeter;
            }
            
            String xPosition = "";
            String yPosition = "";
            
            String refXPosition = "";
            String refYPosition = "";
            
            
            if(showLevel.equals("cm")) {
                xPosition = String.format("%.3f", cmXPos);
                yPosition = String.format("%.3f", cmYPos);
                
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", refCmXPos);
                    refYPosition = String.format("%.3f", refCmYPos);
                    micrographLabel.setText("X: "+xPosition+" cm x Y: "+yPosition+" cm (ref: X: "+refXPosition+" cm x Y: x "+refYPosition+" cm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" cm x Y: "+yPosition+" cm");
                }
            }
            else if(showLevel.equals("mm")) {
                xPosition = String.format("%.3f", (cmXPos*10));
                yPosition = String.format("%.3f", (cmYPos*10));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10));
                    refYPosition = String.format("%.3f", (refCmYPos*10));
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm (ref: X: "+refXPosition+" mm x Y: x "+refYPosition+" mm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm");
                }
            }
            else if(showLevel.equals("mmTenths")) {
                // This level prints millimetres just like the "mm" level; only the ruler uses the
                // finer step.
                xPosition = String.format("%.3f", (cmXPos*10));
                yPosition = String.format("%.3f", (cmYPos*10));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10));
                    refYPosition = String.format("%.3f", (refCmYPos*10));
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm (ref: X: "+refXPosition+" mm x Y: x "+refYPosition+" mm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm");
                }
            }
            else if(showLevel.equals("tenMicrons")) {
                // 1 cm is 10,000 um, so 0.0123 cm prints as 123.000 um.
                xPosition = String.format("%.3f", (cmXPos*10000));
                yPosition = String.format("%.3f", (cmYPos*10000));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10000));
                    refYPosition = String.format("%.3f", (refCmYPos*10000));
                    micrographLabel.setText("X: "+xPosition+" um x Y: "+yPosition+" um (ref: X: "+refXPosition+" um x Y: x "+refYPosition+" um)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" um x Y: "+yPosition+" um");
                }
            }
        }
        else {
            micrographLabel.setText("blank");
        }
    }
    // get rid of everything
    public void hideRulers() {
        // This removes every child of both ruler panes, so the rulers must be drawn again to
        // reappear.
        topRulerAnchorPane.getChildren().clear();
        sideRulerAnchorPane.getChildren().clear();
    }
        
    
}
