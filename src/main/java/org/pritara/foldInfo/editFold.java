/*
 * Drives a JavaFX dialog that edits one fold record and hands the result back to its caller. The
 * caller sets editFoldInfo, rowNum and thisFold, then calls doSetup. doSetup builds the option
 * controls in code, puts them into containers injected from FXML, wires each one to
 * updateAddButton and loads the fold's values through loadCurrentData. After that, updateAddButton
 * turns nextButton on or off as the user edits. doNext builds a new FoldType from the controls,
 * passes it with rowNum to editFoldInfo.receiveEditedFold and closes the window, while doCancel
 * closes the window without passing anything back.
 */
package org.pritara.foldInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.FoldType;
import org.pritara.datatypes.SimplePickerType;

public class editFold
{

	/**
	 * Receives the edited fold in doNext, so it must be set before the user can press Next.
	 */
	editFoldInfo editFoldInfo;

	/**
	 * Opaque to this class: it is passed back unchanged with the edited fold so the receiver can
	 * tell which row to replace.
	 */
	Integer rowNum;

	/**
	 * The fold being edited, read only by loadCurrentData. doNext builds its own local FoldType,
	 * so this object's fields are never written here.
	 */
	FoldType thisFold;

	/**
	 * The interlimb angle choices are check boxes rather than radio buttons, so a fold can carry
	 * several angles at once. doSetup places all of them in interLimbVBox.
	 */
	CheckBox interLimbGentleCheckBox = new CheckBox("Gentle");

	CheckBox interLimbOpenCheckBox = new CheckBox("Open");

	CheckBox interLimbCloseCheckBox = new CheckBox("Close");

	CheckBox interLimbTightCheckBox = new CheckBox("Tight");

	CheckBox interLimbIsoclinalCheckBox = new CheckBox("Isoclinal");

	CheckBox interLimbFanCheckBox = new CheckBox("Fan");

	CheckBox interLimbOtherCheckBox = new CheckBox("Other");

	/**
	 * Free text that goes with the interlimb Other box. doNext saves it only when that box is
	 * ticked.
	 */
	TextField interLimbOtherTextField = new TextField();

	RadioButton closureRoundedRadioButton = new RadioButton("Rounded");

	RadioButton closureAngularRadioButton = new RadioButton("Angular (Chevron/Kink)");

	RadioButton closureOtherRadioButton = new RadioButton("Other");

	TextField closureOtherTextField = new TextField();

	/**
	 * Has no members until doSetup adds the closure buttons to it, so they are not mutually
	 * exclusive before that call.
	 */
	ToggleGroup closureToggleGroup = new ToggleGroup();

	RadioButton orientationUprightRadioButton = new RadioButton("Upright");

	RadioButton orientationInclinedRadioButton = new RadioButton("Inclined");

	RadioButton orientationOverturnedRadioButton = new RadioButton("Overturned");

	RadioButton orientationRecumbentRadioButton = new RadioButton("Recumbent");

	ToggleGroup orientationToggleGroup = new ToggleGroup();

	/**
	 * Groups the two symmetry buttons that FXML injects, which are declared further down rather
	 * than built here.
	 */
	ToggleGroup symmetryToggleGroup = new ToggleGroup();

	RadioButton styleParallelRadioButton = new RadioButton("Parallel (Concentric)");

	RadioButton styleSimilarRadioButton = new RadioButton("Similar");

	RadioButton stylePtygmaticRadioButton = new RadioButton("Ptygmatic");

	RadioButton styleFaultRelatedRadioButton = new RadioButton("Fault-Related");

	RadioButton styleBoxRadioButton = new RadioButton("Box");

	RadioButton styleKinkRadioButton = new RadioButton("Kink");

	RadioButton styleOtherRadioButton = new RadioButton("Other");

	TextField styleOtherTextField = new TextField();

	ToggleGroup styleToggleGroup = new ToggleGroup();

	RadioButton continuityHarmonicRadioButton = new RadioButton("Harmonic");

	RadioButton continuityDisharmonicRadioButton = new RadioButton("Disharmonic");

	RadioButton continuityOtherRadioButton = new RadioButton("Other");

	TextField continuityOtherTextField = new TextField();

	ToggleGroup continuityToggleGroup = new ToggleGroup();

	RadioButton facingSynclineRadioButton = new RadioButton("Syncline");

	RadioButton facingAnticlineRadioButton = new RadioButton("Anticline");

