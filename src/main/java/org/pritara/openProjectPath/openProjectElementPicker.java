/*
 * Shows a periodic table of clickable element cells in its own window and reports the chosen
 * element symbol back to an openProjectInstrumentAndImageInfo controller. setupInterface adds nine
 * fixed-height rows, then one cell per element through addElement, placing each at a given column
 * and row with a group colour. Clicking a cell calls doPickElement, which passes the symbol to
 * receiveElement and closes the window. Clear passes an empty string the same way, and Cancel
 * closes without calling back. The callback controller must be set through its setter before any
 * cell or the Clear button is used.
 */
package org.pritara.openProjectPath;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**********************************************************************************************************************
 * Element Picker
 *********************************************************************************************************************/
public class openProjectElementPicker {

    // Document element variables:
    //

    public openProjectInstrumentAndImageInfo openProjectInstrumentAndImageInfo = null;
    /**
     * Shared grey style swapped onto whichever cell the mouse is over; the exit handler in
     * addElement restores that cell's own style, which differs only in background colour.
     */
    String hoverLayout = "-fx-border-color: darkgrey;\n" +
            "-fx-border-insets: 0;\n" +
            "-fx-border-width: 1;\n" +
            "-fx-border-radius: 5px;\n" +
            "-fx-border-style: solid;\n" +
            "-fx-background-color: #DDDDDD;\n" +
            "-fx-background-radius: 5px\n" +
            "";

    /**
     * Starts with whatever the FXML defines; setupInterface appends rows and cells to it.
     */
    @FXML
    private GridPane elementsGridPane;

    @FXML
    private Button cancelButton;

    @FXML
    private Button clearElementButton;


    /**********************************************************************************************************************
     * Initialization Methods
     * This methods are called to set up the interface for a file
     *********************************************************************************************************************/

