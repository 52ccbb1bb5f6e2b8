/*
 * Controls the splash screen by putting text supplied by the caller into its FXML-injected label.
 */
package org.pritara.splash;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

// Splash screen controller class
public class splashPageController {
    public splashPageController() throws InterruptedException {
    }

    // fxml elements
    @FXML
    private Label versionLabel;

    public void setLabel(String labelText) {
        // This works only after FXML loading has injected versionLabel.
        versionLabel.setText(labelText);

    }
}
