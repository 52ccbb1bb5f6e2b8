package org.pritara.datatypes;

/**
 * One detector of an instrument, as type, make and model. Each is free text and may be empty.
 */
public class InstrumentDetectorType {
    public String detectorType;
    public String detectorMake;
    public String detectorModel;

    /*-----------------------------------------------------------------------------------------------------------------
    SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setDetectorType(String detectorType)  { this.detectorType = detectorType; }

    public void setDetectorMake(String detectorMake)  { this.detectorMake = detectorMake; }

    public void setDetectorModel(String detectorModel)  { this.detectorModel = detectorModel; }
}