    public void setupInterface() {

        // Nine 35-pixel rows match the fixed 35-pixel cells: rows 0 to 6 hold the main table, and
        // rows 7 and 8 hold the two separate series. Each call appends another nine rows and a
        // full set of cells, so one call per loaded view gives a single table.
        for (int i = 0; i < 9; i++) {
            RowConstraints row = new RowConstraints(35);
            elementsGridPane.getRowConstraints().add(row);
        }

        // Row 1
        addElement("1", "H", 0, 0, "#ffffc8");
        // Columns run from 0 to 17, so He sits at the far right and the columns between the two
        // first-row cells stay empty.
        addElement("2", "He", 17, 0, "#ffe2c0");

        // Row 2:
        addElement("3", "Li", 0, 1, "#ffcac7");
        addElement("4", "Be", 1, 1, "#d1d3ff");
        // Columns 2 to 11 stay empty in this row and the next; the first cells in those columns
        // appear in row index 3.
        addElement("5", "B", 12, 1, "#dfeec0");
        addElement("6", "C", 13, 1, "#ffffc8");
        addElement("7", "N", 14, 1, "#ffffc8");
        addElement("8", "O", 15, 1, "#ffffc8");
        addElement("9", "F", 16, 1, "#ffffc8");
        addElement("10", "Ne", 17, 1, "#ffe2c0");

        // Row 3:
        addElement("11", "Na", 0, 2, "#ffcac7");
        addElement("12", "Mg", 1, 2, "#d1d3ff");
        addElement("13", "Al", 12, 2, "#ccffc5");
        addElement("14", "Si", 13, 2, "#dfeec0");
        addElement("15", "P", 14, 2, "#ffffc8");
        addElement("16", "S", 15, 2, "#ffffc8");
        addElement("17", "Cl", 16, 2, "#ffffc8");
        addElement("18", "Ar", 17, 2, "#ffe2c0");

        // Row 4:
        addElement("19", "K", 0, 3, "#ffcac7");
        addElement("20", "Ca", 1, 3, "#d1d3ff");
        addElement("21", "Sc", 2, 3, "#c0dcff");
        addElement("22", "Ti", 3, 3, "#c0dcff");
        addElement("23", "V", 4, 3, "#c0dcff");
        addElement("24", "Cr", 5, 3, "#c0dcff");
        addElement("25", "Mn", 6, 3, "#c0dcff");
        addElement("26", "Fe", 7, 3, "#c0dcff");
        addElement("27", "Co", 8, 3, "#c0dcff");
        addElement("28", "Ni", 9, 3, "#c0dcff");
        addElement("29", "Cu", 10, 3, "#c0dcff");
        addElement("30", "Zn", 11, 3, "#c0dcff");
        addElement("31", "Ga", 12, 3, "#ccffc5");
        addElement("32", "Ge", 13, 3, "#dfeec0");
        addElement("33", "As", 14, 3, "#dfeec0");
        addElement("34", "Se", 15, 3, "#ffffc8");
        addElement("35", "Br", 16, 3, "#ffffc8");
        addElement("36", "Kr", 17, 3, "#ffe2c0");

        // Row 5:
        addElement("37", "Rb", 0, 4, "#ffcac7");
        addElement("38", "Sr", 1, 4, "#d1d3ff");
        addElement("39", "Y", 2, 4, "#c0dcff");
        addElement("40", "Zr", 3, 4, "#c0dcff");
        addElement("41", "Nb", 4, 4, "#c0dcff");
        addElement("42", "Mo", 5, 4, "#c0dcff");
        addElement("43", "Tc", 6, 4, "#c0dcff");
        addElement("44", "Ru", 7, 4, "#c0dcff");
        addElement("45", "Rh", 8, 4, "#c0dcff");
        addElement("46", "Pd", 9, 4, "#c0dcff");
        addElement("47", "Ag", 10, 4, "#c0dcff");
        addElement("48", "Cd", 11, 4, "#c0dcff");
        addElement("49", "In", 12, 4, "#ccffc5");
        addElement("50", "Sn", 13, 4, "#ccffc5");
        addElement("51", "Sb", 14, 4, "#dfeec0");
        addElement("52", "Te", 15, 4, "#dfeec0");
        addElement("53", "I", 16, 4, "#ffffc8");
        addElement("54", "Xe", 17, 4, "#ffe2c0");

        // Row 6:
        addElement("55", "Cs", 0, 5, "#ffcac7");
        addElement("56", "Ba", 1, 5, "#d1d3ff");
        // Column 2 is skipped here and in the next row, where the numbering jumps from 56 to 72
        // and from 88 to 104. Elements 57 to 71 and 89 to 103 are placed in rows 7 and 8, starting
        // at column 3.
        addElement("72", "Hf", 3, 5, "#c0dcff");
        addElement("73", "Ta", 4, 5, "#c0dcff");
        addElement("74", "W", 5, 5, "#c0dcff");
        addElement("75", "Re", 6, 5, "#c0dcff");
        addElement("76", "Os", 7, 5, "#c0dcff");
        addElement("77", "Ir", 8, 5, "#c0dcff");
        addElement("78", "Pt", 9, 5, "#c0dcff");
        addElement("79", "Au", 10, 5, "#c0dcff");
        addElement("80", "Hg", 11, 5, "#c0dcff");
        addElement("81", "Tl", 12, 5, "#ccffc5");
        addElement("82", "Pb", 13, 5, "#ccffc5");
        addElement("83", "Bi", 14, 5, "#ccffc5");
        addElement("84", "Po", 15, 5, "#dfeec0");
        addElement("85", "At", 16, 5, "#ffffc8");
        addElement("86", "Rn", 17, 5, "#ffe2c0");

        // Row 7:
        addElement("87", "Fr", 0, 6, "#ffcac7");
        addElement("88", "Ra", 1, 6, "#d1d3ff");
        addElement("104", "Rf", 3, 6, "#c0dcff");
        addElement("105", "Db", 4, 6, "#c0dcff");
        addElement("106", "Sg", 5, 6, "#c0dcff");
        addElement("107", "Bh", 6, 6, "#c0dcff");
        addElement("108", "Hs", 7, 6, "#c0dcff");
        addElement("109", "Mt", 8, 6, "#c0dcff");
        addElement("110", "Ds", 9, 6, "#c0dcff");
        addElement("111", "Rg", 10, 6, "#c0dcff");
        addElement("112", "Cn", 11, 6, "#c0dcff");
        addElement("113", "Nh", 12, 6, "#ccffc5");
        addElement("114", "Fl", 13, 6, "#ccffc5");
        addElement("115", "Mc", 14, 6, "#ccffc5");
        addElement("116", "Lv", 15, 6, "#ccffc5");
        addElement("117", "Ts", 16, 6, "#ffffc8");
        addElement("118", "Og", 17, 6, "#ffe2c0");

        // Row 8:
        addElement("57", "La", 3, 7, "#caffff");
        addElement("58", "Ce", 4, 7, "#caffff");
        addElement("59", "Pr", 5, 7, "#caffff");
        addElement("60", "Nd", 6, 7, "#caffff");
        addElement("61", "Pm", 7, 7, "#caffff");
        addElement("62", "Sm", 8, 7, "#caffff");
        addElement("63", "Eu", 9, 7, "#caffff");
        addElement("64", "Gd", 10, 7, "#caffff");
        addElement("65", "Tb", 11, 7, "#caffff");
        addElement("66", "Dy", 12, 7, "#caffff");
        addElement("67", "Ho", 13, 7, "#caffff");
        addElement("68", "Er", 14, 7, "#caffff");
        addElement("69", "Tm", 15, 7, "#caffff");
        addElement("70", "Yb", 16, 7, "#caffff");
        addElement("71", "Lu", 17, 7, "#caffff");

        // Row 9:
        addElement("89", "Ac", 3, 8, "#c9ffeb");
        addElement("90", "Th", 4, 8, "#c9ffeb");
        addElement("91", "Pa", 5, 8, "#c9ffeb");
        addElement("92", "U", 6, 8, "#c9ffeb");
        addElement("93", "Np", 7, 8, "#c9ffeb");
        addElement("94", "Pu", 8, 8, "#c9ffeb");
        addElement("95", "Am", 9, 8, "#c9ffeb");
        addElement("96", "Cm", 10, 8, "#c9ffeb");
        addElement("97", "Bk", 11, 8, "#c9ffeb");
        addElement("98", "Cf", 12, 8, "#c9ffeb");
        addElement("99", "Es", 13, 8, "#c9ffeb");
        addElement("100", "Fm", 14, 8, "#c9ffeb");
        addElement("101", "Md", 15, 8, "#c9ffeb");
        addElement("102", "No", 16, 8, "#c9ffeb");
        addElement("103", "Lr", 17, 8, "#c9ffeb");

    }

//    #ffcac7 Alkali Metals
//    #dfeec0 Metaloids
//    #d1d3ff Alkaline earth Metals
//    #c0dcff Transition Metals
//    #caffff Lanthanide
//    #c9ffeb Actinide
//    #ccffc5 Post-transition Metals
//    #ffffc8 Non-metals

