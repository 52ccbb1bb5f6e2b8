/*
 * Text field that suggests keywords from the modalKeywords table as the user types, limited to
 * rows whose editLevel is 'spot' or 'both'. Each text change first counts the matching rows. When
 * the count is positive, a second query fetches the rows, and populatePopup turns up to ten of
 * them into entries in a popup below the field. Picking an entry puts that row's pkey into the
 * field as text. The constructor's SQLite connection and the resultCount field carry state between
 * keystrokes.
 */
package org.pritara.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class modalSpotAutoCompleteTextField extends TextField {

    /**
     * The popup used to select an entry.
     */
    private ContextMenu entriesPopup;

    /**
     * Connection to the database read from the classpath resource DB/UI.db; the constructor opens
     * it and every query in the text listener uses it.
     */
    Connection conn = null;
    Statement stmt = null;
    /**
     * Row count from the latest count query; a value above zero is what makes the listener fetch
     * rows and show the popup.
     */
    Integer resultCount = 0;

    /**
     * Construct a new AutoCompleteTextField.
     */
    public modalSpotAutoCompleteTextField() throws SQLException {
        super();
        entriesPopup = new ContextMenu();
        // Text changes are the only trigger for queries, and none happen before the connection is
        // opened on the next line, so attaching the listener first leaves no query without conn.
        setListener();
        // A failure to open the database propagates as SQLException and the field is never
        // constructed.
        conn = DriverManager.getConnection("jdbc:sqlite::resource:DB/UI.db");
        stmt = conn.createStatement();

    }

    /**
     * Look up matching keywords whenever the text changes and show them in the popup.
     */
    private void setListener() {

        textProperty().addListener((observable, oldValue, newValue) -> {
            String enteredText = getText();
            System.out.println("Current Text: " + newValue);

            // Empty text hides the popup and runs no query.
            if (enteredText == null || enteredText.isEmpty()) {
                System.out.println("hiding null");
                entriesPopup.hide();
            } else {
                ResultSet rs = null;

                // The search pattern is the lowercased text between % wildcards, matching the text
                // anywhere in keyword; for example, 'Fel' becomes '%fel%'. A typed % or _ also
                // behaves as a wildcard.
                try (PreparedStatement countStmt = conn.prepareStatement("Select count(*) as count from modalKeywords where lower(keyword like ?) and ( editLevel = 'spot' or editLevel = 'both' )")) {
                    countStmt.setString(1, "%" + enteredText.toLowerCase() + "%");
                    rs = countStmt.executeQuery();
                    if (rs.next()) {
                        resultCount = rs.getInt("count");
                    } else {
                        resultCount = 0;
                    }
                    System.out.println("query count: " + resultCount);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                System.out.println("resultCount: " + resultCount);
                // A zero count hides the popup instead of opening an empty one.
                if (resultCount > 0) {
                    PreparedStatement searchStmt = null;
                    try {
                        // Same editLevel filter and pattern as the count, so the fetched rows
                        // match what was counted.
                        searchStmt = conn.prepareStatement("Select * from modalKeywords where lower(keyword like ?) and ( editLevel = 'spot' or editLevel = 'both' )");
                        searchStmt.setString(1, "%" + enteredText.toLowerCase() + "%");
                        rs = searchStmt.executeQuery();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        populatePopup(rs, enteredText);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the statement closes its result set too, so it must wait until
                        // populatePopup has consumed the rows.
                        if (searchStmt != null) {
                            try {
                                searchStmt.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An open popup already received the new items above, so it is not shown a
                    // second time.
                    if (!entriesPopup.isShowing()) {
                        entriesPopup.show(modalSpotAutoCompleteTextField.this, Side.BOTTOM, 0, 0);
                    }

                }
                else {
                    entriesPopup.hide();
                }
            }
        });

        focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            System.out.println("hiding here focused.");
        });

    }

    /**
     * Populate the entry set with the given search results.  Display is limited to 10 entries, for performance.
     */
    private void populatePopup(ResultSet rs, String searchRequest) throws SQLException {
        List<CustomMenuItem> menuItems = new LinkedList<>();
        int maxEntries = 10;
        int count = Math.min(resultCount, maxEntries);
        int i=0;

        // Rows come in query order and reading stops after maxEntries; for example, 40 matches
        // still give only 10 entries.
        while (rs.next()) {
                String result = rs.getString("keyword");
                String longPath = rs.getString("longPath");
                Integer pkey = rs.getInt("pkey");
                Label entryLabel = new Label();
                VBox newVBox = new VBox();
                // The keyword line highlights the typed text via buildTextFlow, with longPath
                // indented on the line below.
                newVBox.getChildren().add(buildTextFlow(result, searchRequest));
                newVBox.getChildren().add(new Label("   " + longPath));
                entryLabel.setGraphic(newVBox);
                entryLabel.setPrefHeight(25);
                CustomMenuItem item = new CustomMenuItem(entryLabel, true);
                menuItems.add(item);
                // Selecting an entry replaces the text with the row's pkey. Because that changes
                // the text, the listener runs again and searches on those digits; for example,
                // pkey 7 gives '%7%'.
                item.setOnAction(actionEvent -> {
                    String intText = String.valueOf(pkey);
                    setText(intText);
                    // Leaves the caret after the inserted key.
                    positionCaret(intText.length());
                    entriesPopup.hide();
                });
                i += 1;
                if(i >= maxEntries) {
                    break;
                }

            }

        // The finished list replaces the old entries in one step, so no earlier keystroke's items
        // remain.
        entriesPopup.getItems().clear();
        entriesPopup.getItems().addAll(menuItems);

    }

    public void populateJunk() {

        List<CustomMenuItem> menuItems = new LinkedList<>();
        int maxEntries = 10;
        int count = Math.min(resultCount, maxEntries);

        for(int i = 0; i<10; i++) {
            String result = "test";
            String longPath = "test";
            Integer pkey = 1;
            Label entryLabel = new Label();
            VBox newVBox = new VBox();
            newVBox.getChildren().add(new Label("test"));
            newVBox.getChildren().add(new Label("   " + longPath));
            entryLabel.setGraphic(newVBox);
            entryLabel.setPrefHeight(25);
            CustomMenuItem item = new CustomMenuItem(entryLabel, true);
            menuItems.add(item);
            item.setOnAction(actionEvent -> {
                String intText = String.valueOf(pkey);
                setText(intText);
                positionCaret(intText.length());
                entriesPopup.hide();
            });



            i += 1;
            if(i >= maxEntries) {
                break;
            }

        }

        entriesPopup.getItems().clear();
        entriesPopup.getItems().addAll(menuItems);

    }

    /**
     * Show the popup search menu.
     */
    public void showPopup() {
        entriesPopup.show(modalSpotAutoCompleteTextField.this, Side.BOTTOM, 0, 0);
        entriesPopup.hide();
    }

    /**
     * Splits text around the first case-insensitive match of filter and shows the match in bold
     * dark red. For example, "Quartz" with "ar" gives "Qu", "ar", "tz". If filter does not occur
     * in text, the text is shown plain.
     */
    public TextFlow buildTextFlow(String text, String filter) {
        // Lowercasing both sides lets the highlight ignore case, matching the lowercased search
        // pattern.
        int filterIndex = text.toLowerCase().indexOf(filter.toLowerCase());
        if (filterIndex < 0) {
            return new TextFlow(new Text(text));
        }
        Text textBefore = new Text(text.substring(0, filterIndex));
        Text textAfter = new Text(text.substring(filterIndex+filter.length()));
        Text textFilter = new Text(text.substring(filterIndex, filterIndex + filter.length()));
        textFilter.setFill(Color.DARKRED);
        textFilter.setFont(Font.font("Helvetica", FontWeight.BOLD, 13));
        return new TextFlow(textBefore, textFilter, textAfter);
    }

    private int resultSetCount(ResultSet resultSet) throws SQLException {
        try {
            // count the rows by stepping through to the end
            int i = 0;
            while (resultSet.next()) {
                i++;
            }
            return i;
        } catch (Exception e) {
            System.out.println("Error getting row count");
            e.printStackTrace();
            return 0;
        }
    }

}
