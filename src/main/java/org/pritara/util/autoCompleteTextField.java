package org.pritara.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Suggests entries from two parallel lists, short names and long names (for minerals:
 * abbreviations and full names), as the user types. An entry matches when either of its names
 * contains the typed text, ignoring case. Choosing a suggestion replaces the text with the entry's
 * long name, or its short name when the long list has no entry at that index. paste() is
 * TextField's own; the editors override it only to call super.
 */
public class autoCompleteTextField extends TextField {

    /**
     * Short names. Index i here and in longEntries describe the same entry.
     */
    private final List<String> shortEntries = new ArrayList<>();

    /**
     * Long names, parallel to shortEntries.
     */
    private final List<String> longEntries = new ArrayList<>();

    /**
     * The popup used to select an entry.
     */
    private ContextMenu entriesPopup;

    /**
     * Construct a new autoCompleteTextField. Callers fill the lists afterwards through
     * getShortEntries and getLongEntries.
     */
    public autoCompleteTextField() {
        super();
        entriesPopup = new ContextMenu();
        setListener();
    }

    /**
     * Rebuild the suggestions whenever the text changes, and show them below the field.
     */
    private void setListener() {

        textProperty().addListener((observable, oldValue, newValue) -> {
            String enteredText = getText();

            // Empty text only hides the popup.
            if (enteredText == null || enteredText.isEmpty()) {
                entriesPopup.hide();
            } else {
                // Text that already equals a name is a finished entry, so nothing is suggested for
                // it. The editors add such a name at once and clear the field.
                if (shortEntries.contains(enteredText) || longEntries.contains(enteredText)) {
                    entriesPopup.hide();
                    return;
                }

                List<Integer> matches = findMatches(enteredText);
                if (matches.size() > 0) {
                    populatePopup(matches, enteredText);
                    // Items were already replaced, so an open popup just shows the new list.
                    showPopup();
                } else {
                    entriesPopup.hide();
                }
            }
        });

    }

    /**
     * Indexes of the entries whose short or long name contains searchText, ignoring case. Names
     * that start with the text come first; within each part, list order is kept. For example,
     * "pl" puts plagioclase (Pl) before spinel (Spl), which only contains it.
     */
    private List<Integer> findMatches(String searchText) {
        String lowerText = searchText.toLowerCase();
        List<Integer> startMatches = new ArrayList<>();
        List<Integer> innerMatches = new ArrayList<>();

        for (int i = 0; i < shortEntries.size(); i++) {
            String shortName = shortEntries.get(i).toLowerCase();
            String longName = getLongName(i).toLowerCase();
            if (shortName.startsWith(lowerText) || longName.startsWith(lowerText)) {
                startMatches.add(i);
            } else if (shortName.contains(lowerText) || longName.contains(lowerText)) {
                innerMatches.add(i);
            }
        }

        startMatches.addAll(innerMatches);
        return startMatches;
    }

    /**
     * The long name at index i, or "" when the long list is shorter than the short list.
     */
    private String getLongName(int i) {
        if (i < longEntries.size() && longEntries.get(i) != null) {
            return longEntries.get(i);
        }
        return "";
    }

    /**
     * Populate the popup with the given matches. Display is limited to 10 entries, for
     * performance. Each item reads "Qz - quartz", with the typed text shown in bold.
     */
    private void populatePopup(List<Integer> matches, String searchRequest) {
        List<CustomMenuItem> menuItems = new LinkedList<>();
        int maxEntries = 10;
        int count = Math.min(matches.size(), maxEntries);

        for (int i = 0; i < count; i++) {
            int entryIndex = matches.get(i);
            String shortName = shortEntries.get(entryIndex);
            String longName = getLongName(entryIndex);
            String displayText = longName.isEmpty() ? shortName : shortName + " - " + longName;
            // The chosen text is the long name when there is one.
            String chosenText = longName.isEmpty() ? shortName : longName;

            Label entryLabel = new Label();
            entryLabel.setGraphic(buildTextFlow(displayText, searchRequest));
            // true makes the menu close when the item is clicked.
            CustomMenuItem item = new CustomMenuItem(entryLabel, true);
            item.setOnAction(actionEvent -> {
                // Setting the text fires the text listeners, the editors' included.
                setText(chosenText);
                positionCaret(chosenText.length());
                entriesPopup.hide();
            });
            menuItems.add(item);
        }

        // Cleared first so entries from an earlier search don't pile up.
        entriesPopup.getItems().clear();
        entriesPopup.getItems().addAll(menuItems);
    }

    /**
     * Show the suggestions for the current text below the field. Nothing is shown while the text
     * is empty, when nothing matches, or while the field is not in a window.
     */
    public void showPopup() {
        if (getText() == null || getText().isEmpty() || entriesPopup.getItems().isEmpty()) {
            entriesPopup.hide();
            return;
        }
        if (getScene() == null || getScene().getWindow() == null || !getScene().getWindow().isShowing()) {
            return;
        }
        if (!entriesPopup.isShowing()) {
            entriesPopup.show(autoCompleteTextField.this, Side.BOTTOM, 0, 0);
        }
    }

    /**
     * Splits text around the first case-insensitive match of filter and shows the match in bold
     * dark red. Text without a match is shown plain.
     */
    public TextFlow buildTextFlow(String text, String filter) {
        int filterIndex = text.toLowerCase().indexOf(filter.toLowerCase());
        if (filterIndex < 0) {
            return new TextFlow(new Text(text));
        }
        Text textBefore = new Text(text.substring(0, filterIndex));
        Text textAfter = new Text(text.substring(filterIndex + filter.length()));
        Text textFilter = new Text(text.substring(filterIndex, filterIndex + filter.length()));
        textFilter.setFill(Color.DARKRED);
        textFilter.setFont(Font.font("Helvetica", FontWeight.BOLD, 13));
        return new TextFlow(textBefore, textFilter, textAfter);
    }

    /**
     * The short names offered, editable in place; index i matches index i of getLongEntries.
     */
    public List<String> getShortEntries() {
        return shortEntries;
    }

    /**
     * The long names offered, parallel to getShortEntries.
     */
    public List<String> getLongEntries() {
        return longEntries;
    }

}