    void addElement(String elementNumber, String elementName, Integer columnIndex, Integer rowIndex, String bgcolor) {

        // Built on each call from bgcolor and captured by the exit handler below, so each cell
        // returns to its own colour after a hover. For bgcolor #ffcac7 the background line reads
        // -fx-background-color: #ffcac7;.
        String elementLayout = "-fx-border-color: darkgrey;\n" +
                "-fx-border-insets: 0;\n" +
                "-fx-border-width: 1;\n" +
                "-fx-border-radius: 5px;\n" +
                "-fx-border-style: solid;\n" +
                "-fx-background-color: " + bgcolor + ";\n" +
                "-fx-background-radius: 5px\n" +
                "";

        VBox elementVBox = new VBox();
        elementVBox.setAlignment(Pos.CENTER);

        // The bold symbol sits above the smaller number label because the VBox stacks its children
        // from top to bottom.
        Label elementNameLabel = new Label(elementName);
        elementNameLabel.setFont(Font.font ("Verdana", 12));
        elementNameLabel.setStyle("-fx-font-weight: bold");
        elementVBox.getChildren().add(elementNameLabel);

        Label elementNumberLabel = new Label(elementNumber);
        elementNumberLabel.setFont(Font.font ("System", 10));
        elementVBox.getChildren().add(elementNumberLabel);

        elementVBox.setStyle(elementLayout);

        elementVBox.setOnMouseEntered(e -> elementVBox.setStyle(hoverLayout));
        elementVBox.setOnMouseExited(e -> elementVBox.setStyle(elementLayout));
        // A click hands back the symbol text, such as "Fe", not the atomic number.
        elementVBox.setOnMouseClicked(e-> doPickElement(elementName));

        // Equal min and max fix every cell at 35 by 35, matching the 35-pixel row height set in
        // setupInterface.
        elementVBox.setMinHeight(35);
        elementVBox.setMaxHeight(35);
        elementVBox.setMinWidth(35);
        elementVBox.setMaxWidth(35);

        // Each cell spans exactly one column and one row at the given indexes.
        elementsGridPane.add(elementVBox, columnIndex, rowIndex, 1, 1);
    }
    /**
     * openProjectInstrumentAndImageInfo must be set before this runs; cancelButton is used only to
     * reach this window's stage.
     */
    public void doPickElement(String elementName) {
        openProjectInstrumentAndImageInfo.receiveElement(elementName);
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    /**********************************************************************************************************************
     * Button Handlers
     * These methods are called when a button is pressed
     *********************************************************************************************************************/

    /**
     * Handle Cancel button
     */
    @FXML
    void doCancel(ActionEvent event) {
        // Closes without calling receiveElement, so the callback controller is not told anything.
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doClearElement(ActionEvent event) {
        // Sends an empty string through the same callback that a pick uses, then closes the
        // window.
        openProjectInstrumentAndImageInfo.receiveElement("");
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }



    /**
     * Returns the callback controller given to the setter, or null if none has been set.
     */
    public openProjectInstrumentAndImageInfo getOpenProjectInstrumentAndImageInfo() {
        return openProjectInstrumentAndImageInfo;
    }

    public void setOpenProjectInstrumentAndImageInfo(openProjectInstrumentAndImageInfo openProjectInstrumentAndImageInfo) {
        this.openProjectInstrumentAndImageInfo = openProjectInstrumentAndImageInfo;
    }
}
