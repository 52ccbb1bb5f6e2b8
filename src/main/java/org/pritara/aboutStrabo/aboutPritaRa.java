/*
 * Controller for the About window. setInVersion must come before setupInterface, which puts the
 * version into the label. addListeners must wait until the window is shown, because it attaches a
 * key handler to the button's window, which doNext closes.
 */
package org.pritara.aboutStrabo;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class aboutPritaRa {
	String inVersion = null;
	/**
	 * Counts Meta+M releases; only the fifth one acts, and later ones just keep counting.
	 */
	Integer keyCount = 0;
	@FXML
    private VBox bigVBox;
	
    @FXML
    private Label versionLabel;
    
    @FXML
    private Button nextButton;
    
   
    @FXML
    void doNext(ActionEvent event) {
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
    }
    
 
    
    public void setupInterface() {
    	versionLabel.setText("Version " + inVersion);
    }
    
    public void addListeners() {
    	// getWindow is null until the scene is placed in a stage, so this must run after the stage
    	// has its scene.
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	final KeyCombination keyComb1 = new KeyCodeCombination(KeyCode.M, KeyCombination.META_DOWN);
    	thisStage.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			if (keyComb1.match(e)) {
				keyCount++;
				// Fifth Meta+M replaces the contents with an image
				if(keyCount .equals( 5 )) {
					System.out.println("OK");
					bigVBox.getChildren().clear();
					Image cdImage = new Image("org/pritara/images/cd.jpg");
					ImageView cdImageView = new ImageView(cdImage);
					bigVBox.getChildren().add(cdImageView);
					
		         } 
			}
			if (KeyCode.ESCAPE == e.getCode()) {
         	}
    	});
    }
    
	public void setInVersion(String inVersion) {
		this.inVersion = inVersion;
	}
}