	RadioButton facingAntiformalSynclineRadioButton = new RadioButton("Antiformal Syncline");

	RadioButton facingSynformalAnticlineRadioButton = new RadioButton("Synformal Anticline");

	RadioButton facingOtherRadioButton = new RadioButton("Other");

	TextField facingOtherTextField = new TextField();

	ToggleGroup facingToggleGroup = new ToggleGroup();

	/**
	 * Precondition: the FXML fields have been injected and thisFold is set, because
	 * loadCurrentData reads it. Each group's buttons are joined to their toggle group before
	 * loadCurrentData selects the saved value, so selecting that value clears the default that was
	 * set here.
	 */
	public void doSetup()
	{

		// add change listeners

		labelTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		HBox interLimbOtherHBox = new HBox();
		interLimbOtherHBox.setSpacing(5);
		interLimbOtherHBox.setAlignment(Pos.CENTER_LEFT);
		// The Other text fields are built in code, so their font is set here to match the
		// surrounding controls.
		interLimbOtherTextField.setFont(Font.font("System", 12));
		interLimbOtherHBox.getChildren().addAll(interLimbOtherCheckBox, interLimbOtherTextField);

		interLimbVBox.getChildren().addAll(interLimbGentleCheckBox, interLimbOpenCheckBox, interLimbCloseCheckBox,
				interLimbTightCheckBox, interLimbIsoclinalCheckBox, interLimbFanCheckBox, interLimbOtherHBox);

		interLimbGentleCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbOpenCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbCloseCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbTightCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbIsoclinalCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbFanCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbOtherCheckBox.setOnAction(e ->
		{
			updateAddButton();
		});
		interLimbOtherTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		// Rounded is the closure default. It stays selected when the fold holds no closure value
		// or holds one that matches no button label.
		closureRoundedRadioButton.setToggleGroup(closureToggleGroup);
		closureAngularRadioButton.setToggleGroup(closureToggleGroup);
		closureOtherRadioButton.setToggleGroup(closureToggleGroup);
		closureRoundedRadioButton.setSelected(true);
		HBox closureOtherHBox = new HBox();
		closureOtherHBox.setSpacing(5);
		closureOtherHBox.setAlignment(Pos.CENTER_LEFT);
		closureOtherTextField.setFont(Font.font("System", 12));
		closureOtherHBox.getChildren().addAll(closureOtherRadioButton, closureOtherTextField);
		closureVBox.getChildren().addAll(closureRoundedRadioButton, closureAngularRadioButton, closureOtherHBox);
		closureRoundedRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		closureAngularRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		closureOtherRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		closureOtherTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		// Orientation has no Other option, so this group has four fixed buttons and no text field.
		orientationUprightRadioButton.setToggleGroup(orientationToggleGroup);
		orientationInclinedRadioButton.setToggleGroup(orientationToggleGroup);
		orientationOverturnedRadioButton.setToggleGroup(orientationToggleGroup);
		orientationRecumbentRadioButton.setToggleGroup(orientationToggleGroup);

		orientationAxialVBox.getChildren().addAll(orientationUprightRadioButton, orientationInclinedRadioButton,
				orientationOverturnedRadioButton, orientationRecumbentRadioButton);
		orientationUprightRadioButton.setSelected(true);

		orientationUprightRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		orientationInclinedRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		orientationOverturnedRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		orientationRecumbentRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});

		// These two buttons come from FXML, so only their grouping and default are set here, not
		// their layout.
		symmetricRadioButton.setToggleGroup(symmetryToggleGroup);
		asymmetricRadioButton.setToggleGroup(symmetryToggleGroup);
		symmetricRadioButton.setSelected(true);
		symmetricRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		asymmetricRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});

		vergenceTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		wavelengthTextField.setPrefWidth(100);
		// Rejects any edit that leaves the text outside digits with at most one dot. For example,
		// "1.2" followed by a typed "a" gives "1.2a", which fails the match and is reset to "1.2".
		// Minus signs and exponents are refused, so only non-negative plain decimals get through.
		// The reset fires the listener again with the old text, which matches, so the call does
		// not repeat.
		wavelengthTextField.textProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue.matches("\\d*(\\.\\d*)?"))
			{
				wavelengthTextField.setText(oldValue);
			}
			updateAddButton();
		});

		// Shows each unit by its name. The converter never parses text back into a unit.
		wavelengthUnitChoiceBox.setConverter(stringConverter);
		// The order um, mm, cm is relied on by loadCurrentData, which selects a saved unit by
		// index 0, 1 or 2.
		wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		// Makes um the default and ensures doNext always finds a selected item when it reads the
		// unit id.
		wavelengthUnitChoiceBox.getSelectionModel().selectFirst();
		wavelengthUnitChoiceBox.setOnAction(e ->
		{
			updateAddButton();
		});

		amplitudeTextField.setPrefWidth(100);
		// Same digits-and-one-dot filter as the wavelength field. For example, pasting "3e2" is
		// rolled back to the previous text.
		amplitudeTextField.textProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue.matches("\\d*(\\.\\d*)?"))
			{
				amplitudeTextField.setText(oldValue);
			}
			updateAddButton();
		});

		amplitudeUnitChoiceBox.setConverter(stringConverter);
		amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		amplitudeUnitChoiceBox.getSelectionModel().selectFirst();
		amplitudeUnitChoiceBox.setOnAction(e ->
		{
			updateAddButton();
		});

		// Each style button's text is the same literal that doNext stores and that loadCurrentData
		// compares with, so a label change must be made in all three places.
		styleParallelRadioButton.setToggleGroup(styleToggleGroup);
		styleSimilarRadioButton.setToggleGroup(styleToggleGroup);
		stylePtygmaticRadioButton.setToggleGroup(styleToggleGroup);
		styleFaultRelatedRadioButton.setToggleGroup(styleToggleGroup);
		styleBoxRadioButton.setToggleGroup(styleToggleGroup);
		styleKinkRadioButton.setToggleGroup(styleToggleGroup);
		styleOtherRadioButton.setToggleGroup(styleToggleGroup);
		styleParallelRadioButton.setSelected(true);
		HBox styleOtherHBox = new HBox();
		styleOtherHBox.setSpacing(5);
		styleOtherHBox.setAlignment(Pos.CENTER_LEFT);
		styleOtherTextField.setFont(Font.font("System", 12));
		styleOtherHBox.getChildren().addAll(styleOtherRadioButton, styleOtherTextField);
		styleVBox.getChildren().addAll(styleParallelRadioButton, styleSimilarRadioButton, stylePtygmaticRadioButton,
				styleFaultRelatedRadioButton, styleBoxRadioButton, styleKinkRadioButton, styleOtherHBox);
		styleParallelRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleSimilarRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		stylePtygmaticRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleFaultRelatedRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleBoxRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleKinkRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleOtherRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		styleOtherTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		continuityHarmonicRadioButton.setToggleGroup(continuityToggleGroup);
		continuityDisharmonicRadioButton.setToggleGroup(continuityToggleGroup);
		continuityOtherRadioButton.setToggleGroup(continuityToggleGroup);
		continuityHarmonicRadioButton.setSelected(true);
		HBox continuityOtherHBox = new HBox();
		continuityOtherHBox.setSpacing(5);
		continuityOtherHBox.setAlignment(Pos.CENTER_LEFT);
		continuityOtherTextField.setFont(Font.font("System", 12));
		continuityOtherHBox.getChildren().addAll(continuityOtherRadioButton, continuityOtherTextField);
		continuityVBox.getChildren().addAll(continuityHarmonicRadioButton, continuityDisharmonicRadioButton, continuityOtherHBox);
		continuityHarmonicRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		continuityDisharmonicRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		continuityOtherRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		continuityOtherTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		// Syncline is the facing default when the saved facing is empty or matches no button.
		facingSynclineRadioButton.setToggleGroup(facingToggleGroup);
		facingAnticlineRadioButton.setToggleGroup(facingToggleGroup);
		facingAntiformalSynclineRadioButton.setToggleGroup(facingToggleGroup);
		facingSynformalAnticlineRadioButton.setToggleGroup(facingToggleGroup);
		facingOtherRadioButton.setToggleGroup(facingToggleGroup);
		facingSynclineRadioButton.setSelected(true);
		HBox facingOtherHBox = new HBox();
		facingOtherHBox.setSpacing(5);
		facingOtherHBox.setAlignment(Pos.CENTER_LEFT);
		facingOtherTextField.setFont(Font.font("System", 12));
		facingOtherHBox.getChildren().addAll(facingOtherRadioButton, facingOtherTextField);
		facingVBox.getChildren().addAll(facingSynclineRadioButton, facingAnticlineRadioButton,
				facingAntiformalSynclineRadioButton, facingSynformalAnticlineRadioButton, facingOtherHBox);
		facingSynclineRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		facingAnticlineRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		facingAntiformalSynclineRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		facingSynformalAnticlineRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		facingOtherRadioButton.setOnAction(e ->
		{
			updateAddButton();
		});
		facingOtherTextField.setOnKeyTyped(e ->
		{
			updateAddButton();
		});

		// Runs only after every control is grouped and wired. Its setText calls on the wavelength
		// and amplitude fields fire their listeners, which call updateAddButton along the way.
		loadCurrentData();

		// Set last so that it overrides the state left by the listeners during loading. Next
		// therefore stays disabled until the user changes something, even when the loaded data
		// would pass every check.
		nextButton.setDisable(true);

	}

	/**
	 * Maps the stored strings of thisFold onto the controls. It matches each stored string by
	 * exact equality with the same literals doNext writes, so any other value leaves that control
	 * at its default. It only ever selects or fills controls and never clears them, so it relies
	 * on fresh controls from doSetup.
	 */
	public void loadCurrentData()
	{

		labelTextField.setText(thisFold.label);

		if ((thisFold.interLimbAngle != null) && (thisFold.interLimbAngle.length > 0))
		{

			// ArrayUtils.contains compares with equals, so "gentle" in lower case would tick
			// nothing. Each recognised entry ticks its own box independently of the others.
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Gentle"))
			{
				interLimbGentleCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Open"))
			{
				interLimbOpenCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Close"))
			{
				interLimbCloseCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Tight"))
			{
				interLimbTightCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Isoclinal"))
			{
				interLimbIsoclinalCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Fan"))
			{
				interLimbFanCheckBox.setSelected(true);
			}
			if (ArrayUtils.contains(thisFold.interLimbAngle, "Other"))
			{
				interLimbOtherCheckBox.setSelected(true);
			}
			// An empty string is treated like null, so the text field keeps its blank state.
			if ((thisFold.interLimbAngleOther != null) && !(thisFold.interLimbAngleOther.equals("")))
			{
				interLimbOtherTextField.setText(thisFold.interLimbAngleOther);
			}
			if (thisFold.closure != null)
			{
				if (thisFold.closure.equals("Rounded"))
				{
					closureRoundedRadioButton.setSelected(true);
				}
				if (thisFold.closure.equals("Angular (Chevron/Kink)"))
				{
					closureAngularRadioButton.setSelected(true);
				}
				if (thisFold.closure.equals("Other"))
				{
					closureOtherRadioButton.setSelected(true);
				}
				// Closure Other text is loaded whenever the closure is non-null, even if Rounded
				// or Angular is selected. The style, continuity and facing Other texts below load
				// only when their value is "Other".
				if ((thisFold.closureOther != null) && !(thisFold.closureOther.equals("")))
				{
					closureOtherTextField.setText(thisFold.closureOther);
				}
			}
			if (thisFold.orientationAxialTrace != null)
			{
				if (thisFold.orientationAxialTrace.equals("Upright"))
				{
					orientationUprightRadioButton.setSelected(true);
				}
				if (thisFold.orientationAxialTrace.equals("Inclined"))
				{
					orientationInclinedRadioButton.setSelected(true);
				}
				if (thisFold.orientationAxialTrace.equals("Overturned"))
				{
					orientationOverturnedRadioButton.setSelected(true);
				}
				if (thisFold.orientationAxialTrace.equals("Recumbent"))
				{
					orientationRecumbentRadioButton.setSelected(true);
				}
			}
			if (thisFold.symmetry != null)
			{
				if (thisFold.symmetry.equals("Symmetric"))
				{
					symmetricRadioButton.setSelected(true);
				}
				if (thisFold.symmetry.equals("Asymmetric"))
				{
					asymmetricRadioButton.setSelected(true);
				}
			}
			if ((thisFold.vergence != null) && !(thisFold.vergence.equals("")))
			{
				vergenceTextField.setText(thisFold.vergence);
			}
			if (thisFold.wavelength != null)
			{
				// BigDecimal.valueOf goes through Double.toString, and toPlainString drops any
				// exponent. For example, 1.0E-4 shows as "0.00010" and 1.0E7 as "10000000", which
				// the digits-only listener accepts, whereas "1.0E-4" would be rejected.
				wavelengthTextField.setText(BigDecimal.valueOf(thisFold.wavelength).toPlainString());
				if (thisFold.wavelengthUnit != null)
				{
					if (thisFold.wavelengthUnit.equals("um"))
					{
						// The indices follow the order in which doSetup added the units. A unit
						// string outside um, mm and cm leaves the selection at um.
						wavelengthUnitChoiceBox.getSelectionModel().select(0);
					}
					if (thisFold.wavelengthUnit.equals("mm"))
					{
						wavelengthUnitChoiceBox.getSelectionModel().select(1);
					}
					if (thisFold.wavelengthUnit.equals("cm"))
					{
						wavelengthUnitChoiceBox.getSelectionModel().select(2);
					}
				}
			}
			if (thisFold.amplitude != null)
			{
				// Same plain-string conversion as the wavelength, so the amplitude filter accepts
				// the loaded value.
				amplitudeTextField.setText(BigDecimal.valueOf(thisFold.amplitude).toPlainString());
				if (thisFold.amplitudeUnit != null)
				{
					if (thisFold.amplitudeUnit.equals("um"))
					{
						amplitudeUnitChoiceBox.getSelectionModel().select(0);
					}
					if (thisFold.amplitudeUnit.equals("mm"))
					{
						amplitudeUnitChoiceBox.getSelectionModel().select(1);
					}
					if (thisFold.amplitudeUnit.equals("cm"))
					{
						amplitudeUnitChoiceBox.getSelectionModel().select(2);
					}
				}
			}
			// Unlike closure, an empty style string is skipped outright, and Parallel stays
			// selected.
			if ((thisFold.foldStyle != null) && !(thisFold.foldStyle.equals("")))
			{
				if (thisFold.foldStyle.equals("Parallel (Concentric)"))
				{
					styleParallelRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Similar"))
				{
					styleSimilarRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Ptygmatic"))
				{
					stylePtygmaticRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Fault-Related"))
				{
					styleFaultRelatedRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Box"))
				{
					styleBoxRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Kink"))
				{
					styleKinkRadioButton.setSelected(true);
				}
				if (thisFold.foldStyle.equals("Other"))
				{
					styleOtherRadioButton.setSelected(true);
					if ((thisFold.foldStyleOther != null) && !(thisFold.foldStyleOther.equals("")))
					{
						styleOtherTextField.setText(thisFold.foldStyleOther);
					}
				}
			}
			if ((thisFold.foldContinuity != null) && !(thisFold.foldContinuity.equals("")))
			{
				if (thisFold.foldContinuity.equals("Harmonic"))
				{
					continuityHarmonicRadioButton.setSelected(true);
				}
				if (thisFold.foldContinuity.equals("Disharmonic"))
				{
					continuityDisharmonicRadioButton.setSelected(true);
				}
				if (thisFold.foldContinuity.equals("Other"))
				{
					continuityOtherRadioButton.setSelected(true);
					if ((thisFold.foldContinuityOther != null) && !(thisFold.foldContinuityOther.equals("")))
					{
						continuityOtherTextField.setText(thisFold.foldContinuityOther);
					}
				}
			}
			if ((thisFold.facing != null) && !(thisFold.facing.equals("")))
			{
				if (thisFold.facing.equals("Syncline"))
				{
					facingSynclineRadioButton.setSelected(true);
				}
				if (thisFold.facing.equals("Anticline"))
				{
					facingAnticlineRadioButton.setSelected(true);
				}
				if (thisFold.facing.equals("Antiformal Syncline"))
				{
					facingAntiformalSynclineRadioButton.setSelected(true);
				}
				if (thisFold.facing.equals("Synformal Anticline"))
				{
					facingSynformalAnticlineRadioButton.setSelected(true);
				}
				if (thisFold.facing.equals("Other"))
				{
					facingOtherRadioButton.setSelected(true);
					if ((thisFold.facingOther != null) && !(thisFold.facingOther.equals("")))
					{
						facingOtherTextField.setText(thisFold.facingOther);
					}
				}
			}
		}

	}

	/**
	 * Used only to tag the debug print in updateAddButton.
	 */
	Random rand = new Random();

	/**
	 * Starts from enabled and lets any failed rule switch to disabled, so the rules can be checked
	 * in any order. Required: a non-empty label, at least one interlimb box ticked, and text
	 * beside every Other choice that is selected. For example, label "F1" with Gentle ticked and
	 * closure Other selected but its text empty gives disabled. Orientation, symmetry, vergence,
	 * wavelength and amplitude are never checked.
	 */
	public void updateAddButton()
	{
		// The random number makes repeated console lines distinguishable from one another.
		System.out.println("update add button here " + rand.nextInt(999999));

		Boolean disableState = false;

		// label
		if (labelTextField.getText().equals(""))
		{
			disableState = true;
		}

		// interlimb angle
		if (!interLimbGentleCheckBox.isSelected() && !interLimbOpenCheckBox.isSelected() && !interLimbCloseCheckBox.isSelected() && !interLimbTightCheckBox.isSelected()
				&& !interLimbIsoclinalCheckBox.isSelected() && !interLimbFanCheckBox.isSelected() && !interLimbOtherCheckBox.isSelected())
		{
			disableState = true;
		}
		// other interlimb selected with no text
		if (interLimbOtherCheckBox.isSelected() && interLimbOtherTextField.getText().equals(""))
		{
			disableState = true;
		}

		// other closure selected with no text
		if (closureOtherRadioButton.isSelected() && closureOtherTextField.getText().equals(""))
		{
			disableState = true;
		}

		// other style selected with no text
		if (styleOtherRadioButton.isSelected() && styleOtherTextField.getText().equals(""))
		{
			disableState = true;
		}

		// other continuity selected with no text
		if (continuityOtherRadioButton.isSelected() && continuityOtherTextField.getText().equals(""))
		{
			disableState = true;
		}

		// other facing selected with no text
		if (facingOtherRadioButton.isSelected() && facingOtherTextField.getText().equals(""))
		{
			disableState = true;
		}

		// The only place in the validation path that writes the button state. Every listener wired
		// in doSetup ends here.
		nextButton.setDisable(disableState);

	}

	/**
	 * Fields below are injected by FXMLLoader before doSetup runs. doSetup and the other methods
	 * dereference them without null checks.
	 */
	@FXML // fx:id="topLabel"
	private Label topLabel; // Value injected by FXMLLoader

	@FXML // fx:id="bigScrollPane"
	private ScrollPane bigScrollPane; // Value injected by FXMLLoader

	@FXML // fx:id="labelTextField"
	private TextField labelTextField;

	@FXML // fx:id="interLimbVBox"
	private VBox interLimbVBox;

	@FXML // fx:id="closureVBox"
	private VBox closureVBox;

	@FXML // fx:id="orientationAxialVBox"
	private VBox orientationAxialVBox;

	@FXML // fx:id="symmetricRadioButton"
	private RadioButton symmetricRadioButton;

	@FXML // fx:id="asymmetricRadioButton"
	private RadioButton asymmetricRadioButton;

	@FXML // fx:id="vergenceTextField"
	private TextField vergenceTextField;

	@FXML // fx:id="wavelengthTextField"
	private TextField wavelengthTextField;

	/**
	 * Typed to SimplePickerType, whose id is stored as the unit and whose name is shown through
	 * stringConverter.
	 */
	@FXML // fx:id="wavelengthUnitChoiceBox"
	private ChoiceBox<SimplePickerType> wavelengthUnitChoiceBox;

	@FXML // fx:id="amplitudeTextField"
	private TextField amplitudeTextField;

	@FXML // fx:id="amplitudeUnitChoiceBox"
	private ChoiceBox<SimplePickerType> amplitudeUnitChoiceBox;

	@FXML // fx:id="styleVBox"
	private VBox styleVBox;

	@FXML // fx:id="continuityVBox"
	private VBox continuityVBox;

	@FXML // fx:id="facingVBox"
	private VBox facingVBox;

	@FXML // fx:id="cancelButton"
	private Button cancelButton; // Value injected by FXMLLoader

	@FXML // fx:id="nextButton"
	private Button nextButton; // Value injected by FXMLLoader

	/**
	 * Resets every control to the same defaults doSetup sets, except symmetry, and scrolls back to
	 * the top.
	 */
	public void clearInterface()
	{
		labelTextField.clear();

		interLimbGentleCheckBox.setSelected(false);
		interLimbOpenCheckBox.setSelected(false);
		interLimbCloseCheckBox.setSelected(false);
		interLimbTightCheckBox.setSelected(false);
		interLimbIsoclinalCheckBox.setSelected(false);
		interLimbFanCheckBox.setSelected(false);
		interLimbOtherCheckBox.setSelected(false);
		interLimbOtherTextField.clear();

		// Selecting the default button in each toggle group clears whichever sibling was selected.
		closureRoundedRadioButton.setSelected(true);
		closureOtherTextField.clear();

		orientationUprightRadioButton.setSelected(true);

		// Deselecting symmetric leaves both symmetry buttons unselected, so doNext would then
		// store no symmetry value.
		symmetricRadioButton.setSelected(false);

		vergenceTextField.clear();

		wavelengthTextField.clear();

		wavelengthUnitChoiceBox.getSelectionModel().selectFirst();

		amplitudeTextField.clear();

		amplitudeUnitChoiceBox.getSelectionModel().selectFirst();

		styleParallelRadioButton.setSelected(true);
		styleOtherTextField.clear();

		continuityHarmonicRadioButton.setSelected(true);
		continuityOtherTextField.clear();

		facingSynclineRadioButton.setSelected(true);
		facingOtherTextField.clear();

		// A vertical value of 0 is the top of the scroll pane's range.
		bigScrollPane.setVvalue(0);

	}

	/**
	 * Enables Next unconditionally, without the checks in updateAddButton.
	 */
	public void updateSaveButton()
	{
		nextButton.setDisable(false);
	}

	@FXML
	void doCancel(ActionEvent event)
	{
		// The window is found through nextButton's scene. No fold is sent back, so the caller's
		// row keeps its old data.
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}

	@FXML
	void doNext(ActionEvent event) throws IOException
	{
		// Starts from a fresh FoldType, so any field left unset here keeps whatever FoldType gives
		// by default. Empty text is never stored: each text value is skipped when it equals "".
		FoldType thisFold = new FoldType();

		if (!labelTextField.getText().equals(""))
		{
			thisFold.setLabel(labelTextField.getText());
		}

		// ArrayUtils.add returns a new, longer array each time, so the result must be reassigned.
		// Angles come out in the fixed order of the checks, not in the order they were ticked. For
		// example, Fan and Open ticked give {"Open", "Fan"}.
		String[] interLimbArray = new String[0];
		if (interLimbGentleCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Gentle");
		}
		if (interLimbOpenCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Open");
		}
		if (interLimbCloseCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Close");
		}
		if (interLimbTightCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Tight");
		}
		if (interLimbIsoclinalCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Isoclinal");
		}
		if (interLimbFanCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Fan");
		}
		// The Other text is saved only while the box is ticked, so text typed beside an unticked
		// box is dropped.
		if (interLimbOtherCheckBox.isSelected())
		{
			interLimbArray = ArrayUtils.add(interLimbArray, "Other");
			if (!interLimbOtherTextField.getText().equals(""))
			{
				thisFold.setInterLimbAngleOther(interLimbOtherTextField.getText());
			}
		}
		// With no box ticked no array is stored, though updateAddButton keeps Next disabled in
		// that case.
		if (interLimbArray.length > 0)
		{
			thisFold.setInterLimbAngle(interLimbArray);
		}

		// Each toggle group allows at most one selected button, so at most one of these setters
		// runs per group.
		if (closureRoundedRadioButton.isSelected())
		{
			thisFold.setClosure("Rounded");
		}
		if (closureAngularRadioButton.isSelected())
		{
			thisFold.setClosure("Angular (Chevron/Kink)");
		}
		if (closureOtherRadioButton.isSelected())
		{
			thisFold.setClosure("Other");
			if (!closureOtherTextField.getText().equals(""))
			{
				thisFold.setClosureOther(closureOtherTextField.getText());
			}
		}

		if (orientationUprightRadioButton.isSelected())
		{
			thisFold.setOrientationAxialTrace("Upright");
		}
		if (orientationInclinedRadioButton.isSelected())
		{
			thisFold.setOrientationAxialTrace("Inclined");
		}
		if (orientationOverturnedRadioButton.isSelected())
		{
			thisFold.setOrientationAxialTrace("Overturned");
		}
		if (orientationRecumbentRadioButton.isSelected())
		{
			thisFold.setOrientationAxialTrace("Recumbent");
		}

		// If neither symmetry button is selected, which clearInterface can cause, setSymmetry is
		// not called.
		if (symmetricRadioButton.isSelected())
		{
			thisFold.setSymmetry("Symmetric");
		}
		if (asymmetricRadioButton.isSelected())
		{
			thisFold.setSymmetry("Asymmetric");
		}

		if (!vergenceTextField.getText().equals(""))
		{
			thisFold.setVergence(vergenceTextField.getText());
		}

		if (!wavelengthTextField.getText().equals("") && !wavelengthTextField.getText().equals("."))
		{
			// The filter above lets "." or "1." through; a lone "." is skipped like an empty
			// field, and Double.valueOf parses "1." as 1.0.
			thisFold.setWavelength(Double.valueOf(wavelengthTextField.getText()));
			// The unit is stored only together with a number, so a blank wavelength leaves both
			// fields unset. getSelectedItem cannot be null here because doSetup selected the first
			// unit.
			thisFold.setWavelengthUnit(wavelengthUnitChoiceBox.getSelectionModel().getSelectedItem().id);
		}

		// The same rule as wavelength: "" and a lone "." are skipped, and "2." parses as 2.0.
		if (!amplitudeTextField.getText().equals("") && !amplitudeTextField.getText().equals("."))
		{
			thisFold.setAmplitude(Double.valueOf(amplitudeTextField.getText()));
			thisFold.setAmplitudeUnit(amplitudeUnitChoiceBox.getSelectionModel().getSelectedItem().id);
		}

		if (styleParallelRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Parallel (Concentric)");
		}
		if (styleSimilarRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Similar");
		}
		if (stylePtygmaticRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Ptygmatic");
		}
		if (styleFaultRelatedRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Fault-Related");
		}
		if (styleBoxRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Box");
		}
		if (styleKinkRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Kink");
		}
		// As with closure and continuity, the Other text is saved only while Other is the selected
		// button.
		if (styleOtherRadioButton.isSelected())
		{
			thisFold.setFoldStyle("Other");
			if (!styleOtherTextField.getText().equals(""))
			{
				thisFold.setFoldStyleOther(styleOtherTextField.getText());
			}
		}

		if (continuityHarmonicRadioButton.isSelected())
		{
			thisFold.setFoldContinuity("Harmonic");
		}
		if (continuityDisharmonicRadioButton.isSelected())
		{
			thisFold.setFoldContinuity("Disharmonic");
		}
		if (continuityOtherRadioButton.isSelected())
		{
			thisFold.setFoldContinuity("Other");
			if (!continuityOtherTextField.getText().equals(""))
			{
				thisFold.setFoldContinuityOther(continuityOtherTextField.getText());
			}
		}

		if (facingSynclineRadioButton.isSelected())
		{
			thisFold.setFacing("Syncline");
		}
		if (facingAnticlineRadioButton.isSelected())
		{
			thisFold.setFacing("Anticline");
		}
		if (facingAntiformalSynclineRadioButton.isSelected())
		{
			thisFold.setFacing("Antiformal Syncline");
		}
		if (facingSynformalAnticlineRadioButton.isSelected())
		{
			thisFold.setFacing("Synformal Anticline");
		}
		if (facingOtherRadioButton.isSelected())
		{
			thisFold.setFacing("Other");
			if (!facingOtherTextField.getText().equals(""))
			{
				thisFold.setFacingOther(facingOtherTextField.getText());
			}
		}

		// Sends the fold to the receiver before closing. The close comes second, so the window is
		// already gone if the receiver shows another dialog.
		editFoldInfo.receiveEditedFold(rowNum, thisFold);
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();

	}

	/**
	 * Raw type, used by both unit choice boxes. toString shows the picker's name, and fromString
	 * returns null because a ChoiceBox never needs to parse text.
	 */
	StringConverter stringConverter = new StringConverter<SimplePickerType>()
	{
		@Override
		public String toString(SimplePickerType object)
		{
			return object.name;
		}

		@Override
		public SimplePickerType fromString(String string)
		{
			return null;
		}
	};

	public editFoldInfo getEditFoldInfo()
	{
		return editFoldInfo;
	}

	/**
	 * Must be set before doNext runs, or the receiveEditedFold call has no target.
	 */
	public void setEditFoldInfo(editFoldInfo editFoldInfo)
	{
		this.editFoldInfo = editFoldInfo;
	}

	public Integer getRowNum()
	{
		return rowNum;
	}

	/**
	 * Passed through untouched to receiveEditedFold.
	 */
	public void setRowNum(Integer rowNum)
	{
		this.rowNum = rowNum;
	}

	public FoldType getThisFold()
	{
		return thisFold;
	}

	/**
	 * Must be set before doSetup, because loadCurrentData reads it immediately.
	 */
	public void setThisFold(FoldType thisFold)
	{
		this.thisFold = thisFold;
	}

}
