package org.pritara.datatypes;

/**
 * A file attached to a micrograph or spot. fileName is the name of the copy kept in the project's
 * associatedFiles folder, and originalPath is where it was copied from. fileType is one of the
 * picker ids (Image, Spreadsheet, PDF, Script, Other); for Other the typed name goes in otherType.
 */
public class AssociatedFileType {
    public String fileName;
    public String originalPath;
    public String fileType;
    public String otherType;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setFileName(String fileName)  { this.fileName = fileName; }

    public void setOriginalPath(String originalPath)  { this.originalPath = originalPath; }

    public void setFileType(String fileType)  { this.fileType = fileType; }

    public void setOtherType(String otherType)  { this.otherType = otherType; }

    public void setNotes(String notes)  { this.notes = notes; }
}
