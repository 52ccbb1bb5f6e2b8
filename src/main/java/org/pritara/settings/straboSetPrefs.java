package org.pritara.settings;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.SpotMetadataType;

/**
 * Controller of the Preferences window (straboSetPrefs.fxml). It shows the preferences that
 * FrontPageController.setupPreferences seeds and, on Save, stores them through straboPrefs and has
 * the front page apply them. Colours are stored as "0xrrggbb", overlay and label switches and the
 * update check as "on" or "off", and image quality as "Low", "Medium" or "High".
 */
public class straboSetPrefs {

    public FrontPageController frontPageController = null;

    @FXML
    private ColorPicker pointColorPicker;

    @FXML
    private ColorPicker lineColorPicker;

    @FXML
    private ColorPicker polygonColorPicker;

    @FXML
    private ColorPicker highlightColorPicker;

    @FXML
    private ColorPicker spotColorPicker;

    @FXML
    private ColorPicker spotLabelColorPicker;

    @FXML
    private CheckBox bigOverlayCheckBox;

    @FXML
    private CheckBox sidebarOverlaysCheckBox;

    @FXML
    private CheckBox spotLabelsCheckBox;

    @FXML
    private CheckBox checkForUpdatesCheckBox;

    @FXML
    private ChoiceBox<String> imageQualityChoiceBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button saveButton;

    /**
     * Fills the controls from the stored preferences. setFrontPageController must be called first.
     */
    public void setupPage() {
        pointColorPicker.setValue(getColorPref("pointColor", "0x63ccff"));
        lineColorPicker.setValue(getColorPref("lineColor", "0x990000"));
        polygonColorPicker.setValue(getColorPref("polygonColor", "0xffff00"));
        highlightColorPicker.setValue(getColorPref("highlightColor", "0xff0000"));
        spotColorPicker.setValue(getColorPref("spotColor", "0x63ccff"));
        spotLabelColorPicker.setValue(getColorPref("spotLabelColor", "0xffffff"));

        // Only "off" turns a switch off, as in FrontPageController.handleChangedPreferences.
        bigOverlayCheckBox.setSelected(!straboPrefs.getString("bigOverlay").equals("off"));
        sidebarOverlaysCheckBox.setSelected(!straboPrefs.getString("sidebarOverlays").equals("off"));
        spotLabelsCheckBox.setSelected(!straboPrefs.getString("spotLabels").equals("off"));
        // The update check at start runs only for "on".
        checkForUpdatesCheckBox.setSelected(straboPrefs.getString("checkForUpdatesOnStartup").equals("on"));

        imageQualityChoiceBox.getItems().setAll("Low", "Medium", "High");
        String imageQuality = straboPrefs.getString("imageQuality");
        if (imageQualityChoiceBox.getItems().contains(imageQuality)) {
            imageQualityChoiceBox.getSelectionModel().select(imageQuality);
        } else {
            // straboMicroUtil.getOutImage treats anything else as Medium.
            imageQualityChoiceBox.getSelectionModel().select("Medium");
        }
    }

    /**
     * A stored colour, or fallback when none is stored or it cannot be read.
     */
    private Color getColorPref(String prefName, String fallback) {
        String stored = straboPrefs.getString(prefName);
        try {
            if (!stored.equals("")) {
                return Color.web(stored, 1.0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Color.web(fallback, 1.0);
    }

    /**
     * Writes a colour as "0xrrggbb", the form setupPreferences seeds and highlightSpot compares
     * against.
     */
    private String toHex(Color inColor) {
        return String.format("0x%02x%02x%02x",
                (int) Math.round(inColor.getRed() * 255),
                (int) Math.round(inColor.getGreen() * 255),
                (int) Math.round(inColor.getBlue() * 255));
    }

    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Stores every preference, then has the front page show the overlays, spot labels and colours
     * as set. Image quality applies to images loaded from then on.
     */
    @FXML
    void doSave(ActionEvent event) throws IOException {
        straboPrefs.setString("pointColor", toHex(pointColorPicker.getValue()));
        straboPrefs.setString("lineColor", toHex(lineColorPicker.getValue()));
        straboPrefs.setString("polygonColor", toHex(polygonColorPicker.getValue()));
        straboPrefs.setString("highlightColor", toHex(highlightColorPicker.getValue()));
        straboPrefs.setString("spotColor", toHex(spotColorPicker.getValue()));
        straboPrefs.setString("spotLabelColor", toHex(spotLabelColorPicker.getValue()));

        straboPrefs.setString("bigOverlay", bigOverlayCheckBox.isSelected() ? "on" : "off");
        straboPrefs.setString("sidebarOverlays", sidebarOverlaysCheckBox.isSelected() ? "on" : "off");
        straboPrefs.setString("spotLabels", spotLabelsCheckBox.isSelected() ? "on" : "off");
        straboPrefs.setString("checkForUpdatesOnStartup", checkForUpdatesCheckBox.isSelected() ? "on" : "off");

        straboPrefs.setString("imageQuality", imageQualityChoiceBox.getSelectionModel().getSelectedItem());

        if (frontPageController != null) {
            // Applies the overlay and spot label switches (and their menu check marks) and the new
            // colours of the shapes on screen.
            frontPageController.handleChangedPreferences();
            frontPageController.recolorFeaturesOnScreen();

            // recolorFeaturesOnScreen paints every spot in the preference colour, so the spots of
            // the micrograph shown are drawn again: a spot with its own colour keeps it. The
            // redraw clears the highlight, so the selected spot of this micrograph is highlighted
            // again.
            if (frontPageController.currentMicrograph != null) {
                frontPageController.redrawSpots();
                SpotMetadataType selectedSpot = frontPageController.useCurrentSpot;
                if (selectedSpot != null && frontPageController.currentMicrograph.spots != null) {
                    for (SpotMetadataType spot : frontPageController.currentMicrograph.spots) {
                        if (spot.id.equals(selectedSpot.id)) {
                            frontPageController.highlightSpot(spot);
                        }
                    }
                }
            }
        }

        Stage thisStage = (Stage) saveButton.getScene().getWindow();
        thisStage.close();
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
}
