/*
 * Drives a JavaFX dialog that edits the mineralogy and lithology of one spot or one micrograph.
 * The caller sets the record, the edit level and the front page controller, then calls doSetup,
 * which fills the mineral grid, the method choice boxes and the notes from the stored mineralogy
 * and opens the lithology database. Chosen minerals exist only as rows of mineralsGridPane until
 * doNext reads them back cell by cell. Lithologies are added to and removed from the in-memory
 * currentLithology array, with level 2 and level 3 choices queried from the database as each
 * higher level changes. doNext saves both parts through straboMicroData, refreshes the front page
 * and closes the database and the window; doCancel only closes them.
 */
package org.pritara.mineralogy;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.LithologyInfoType;
import org.pritara.datatypes.LithologyType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.MineralogyType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editMineralogy {
    /**
     * Record being edited, loaded by setCurrentSpot or setCurrentMicrograph before doSetup. If
     * both are set, doSetup reads from the spot, while doNext chooses which one to save by
     * editLevel.
     */
    SpotMetadataType currentSpot = null;
    MicrographMetadataType currentMicrograph = null;
    /**
     * Filled by doSetup from the chosen record. currentMineralogy is only read, since doNext
     * builds a new MineralogyType. currentLithology is changed in place by the lithology tab and
     * handed as is to the save calls.
     */
    MineralogyType currentMineralogy = null;
    LithologyInfoType currentLithology = null;
    /**
     * Used by doNext to redisplay the edited record, mark the project unsaved and refresh the
     * notes panel.
     */
    FrontPageController frontPageController = null;
    String fontFamily = "Helvetica";
    /**
     * Row 0 holds the header labels. Each later row is one mineral: name label in column 0,
     * qualifier choice box in column 1, an HBox with the percentage field in column 2 and the
     * delete icon in column 3. doNext, deleteMineralRow, updateSaveButton and
     * updateAssociatedMinerals all find cells by these column numbers.
     */
    GridPane mineralsGridPane = null;
    /**
     * Expected to be "spot" or "micrograph". doSetup and doNext call equals on it, so setEditLevel
     * must run before either of them.
     */
    String editLevel = null;
    VBox associatedMinerals = null;
    /**
     * Created in doSetup. Each is placed in its HBox only while "Other" is the chosen method, and
     * its text is then saved in place of the choice id.
     */
    TextField otherPercentageTextField = null;
    TextField otherMineralogyTextField = null;
    /**
     * Opened in doSetup and released only by closeDb. Every lithology query, including
     * getQueryCount, runs through this one statement.
     */
    Connection dbConn = null;
    Statement dbStmt = null;

    /**
     * Created here, not injected from FXML. They are put into level2HBox and level3HBox only when
     * the level above has sub-types to offer.
     */
    ChoiceBox<SimplePickerType> level2ChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> level3ChoiceBox = new ChoiceBox<>();
    /**
     * Each field holds free text for a level whose choice is "Other". It is shown one row lower:
     * the level 1 text sits in level2HBox, level 2 in level3HBox and level 3 in level4HBox.
     */
    TextField level1OtherTextField = new TextField();
    TextField level2OtherTextField = new TextField();
    TextField level3OtherTextField = new TextField();

    /**
     * Builds every part of the dialog after the setters have run. It throws SQLException if the
     * lithology database cannot be opened or its statement cannot be created.
     */
    public void doSetup() throws IOException, SQLException {
        // Mineralogy and lithology are read from the spot when one is set, otherwise from the
        // micrograph. If neither is set, both stay null.
        if(currentSpot != null) {
            currentMineralogy = currentSpot.mineralogy;
            currentLithology = currentSpot.lithologyInfo;
        } 
        else if(currentMicrograph != null) {
            currentMineralogy = currentMicrograph.mineralogy;
            currentLithology = currentMicrograph.lithologyInfo;
        }

        // Any other editLevel leaves both title labels as the FXML sets them.
        if(editLevel.equals("spot")) {
            topLabel.setText("Spot Mineralogy");
            lithTopLabel.setText("Spot Lithology");
        } else if(editLevel.equals("micrograph")) {
            topLabel.setText("Micrograph Mineralogy");
            lithTopLabel.setText("Micrograph Lithology");
        }

        // Made fresh on each setup so the "Other" handlers and the stored-value code below always
        // work on the same two instances.
        otherPercentageTextField = new TextField();
        otherMineralogyTextField = new TextField();
        
        // make sure the mineralsScrollPane is resized so that it will expand to bottom of window
        VBox.setVgrow(mineralsScrollPane, Priority.ALWAYS);

        // create arrays of short and long mineral names
        String shortMineralList[] = mineralNames.shortMineralNameList;
        String longMineralList[] = mineralNames.longMineralNameList;

        // The paste override only defers to the parent, so pasted text reaches the same text
        // listener as typed text.
        autoCompleteTextField autoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };

        // add a button to add the last mineral entered if it doesn't exist in the default set
        addMineralButton = new Button("Add");
        // The Add button takes whatever text is in the field, even a name in neither list, adds it
        // as a new grid row, then clears the field and disables itself again.
        addMineralButton.setOnAction(e -> {
            try {
                addMineralToGrid(autoField.getText());
                autoField.clear();
                addMineralButton.setDisable(true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        addMineralButton.setDisable(true);

        // Suggestions draw on both the short and the long name lists, so either form of a name can
        // be completed.
        autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        autoField.getLongEntries().addAll(Arrays.asList(longMineralList));
        // The popup opens on every key except Backspace and Down.
        autoField.setOnKeyPressed(e -> {
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                autoField.showPopup();
            }
        });

        // Enables Add whenever the field holds any text after a key release.
        autoField.setOnKeyReleased(e -> {
            if(!autoField.getText().equals(""))
                addMineralButton.setDisable(false);
            else
                addMineralButton.setDisable(true);
        });

        // When the text becomes exactly one of the listed short or long names, the mineral is
        // added at once without pressing Add and the field is cleared. The clear fires this
        // listener again with empty text.
        autoField.textProperty().addListener(e -> {
            if(ArrayUtils.contains(shortMineralList,autoField.getText()) || ArrayUtils.contains(longMineralList,autoField.getText())) {
                System.out.println("Add new mineral here."+autoField.getText());
                try {
                    addMineralToGrid(autoField.getText());
                    autoField.clear();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        
        // The field and the Add button sit side by side in one row inside autoCompletePane.
        autoField.setPrefWidth(450);
        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(autoField, addMineralButton);
        autoCompletePane.getChildren().add(autoHBox);

        // In each choice box the converter displays the name, while the id is what is saved. The
        // first item's empty id marks "Select..." as no choice made.
        percentageCalculatedChoiceBox.setConverter(stringConverter);
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("","Select..."));
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("Qualitative Estimate","Qualitative Estimate"));
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("Image Area Analysis","Image Area Analysis"));
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("Point Count","Point Count"));
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("Line Intercept","Line Intercept"));
        percentageCalculatedChoiceBox.getItems().add(new SimplePickerType("Other","Other"));
        percentageCalculatedChoiceBox.getSelectionModel().selectFirst();
        // Added after selectFirst, so the initial selection does not call
        // checkPercentageChoiceBox.
        percentageCalculatedChoiceBox.getSelectionModel().selectedItemProperty().addListener(e -> {
            checkPercentageChoiceBox();
        });

        mineralogyDeterminedChoiceBox.setConverter(stringConverter);
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("","Select..."));
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("Optical","Optical"));
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("Electron Beam (WDS, EDS, or EBSD)","Electron Beam (WDS, EDS, or EBSD)"));
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("X-ray Diffraction (XRD)","X-ray Diffraction (XRD)"));
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("Raman Spectroscopy","Raman Spectroscopy"));
        mineralogyDeterminedChoiceBox.getItems().add(new SimplePickerType("Other","Other"));
        mineralogyDeterminedChoiceBox.getSelectionModel().selectFirst();
        mineralogyDeterminedChoiceBox.getSelectionModel().selectedItemProperty().addListener(e -> {
            checkMineralogyChoiceBox();
        });

        // The grid must exist before the stored methods are selected below. Those selections fire
        // the choice box listeners, which call updateSaveButton, and that method walks this grid.
        mineralsGridPane = new GridPane();
        mineralsGridPane.setHgap(20);
        mineralsGridPane.setVgap(4);

        // populate choice box and gridPane if we have values...
        if(currentMineralogy != null) {

            // Stored text is matched against the item order above: 1 to 4 are the fixed methods
            // and 5 is "Other". Any other non-empty text is shown in the "Other" free-text
            // field. If the items above change order, these indexes must change with them.
            if(currentMineralogy.percentageCalculationMethod.equals("Qualitative Estimate")) {
                percentageCalculatedChoiceBox.getSelectionModel().select(1);
            } else if(currentMineralogy.percentageCalculationMethod.equals("Image Area Analysis")) {
                percentageCalculatedChoiceBox.getSelectionModel().select(2);
            } else if(currentMineralogy.percentageCalculationMethod.equals("Point Count")) {
                percentageCalculatedChoiceBox.getSelectionModel().select(3);
            } else if(currentMineralogy.percentageCalculationMethod.equals("Line Intercept")) {
                percentageCalculatedChoiceBox.getSelectionModel().select(4);
            } else if(currentMineralogy.percentageCalculationMethod != null && !currentMineralogy.percentageCalculationMethod.equals("")) {
                // Selecting index 5 fires the listener, which clears the HBox and adds the empty
                // field. The text is set after that, and the contains check keeps the field from
                // being added a second time.
                otherPercentagesHBox.getChildren().clear();
                percentageCalculatedChoiceBox.getSelectionModel().select(5);
                otherPercentageTextField.setText(currentMineralogy.percentageCalculationMethod);
                if(!otherPercentagesHBox.getChildren().contains(otherPercentageTextField)) {
                    otherPercentagesHBox.getChildren().addAll(otherPercentageTextField);
                }
            } 
 
            // Same mapping as the percentage method, with indexes 1 to 4 for the fixed techniques
            // and 5 for any other text.
            if(currentMineralogy.mineralogyMethod.equals("Optical")) {
                mineralogyDeterminedChoiceBox.getSelectionModel().select(1);
            } else if(currentMineralogy.mineralogyMethod.equals("Electron Beam (WDS, EDS, or EBSD)")) {
                mineralogyDeterminedChoiceBox.getSelectionModel().select(2);
            } else if(currentMineralogy.mineralogyMethod.equals("X-ray Diffraction (XRD)")) {
                mineralogyDeterminedChoiceBox.getSelectionModel().select(3);
            } else if(currentMineralogy.mineralogyMethod.equals("Raman Spectroscopy")) {
                mineralogyDeterminedChoiceBox.getSelectionModel().select(4);
            } else if(currentMineralogy.mineralogyMethod != null && !currentMineralogy.mineralogyMethod.equals("")) {
                otherMineralogyHBox.getChildren().clear();
                // Here the text is set before selecting "Other". The listener's "Other" branch
                // clears only the HBox and never the field's text, so the stored text survives.
                otherMineralogyTextField.setText(currentMineralogy.mineralogyMethod);
                mineralogyDeterminedChoiceBox.getSelectionModel().select(5);
                if(!otherMineralogyHBox.getChildren().contains(otherMineralogyTextField))
                    otherMineralogyHBox.getChildren().addAll(otherMineralogyTextField);
            }
        }

        // populate mineral grid pane
        if(currentMineralogy != null) {
            // The header goes in first so stored minerals start at row 1 beneath it.
            if (currentMineralogy.minerals != null) {
                updateFirstRow();
                // Stored minerals are laid out in their saved order. For three minerals they fill
                // rows 1, 2 and 3.
                Integer rowVal = 1;
                for (MineralType thisMineral : currentMineralogy.minerals) {
                    // Stored operator ids "eq", "gt" and "lt" map to items 0, 1 and 2. Any other
                    // id leaves the box with nothing selected.
                    ChoiceBox qualChoiceBox = new ChoiceBox<>();
                    qualChoiceBox.setConverter(stringConverter);
                    qualChoiceBox.getItems().add(new SimplePickerType("eq","="));
                    qualChoiceBox.getItems().add(new SimplePickerType("gt",">"));
                    qualChoiceBox.getItems().add(new SimplePickerType("lt","<"));

                    if (thisMineral.operator.equals("eq")) {
                        qualChoiceBox.getSelectionModel().select(0);
                    } else if (thisMineral.operator.equals("gt")) {
                        qualChoiceBox.getSelectionModel().select(1);
                    } else if (thisMineral.operator.equals("lt")) {
                        qualChoiceBox.getSelectionModel().select(2);
                    }

                    TextField mineralValue = new TextField();
                    // The pattern allows digits with at most one point, for example "12.5", "7."
                    // or ".5". Text such as "-5" or "1.2.3" is replaced by the previous text, and
                    // a number above 100, such as "150", becomes "100.0". Each setText re-enters
                    // this listener with text that passes. Every change then refreshes the save
                    // button state.
                    mineralValue.textProperty().addListener((obser,oldValue,newValue) -> {
                        if(!newValue.matches("\\d*(\\.\\d*)?")) {
                            mineralValue.setText(oldValue);
                        } else {
                            // An empty field and a lone point are skipped because Double.valueOf
                            // cannot parse them.
                            if(!newValue.equals("") && !newValue.equals("."))
                            if(Double.valueOf(newValue) > 100.0)
                                mineralValue.setText("100.0");
                        }
                        updateSaveButton();
                    });

                        mineralValue.setPrefWidth(50);

                    HBox valHBox = new HBox();
                    valHBox.setSpacing(5);
                    valHBox.setAlignment(Pos.CENTER);
                    valHBox.getChildren().add(mineralValue);
                    valHBox.getChildren().add(new Label("%"));

                    // Set after the listener is attached, so the stored value passes through the
                    // same filter and clamp as typed input. A null percentage leaves the field empty.
                    if(thisMineral.percentage != null)
                        mineralValue.setText(BigDecimal.valueOf(thisMineral.percentage).toPlainString());

                    // create delete icon object
                    Image image = new Image("org/pritara/images/icons8-delete-64.png");
                    // The icon is shown at 15 by 15 pixels.
                    ImageView imageView = new ImageView(image);
                    imageView.setFitWidth(15);
                    imageView.setFitHeight(15);

                    // Deletion goes by mineral name and not by row, because later inserts move
                    // rows and would make a captured row number point at the wrong mineral.
                    imageView.setOnMouseClicked(e -> {
                        deleteMineralRow(thisMineral.name);
                    });

                    // Cells are placed in the column order that doNext and the other grid walkers
                    // expect.
                    mineralsGridPane.add(new Label(thisMineral.name), 0, rowVal, 1, 1);
                    mineralsGridPane.add(qualChoiceBox, 1, rowVal, 1, 1);
                    mineralsGridPane.add(valHBox, 2, rowVal, 1, 1);
                    mineralsGridPane.add(imageView, 3, rowVal, 1, 1);

                    rowVal += 1;
                }
            }

            if(currentMineralogy.notes != null) {
                mineralogyNotes.setText(currentMineralogy.notes);
            }
        }

        // construct vertical grid which includes both the mineralsGridPane, and the associated minerals
        VBox outerVBox = new VBox();
        // Must exist before updateAssociatedMinerals runs, since that method clears and refills
        // it.
        associatedMinerals = new VBox();

        outerVBox.getChildren().add(mineralsGridPane);
        outerVBox.getChildren().add(associatedMinerals);
        // Shows the micrograph's other minerals not yet in the grid; at spot level it does
        // nothing.
        updateAssociatedMinerals();

        mineralsScrollPane.setContent(outerVBox);

        // An empty lithology object with an empty array lets doLithologyAdd append and doNext set
        // notes without null checks.
        if(currentLithology == null) {
            System.out.println("current lithology is null!!!!!!!!");
            currentLithology = new LithologyInfoType();
            currentLithology.lithologies = new LithologyType[0];
        }

        // open DB connection
        dbConn = DriverManager.getConnection("jdbc:sqlite::resource:DB/lith.db");
        dbStmt = dbConn.createStatement();

        // Level 1 choices are fixed in code. Only levels 2 and 3 come from the database.
        level1ChoiceBox.setConverter(stringConverter);
        level1ChoiceBox.getItems().add(new SimplePickerType("","Select..."));
        level1ChoiceBox.getItems().add(new SimplePickerType("Igneous","Igneous"));
        level1ChoiceBox.getItems().add(new SimplePickerType("Metamorphic","Metamorphic"));
        level1ChoiceBox.getItems().add(new SimplePickerType("Sedimentary","Sedimentary"));
        level1ChoiceBox.getItems().add(new SimplePickerType("Fault and Shear Zone","Fault and Shear Zone"));
        level1ChoiceBox.getItems().add(new SimplePickerType("Other","Other"));
        level1ChoiceBox.getSelectionModel().selectFirst();
        // Any level 1 change rebuilds the level 2 row, which also clears level 3, and then
        // rechecks the Add button. Because the listener is added after selectFirst, no query runs
        // during setup.
        level1ChoiceBox.getSelectionModel().selectedItemProperty().addListener(e -> {
            try {
                doUpdateLithLevel2();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            updateLithAddButton();
        });
        // Typing in an "Other" field can be the step that fills a required level, so the button
        // state is checked on every key release.
        level1OtherTextField.setOnKeyReleased(e -> {
            updateLithAddButton();
        });

        level2ChoiceBox.setConverter(stringConverter);
        // Emptying level 2's items in clearLevel2 changes its selection, which fires this listener
        // and rebuilds level 3 from an empty level 2, so clearing cascades down.
        level2ChoiceBox.getSelectionModel().selectedItemProperty().addListener(e -> {
            try {
                doUpdateLithLevel3();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            updateLithAddButton();
        });
        level2OtherTextField.setOnKeyReleased(e -> {
            updateLithAddButton();
        });

        level3ChoiceBox.setConverter(stringConverter);
        // Level 3 only decides whether its "Other" text field is shown in level4HBox.
        level3ChoiceBox.getSelectionModel().selectedItemProperty().addListener(e -> {
            doUpdateLithLevel4();
            updateLithAddButton();
        });
        level3OtherTextField.setOnKeyReleased(e -> {
            updateLithAddButton();
        });

        // Shows the stored lithologies. The Add button stays disabled until a level 1 type is
        // picked.
        updateLithologies();
        lithologyAddButton.setDisable(true);

        // Empty or null notes leave the notes area as loaded from FXML.
        if((currentLithology.notes != null) && (!currentLithology.notes.equals(""))) {
            lithologyNotes.setText(currentLithology.notes);
        }

    }

    @FXML
    void doTestDB(ActionEvent event) throws SQLException {
        System.out.println("button pressed...");
        ResultSet rs = dbStmt.executeQuery( "Select distinct(level2) from lithologies where level1 = 'Igneous' order by pkey" );
        while(rs.next()) {
            String level2 = rs.getString("level2");
            System.out.println("level2: "+level2);
        }
    }

    @FXML
    void doCancel(ActionEvent event) {
        // Closes the database and the window without saving.
        closeDb();
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Closes the statement before the connection. A failure is only printed, so the window still
     * closes.
     */
    private void closeDb() {
        try {
            if(dbStmt != null) dbStmt.close();
            if(dbConn != null) dbConn.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @FXML
    void doUploadTemplate(ActionEvent event) {

    }

    @FXML
    void initialize() {

    }

    /**
     * Shows the mineralogy "Other" field only while "Other" is chosen. Any other choice also
     * empties its text, so switching back to "Other" starts blank. A choice must be selected when
     * this runs.
     */
    public void checkMineralogyChoiceBox() {
        if(mineralogyDeterminedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            otherMineralogyHBox.getChildren().clear();
            otherMineralogyHBox.getChildren().add(otherMineralogyTextField);
        } else {
            otherMineralogyHBox.getChildren().clear();
            otherMineralogyTextField.setText("");
        }
        updateSaveButton();
    }

    /**
     * Same as checkMineralogyChoiceBox, for the percentage method and its "Other" field.
     */
    public void checkPercentageChoiceBox() {
        if(percentageCalculatedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            otherPercentagesHBox.getChildren().clear();
            otherPercentagesHBox.getChildren().add(otherPercentageTextField);
        } else {
            otherPercentagesHBox.getChildren().clear();
            otherPercentageTextField.setText("");
        }
        updateSaveButton();
    }
    
    /**
     * Looks up the stored spot by the argument's id, so the dialog works on the object
     * straboMicroData returns and not on the argument itself.
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) throws IOException {
        this.currentSpot = straboMicroData.getSpot(currentSpot.id);
    }
    
    /**
     * Same lookup as setCurrentSpot, for micrographs.
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) throws IOException {
        this.currentMicrograph = straboMicroData.getMicrograph(currentMicrograph.id);        
    }

    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

    /**
     * Assigned in doSetup. It is enabled by typing in the autocomplete field and disabled after
     * each add.
     */
    public Button addMineralButton;

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    /**
     * Adds the bold underlined headers only when cell (column 0, row 0) is empty, so repeated
     * calls do not stack them. After deleteMineralRow empties the grid, the next add creates the
     * header again.
     */
    public void updateFirstRow() {
        Node firstNode = getNodeByRowColumnIndex(0,0,mineralsGridPane);
        if(firstNode == null) {
            Font headerFont = Font.font(fontFamily, FontWeight.BOLD, FontPosture.REGULAR, 15);
            Label mineralHeaderLabel = new Label("Mineral");
            mineralHeaderLabel.setUnderline(true);
            mineralHeaderLabel.setFont(headerFont);
            mineralsGridPane.add(mineralHeaderLabel, 0, 0, 1, 1);

            Label qualifierHeaderLabel = new Label("Qualifier");
            qualifierHeaderLabel.setUnderline(true);
            qualifierHeaderLabel.setFont(headerFont);
            mineralsGridPane.add(qualifierHeaderLabel, 1, 0, 1, 1);

            Label percentageHeaderLabel = new Label("Percentage");
            percentageHeaderLabel.setUnderline(true);
            percentageHeaderLabel.setFont(headerFont);
            mineralsGridPane.add(percentageHeaderLabel, 2, 0, 1, 1);
        }
    }

    /**
     * Puts a new mineral at row 1, directly under the header, so the newest mineral is listed
     * first. The qualifier defaults to "=" and the percentage starts empty.
     */
    public void addMineralToGrid(String mineralName) throws IOException {
        updateFirstRow();

        // Frees row 1 first. For example, minerals at rows 1 and 2 move to rows 2 and 3 before the
        // new row is placed at row 1.
        insertRows(1);

        ChoiceBox qualChoiceBox = new ChoiceBox<>();
        qualChoiceBox.setConverter(stringConverter);
        qualChoiceBox.getItems().add(new SimplePickerType("eq","="));
        qualChoiceBox.getItems().add(new SimplePickerType("gt",">"));
        qualChoiceBox.getItems().add(new SimplePickerType("lt","<"));
        qualChoiceBox.getSelectionModel().selectFirst();
        TextField mineralValue = new TextField();

        // Same input filter as for stored minerals: digits with one optional point, restored on
        // bad input and capped at 100.0, then a save button refresh.
        mineralValue.textProperty().addListener((obser,oldValue,newValue) -> {
            if(!newValue.matches("\\d*(\\.\\d*)?")) {
                mineralValue.setText(oldValue);
            } else {
                if(!newValue.equals("") && !newValue.equals("."))
                if(Double.valueOf(newValue) > 100.0)
                    mineralValue.setText("100.0");
            }
            updateSaveButton();
        });

        mineralValue.setPrefWidth(50);

        HBox valHBox = new HBox();
        valHBox.setSpacing(5);
        valHBox.setAlignment(Pos.CENTER);

        valHBox.getChildren().add(mineralValue);
        valHBox.getChildren().add(new Label("%"));

        // create delete icon object
        Image image = new Image("org/pritara/images/icons8-delete-64.png");
        ImageView imageView = new ImageView(image);
        imageView.setFitWidth(15);
        imageView.setFitHeight(15);

        imageView.setOnMouseClicked(e -> {
            deleteMineralRow(mineralName);
        });

        // Column order matches the stored-mineral rows built in doSetup.
        mineralsGridPane.add(new Label(mineralName), 0, 1, 1, 1);
        mineralsGridPane.add(qualChoiceBox, 1, 1, 1, 1);
        mineralsGridPane.add(valHBox, 2, 1, 1, 1);
        mineralsGridPane.add(imageView, 3, 1, 1, 1);

        // The new mineral is removed from the associated list, if it was in it.
        updateAssociatedMinerals();
        updateSaveButton();
    }

    /**
     * Adds count to the row index of every child below the header. Row 0 is left alone, so the
     * header stays on top.
     */
    private void insertRows(int count) {
        for (Node child : mineralsGridPane.getChildren()) {
            Integer rowIndex = GridPane.getRowIndex(child);
            if (rowIndex>0) {
                GridPane.setRowIndex(child, rowIndex == null ? count : count + rowIndex);
            }
        }
    }

    /**
     * Shows a SimplePickerType by its name. fromString returns null, which these choice boxes do
     * not need because they only display items and are never edited as text.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            if (object!=null) {
                return object.name;
            } else {
                return null;
            }
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };

    /**
     * Finds the row whose column-0 label equals mineralName and removes every node in that row. If
     * several rows have that name, the one met last among the children is removed. The other rows
     * keep their indexes, so gaps can remain, for example rows 1 and 3 after row 2 is removed.
     */
    public void deleteMineralRow(String mineralName) {

        Integer foundRow = 0;

        for (Node node : this.mineralsGridPane.getChildren()) {
            if (GridPane.getRowIndex(node) > 0) {
                if ((GridPane.getColumnIndex(node) == 0) && (node instanceof Label)) {
                    Label mineralLabel = (Label)node;
                    if(mineralLabel.getText().equals(mineralName)) {
                        foundRow = GridPane.getRowIndex(node);
                    }
                }
            }
        }

        // foundRow stays 0 when no label matched, since row 0 is the header and is never searched.
        if(!foundRow.equals(0)) {
            Integer finalFoundRow = foundRow;
            this.mineralsGridPane.getChildren().removeIf(node -> GridPane.getRowIndex(node) == finalFoundRow);
        }

        // if we deleted the last row in the grid, we should clear the header as well
        if(this.mineralsGridPane.getRowCount() == 1) {
            System.out.println("removing last row from gridpane");
            this.mineralsGridPane.getChildren().clear();
        }

        // The deleted mineral may belong to the micrograph again, so the associated list is
        // rebuilt.
        try {
            updateAssociatedMinerals();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        MineralType thisMineral;
        MineralType[] minerals;

        minerals = new MineralType[0];

        String mineralName;
        String mineralQualifier;
        Double mineralValue;
        Node labelNode;

        // Scans rows 1 to 999 in order. Rows with no label in column 0, such as gaps left by
        // deletions, are skipped, so minerals are saved in on-screen order with the newest added
        // first.
        for (int i = 1; i < 1000; i++) { // assume never more than 1000 minerals in a single spot...

            mineralName = null;
            mineralQualifier = null;
            mineralValue = null;

            labelNode = getNodeByRowColumnIndex(0,i,mineralsGridPane);
            if(labelNode != null) {
                mineralName = null;
                mineralQualifier = null;
                mineralValue = null;

                Label thisLabel = (Label)labelNode;
                mineralName = thisLabel.getText();

                // The qualifier is saved by its id, such as "eq", and not by the symbol shown.
                Node qualifierNode = getNodeByRowColumnIndex(1,i,mineralsGridPane);
                ChoiceBox mineralQualifierCB = (ChoiceBox)qualifierNode;
                SimplePickerType thisQualifierSelectedObject = (SimplePickerType)mineralQualifierCB.getSelectionModel().getSelectedItem();
                mineralQualifier = thisQualifierSelectedObject.id;

                Node valHBoxNode = getNodeByRowColumnIndex(2,i,mineralsGridPane);
                HBox valHBox = (HBox)valHBoxNode;
                for (Node subHBoxNode : valHBox.getChildren()) {
                    if(subHBoxNode instanceof TextField) {
                        // An empty field or a lone point leaves mineralValue null, so the mineral
                        // is saved with no percentage.
                        if(!((TextField) subHBoxNode).getText().equals("") && !((TextField) subHBoxNode).getText().equals("."))
                            mineralValue = Double.valueOf(((TextField) subHBoxNode).getText());
                    }
                }

                thisMineral = new MineralType(mineralName,mineralQualifier,mineralValue);
                // ArrayUtils.add returns a new array one longer than the old one, so minerals
                // grows by one per row found.
                minerals = ArrayUtils.add(minerals,thisMineral);

            }
        }

        String outPercentage = null;
        String outMineralogy = null;

        // With "Other" chosen, the free text is saved. Otherwise the id is saved, which is empty
        // when "Select..." is still chosen.
        if(percentageCalculatedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            outPercentage = otherPercentageTextField.getText();
        } else {
            outPercentage = percentageCalculatedChoiceBox.getSelectionModel().getSelectedItem().id;
        }

        if(mineralogyDeterminedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            outMineralogy = otherMineralogyTextField.getText();
        } else {
            outMineralogy = mineralogyDeterminedChoiceBox.getSelectionModel().getSelectedItem().id;
        }

        String notes = mineralogyNotes.getText();

        // Notes are saved exactly as typed, including empty text.
        MineralogyType mineralogy = new MineralogyType(outPercentage,outMineralogy,minerals,notes);

        // update current lithology notes object
        if(!lithologyNotes.getText().equals("")) {
            currentLithology.notes = lithologyNotes.getText();
        } else {
            currentLithology.notes = null;
        }

        // The spot is redisplayed with the spot object, while micrograph details are reloaded with
        // no argument.
        if(editLevel.equals("spot")) {
            System.out.println("spot id "+currentSpot.id);
            straboMicroData.saveSpotMineralogy(mineralogy, currentSpot.id);
            straboMicroData.saveSpotLithology(currentLithology, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if(editLevel.equals("micrograph")) {
            System.out.println("micrograph id "+currentMicrograph.id);
            straboMicroData.saveMicrographMineralogy(mineralogy, currentMicrograph.id);
            straboMicroData.saveMicrographLithology(currentLithology, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }

        // Marks the project as changed and refreshes the notes view before the dialog goes away.
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        // Closes the database before the window, as doCancel does.
        closeDb();
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Removes every node in the given row of the given grid and leaves the rows below at their
     * indexes.
     */
    public void deleteGridRow(Integer rowNum, GridPane grid) {
        grid.getChildren().removeIf(node -> GridPane.getRowIndex(node) == rowNum);
    }

    /**
     * Returns the first child at the given column and row, or null if none is there. The column
     * comes before the row in the argument order, so (0, i) is the name label of row i.
     */
    public Node getNodeByRowColumnIndex(int column, int row, GridPane gridPane) {
        Node result = null;
        ObservableList<Node> children = gridPane.getChildren();

        for (Node node : children) {
            if(GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }
        return result;
    }

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private Pane autoCompletePane;

    @FXML
    private ScrollPane mineralsScrollPane;

    @FXML
    private ChoiceBox<SimplePickerType> percentageCalculatedChoiceBox;

    @FXML
    private ChoiceBox<SimplePickerType> mineralogyDeterminedChoiceBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private HBox otherMineralogyHBox;

    @FXML
    private HBox otherPercentagesHBox;

    @FXML
    private TextArea mineralogyNotes;

    /**
     * Builds a flag that is false when either method is still "Select..." or any percentage field
     * in the grid is empty, printing "found empty" for each empty field. The result is then
     * replaced, as the comment below states.
     */
    public void updateSaveButton() {

        Boolean saveButtonVisible=true;

        if(percentageCalculatedChoiceBox.getSelectionModel().getSelectedItem().id.equals(""))
            saveButtonVisible=false;

        if(mineralogyDeterminedChoiceBox.getSelectionModel().getSelectedItem().id.equals(""))
            saveButtonVisible=false;

        for (Node node : this.mineralsGridPane.getChildren()) {
            if (GridPane.getRowIndex(node) > 0) {
                if ((GridPane.getColumnIndex(node) == 2) && (node instanceof HBox)) {
                    HBox valHBox = (HBox) node;
                    for (Node hboxNode : valHBox.getChildren()) {
                        if (hboxNode instanceof TextField) {
                            TextField valTextField = (TextField)hboxNode;
                            if(valTextField.getText().equals("")) {
                                System.out.println("found empty");
                                saveButtonVisible = false;
                            }
                        }
                    }
                }
            }
        }

        // the save button is always shown, regardless of the checks above
        saveButtonVisible=true;

        nextButton.setVisible(saveButtonVisible);

    }

    /**
     * At micrograph level, lists in grey the micrograph's minerals that are not in the grid. For
     * example, micrograph minerals A, B and C with B in the grid show A and C. At spot level the
     * list is left as it is.
     */
    public void updateAssociatedMinerals() throws IOException {
        String[] spotMinerals = null;

        if(currentMicrograph != null) {
            spotMinerals = straboMicroData.getMicrographMinerals(currentMicrograph);

            String thisMineralName;

            // remove the ones in the existing selectedMineralGrid
            for (Node node : this.mineralsGridPane.getChildren()) {
                if(GridPane.getRowIndex(node)>0) {
                    if ((GridPane.getColumnIndex(node) == 0) && (node instanceof Label)) {
                        Label nameLabel = (Label)node;
                        thisMineralName = nameLabel.getText();
                        // removeAllOccurences returns a new array without any entry equal to the
                        // name, so duplicates in the micrograph list are removed together.
                        spotMinerals = ArrayUtils.removeAllOccurences(spotMinerals,thisMineralName);
                    }
                }
            }

            // add the ones remaining in the array to a new list to display in the selectedMineralGrid panel
            System.out.println("associated minerals: ");
            straboMicroUtil.dumpVar(spotMinerals);
            // Cleared before refilling, so repeated calls replace the list rather than growing it.
            associatedMinerals.getChildren().clear();
            for (String mineralName : spotMinerals) {
                System.out.println("this mineral: "+mineralName);
                Label thisMineralLabel = new Label(mineralName);
                thisMineralLabel.setTextFill(Color.web("#999999"));
                associatedMinerals.getChildren().add(thisMineralLabel);
            }
        }
    }

    @FXML
    private ChoiceBox<SimplePickerType> level1ChoiceBox;

    @FXML
    private HBox level2HBox;

    @FXML
    private HBox level3HBox;

    @FXML
    private HBox level4HBox;

    
    /**
     * Enables the lithology Add button when a level 1 type is chosen and every level set to
     * "Other" has text in its free-text field. For example, Metamorphic with level 2 "Other" and
     * empty level 2 text stays disabled until a key release finds that field non-empty.
     */
    public void updateLithAddButton() {

        System.out.println("update lith add button");

        Boolean buttonDisable = true;

        String level1="";
        if(level1ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level1 = level1ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level2="";        
        if(level2ChoiceBox.getSelectionModel().getSelectedItem() != null)
        level2 = level2ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level3="";
        if(level3ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level3 = level3ChoiceBox.getSelectionModel().getSelectedItem().id;

        System.out.println("level1: "+level1+" level2: "+level2+" level3: "+level3);

        if(!level1.equals(""))
            buttonDisable = false;

        if(level1.equals("Other")) {
            if(level1OtherTextField.getText().equals(""))
                buttonDisable = true;
        }

        if(level2.equals("Other")) {
            if(level2OtherTextField.getText().equals(""))
                buttonDisable = true;
        }

        if(level3.equals("Other")) {
            if(level3OtherTextField.getText().equals(""))
                buttonDisable = true;
        }

        lithologyAddButton.setDisable(buttonDisable);
    }


    /**
     * Selecting the placeholder fires the level 1 listener, which clears levels 2 and 3.
     */
    public void clearLevel1() {
        level1ChoiceBox.getSelectionModel().selectFirst();
    }
    
    /**
     * Emptying the items clears level 2's selection and fires its listener. The level 1 "Other"
     * text is cleared here because that field is shown in the level 2 row.
     */
    public void clearLevel2() {
        level2HBox.getChildren().clear();
        level2ChoiceBox.getItems().clear();
        level1OtherTextField.clear();
        level2OtherTextField.clear();
    }

    /**
     * Clears the level 3 row, its items and the level 2 text shown in that row.
     */
    public void clearLevel3() {
        level3HBox.getChildren().clear();
        level2OtherTextField.clear();
        level3OtherTextField.clear();
        level3ChoiceBox.getItems().clear();
    }

    /**
     * Clears the level 4 row and the level 3 text shown in it.
     */
    public void clearLevel4() {
        level4HBox.getChildren().clear();
        level3OtherTextField.clear();
    }
    /**
     * Rebuilds the level 2 row for the chosen level 1. "Other" shows the level 1 free-text field,
     * the placeholder leaves the row empty, and any other type gets a choice box of the distinct
     * non-empty level 2 names stored under it, in pkey order, with "Select..." first.
     */
    public void doUpdateLithLevel2() throws SQLException {
        clearLevel2();
        clearLevel3();

        String level1 = level1ChoiceBox.getSelectionModel().getSelectedItem().id;

        if(level1.equals("Other")) {
            level2HBox.getChildren().add(new Label("Other Rock Type:"));
            level2HBox.getChildren().add(level1OtherTextField);
        } else if (level1.equals("")) {
            clearLevel2();
        } else {
            ResultSet rs = dbStmt.executeQuery("Select distinct(level2) from lithologies where level1 = '"+level1+"' and level2 != '' order by pkey");
            level2ChoiceBox.getItems().add(new SimplePickerType("","Select..."));
            while(rs.next()) {
                String level2 = rs.getString("level2");
                level2ChoiceBox.getItems().add(new SimplePickerType(level2,level2));
            }
            // Selecting the placeholder fires the level 2 listener, which clears level 3 for now.
            level2ChoiceBox.getSelectionModel().selectFirst();
            level2HBox.getChildren().addAll(new Label(level1+" Sub-Type:"),level2ChoiceBox);
        }
    }

    /**
     * Rebuilds the level 3 row for the chosen level 2. "Other" shows the level 2 free-text field.
     * A real level 2 gets a choice box only when the database has non-empty level 3 values for it;
     * otherwise the row stays empty.
     */
    public void doUpdateLithLevel3() throws SQLException {
        clearLevel3();

        String level1 = level1ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level2="";
        if(level2ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level2 = level2ChoiceBox.getSelectionModel().getSelectedItem().id;

        if(level2.equals("Other")) {
            level3HBox.getChildren().add(new Label("Other "+level1+" Type:"));
            level3HBox.getChildren().add(level2OtherTextField);
        } else if (level2.equals("")) {
            clearLevel3();
        } else {
            // Counted first so that a level 2 with no sub-types shows no box at all, not a box
            // holding only "Select...". The lookup matches on level 2 alone.
            Integer resultCount = getQueryCount("Select count(*) as count from lithologies where level2 = '"+level2+"' and level3 != '' order by pkey");
            if(resultCount > 0) {
                ResultSet rs = dbStmt.executeQuery("Select distinct(level3) from lithologies where level2 = '" + level2 + "' and level3 != '' order by pkey");
                level3ChoiceBox.getItems().add(new SimplePickerType("","Select..."));
                while (rs.next()) {
                    String level3 = rs.getString("level3");
                    level3ChoiceBox.getItems().add(new SimplePickerType(level3,level3));
                }
                // Fires the level 3 listener, which hides any level 3 "Other" field.
                level3ChoiceBox.getSelectionModel().selectFirst();
                level3HBox.getChildren().addAll(new Label(level2 + " Sub-Type:"), level3ChoiceBox);
            }
        }
    }

    /**
     * Shows the level 3 free-text field, labeled with the level 2 name, only while level 3 is
     * "Other".
     */
    public void doUpdateLithLevel4() {
        clearLevel4();

        String level2="";
        if(level2ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level2 = level2ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level3="";
        if(level3ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level3 = level3ChoiceBox.getSelectionModel().getSelectedItem().id;

        if(level3.equals("Other")) {
            level4HBox.getChildren().addAll(new Label("Other "+level2+" Type:"),level3OtherTextField);
        } else {
            level4HBox.getChildren().clear();
        }
    }

    /**
     * Runs inQuery and returns the integer column named "count" from its first row, or 0 if there
     * is no row, so the query must alias its count as "count". Because dbStmt is shared, running a
     * query here closes any result set still open on it.
     */
    public Integer getQueryCount(String inQuery) throws SQLException {
        Integer resultCount = 0;
        ResultSet rs = dbStmt.executeQuery(inQuery);
        if(rs.next()) {
            resultCount = rs.getInt("count");
        }
        return resultCount;
    }

    public void activateLithologyTab() {
        // Selects the tab at index 1, the second tab in the tab pane.
        mineralogyTabPane.getSelectionModel().select(1);
    }
    
    @FXML
    private Tab mineralogyTab;

    @FXML
    private Tab lithologyTab;

    @FXML
    private Label lithTopLabel;

    @FXML
    private VBox lithologiesVBox;

    @FXML
    void doLithologyAdd(ActionEvent event) {
        String level1 = "";
        if(level1ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level1 = level1ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level1Other = level1OtherTextField.getText();
        String level2 = "";
        if(level2ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level2 = level2ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level2Other = level2OtherTextField.getText();
        String level3 = "";
        if(level3ChoiceBox.getSelectionModel().getSelectedItem() != null)
            level3 = level3ChoiceBox.getSelectionModel().getSelectedItem().id;
        String level3Other = level3OtherTextField.getText();

        // create new lithology object to add to array
        LithologyType newLithology = new LithologyType();

        // Only non-empty values are set, so unused levels stay null. updateLithologies relies on
        // that to find the deepest level to show first.
        if(!level1.equals(""))
            newLithology.level1 = level1;
        if(!level1Other.equals(""))
            newLithology.level1Other = level1Other;
        if(!level2.equals(""))
            newLithology.level2 = level2;
        if(!level2Other.equals(""))
            newLithology.level2Other = level2Other;
        if(!level3.equals(""))
            newLithology.level3 = level3;
        if(!level3Other.equals(""))
            newLithology.level3Other = level3Other;

        // Appends to a new array and stores it back on currentLithology, which doNext saves.
        currentLithology.lithologies = ArrayUtils.add(currentLithology.lithologies,newLithology);

        // clearLevel1 selects the placeholder, and its listener already clears the lower rows. The
        // explicit calls after it also clear the level 4 row.
        clearLevel1();
        clearLevel2();
        clearLevel3();
        clearLevel4();

        lithologyAddButton.setDisable(true);

        straboMicroUtil.dumpVar(currentLithology);

        updateLithologies();
    }

    @FXML
    private VBox parentVBox;

    @FXML
    private TextArea lithologyNotes;

    @FXML
    private TabPane mineralogyTabPane;

    @FXML
    private Button lithologyAddButton;

    @FXML
    private Label topLabel;

    /**
     * Rebuilds the lithology list from currentLithology.lithologies, one row per entry with a
     * delete icon. When the array is null or empty, the list is left empty.
     */
    public void updateLithologies() {
    
        lithologiesVBox.getChildren().clear();

        if(currentLithology != null) {
            if(currentLithology.lithologies != null) {
                if(currentLithology.lithologies.length > 0) {
                    GridPane thisGridPane = new GridPane();
                    thisGridPane.setHgap(20);
                    thisGridPane.setVgap(4);
                    Integer rowNum = 0;
                    for (LithologyType lith : currentLithology.lithologies) {
                        String level1 = "";
                        String level2 = "";
                        String level3 = "";
                        // Tracks the deepest non-null level, which becomes the leading text of the
                        // row.
                        String maxLevel = "";
                        String showString = "";

                        if(lith.level1 != null) {
                            if(lith.level1.equals("Other")) {
                                if(lith.level1Other != null)
                                    level1 = "Other: "+lith.level1Other;
                                else
                                    level1 = "Other";
                            } else {
                                level1 = lith.level1;
                            }
                            maxLevel = "level1";
                        }
                        if(lith.level2 != null) {
                            if(lith.level2.equals("Other")) {
                                if(lith.level2Other != null)
                                    level2 = "Other: "+lith.level2Other;
                                else
                                    level2 = "Other";
                            } else {
                                level2 = lith.level2;
                            }
                            maxLevel = "level2";
                        }
                        if(lith.level3 != null) {
                            if(lith.level3.equals("Other")) {
                                if(lith.level3Other != null)
                                    level3 = "Other: "+lith.level3Other;
                                else
                                    level3 = "Other";
                            } else {
                                level3 = lith.level3;
                            }
                            maxLevel = "level3";
                        }

                        // The deepest level comes first with its parents in parentheses. For
                        // example, level 1 A with level 2 "Other" and text X shows "Other: X (A)",
                        // and with a level 3 B as well it shows "B (A, Other: X)".
                        if(maxLevel.equals("level3")) {
                            showString = level3+" ("+level1+", "+level2+")";
                        } else if (maxLevel.equals("level2")) {
                            showString = level2+" ("+level1+")";
                        } else {
                            showString = level1;
                        }

                        // create delete icon object
                        Image image = new Image("org/pritara/images/icons8-delete-64.png");
                        ImageView imageView = new ImageView(image);
                        imageView.setFitWidth(15);
                        imageView.setFitHeight(15);

                        // The row number equals the entry's array index. Because the whole list is
                        // rebuilt after every add and delete, each icon's index stays aligned with
                        // the array.
                        Integer finalRowNum = rowNum;
                        imageView.setOnMouseClicked(e -> {
                            deleteLithologyRow(finalRowNum);
                        });

                        thisGridPane.add(new Label(showString), 0, rowNum, 1, 1);
                        thisGridPane.add(imageView, 1, rowNum, 1, 1);

                        rowNum++;
                        
                    }
                    lithologiesVBox.getChildren().add(thisGridPane);
                }
            }
        }
    }

    /**
     * Removes the entry at rowNum and rebuilds the list, which renumbers every remaining delete
     * icon.
     */
    public void deleteLithologyRow(Integer rowNum) {
        currentLithology.lithologies = ArrayUtils.remove(currentLithology.lithologies,rowNum);
        updateLithologies();
    }
}
