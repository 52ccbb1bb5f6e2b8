package org.pritara.datatypes;

/**
 * The instrument a micrograph was taken with, and the settings used. Which fields apply depends on
 * instrumentType and dataType; the rest stay null. Numeric settings are boxed Doubles that stay
 * null when nothing was entered. Times are in seconds, and the unit of each other setting is the
 * one the settings page shows beside it.
 */
public class InstrumentType {
    public String instrumentType;
    /**
     * The typed name when instrumentType is "Other". It starts as "" rather than null, because the
     * settings page's Back button reads it with equals.
     */
    public String otherInstrumentType = "";
    public String dataType;
    public String instrumentBrand;
    public String instrumentModel;
    public String university;
    public String laboratory;
    public String dataCollectionSoftware;
    public String dataCollectionSoftwareVersion;
    public String postProcessingSoftware;
    public String postProcessingSoftwareVersion;
    public String filamentType;
    public InstrumentDetectorType[] instrumentDetectors;
    public String instrumentNotes;

    // settings
    public Double accelerationVoltage;
    public Double beamCurrent;
    public Double spotSize;
    public Double aperture;
    public Double cameraLength;
    public String cameraBinning;
    public Double analysisDwellTime;
    public Double dwellTime;
    public Double workingDistance;
    /**
     * Boxed, so null means the question was not answered.
     */
    public Boolean instrumentPurged;
    public String instrumentPurgedGasType;
    public Boolean environmentPurged;
    public String environmentPurgedGasType;
    public Double scanTime;
    public Double resolution;
    public Double spectralResolution;
    public String wavenumberRange;
    public String averaging;
    public String backgroundComposition;
    public String backgroundCorrectionFrequencyAndNotes;
    public Double excitationWavelength;
    public Double laserPower;
    public Double diffractionGrating;
    public Double integrationTime;
    public Double objective;
    public String calibration;
    public String notesOnPostProcessing;
    public String atomicMode;
    public Double cantileverStiffness;
    public Double tipDiameter;
    public Double operatingFrequency;
    public String scanDimensions;
    public String scanArea;
    public Double spatialResolution;
    public Double temperatureOfRoom;
    public Double relativeHumidity;
    public Double sampleTemperature;
    public Double stepSize;
    public Double backgroundDwellTime;
    public InstrumentWDSStandardsType[] standards;
    public String backgroundCorrectionTechnique;
    public Double deadTime;
    public String calibrationStandardNotes;
    public String notesOnCrystalStructuresUsed;
    /**
     * "Color CL" or "Panchromatic (greyscale)". For colour CL, rgbCheck holds the channels used,
     * in R, G, B order, such as "RB".
     */
    public String color;
    public String rgbCheck;
    /**
     * Kept as text, unlike the other numeric settings.
     */
    public String energyLoss;

    /*-----------------------------------------------------------------------------------------------------------------
    SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setInstrumentType(String instrumentType)  { this.instrumentType = instrumentType; }

    public void setOtherInstrumentType(String otherInstrumentType)  { this.otherInstrumentType = otherInstrumentType; }

    public void setDataType(String dataType)  { this.dataType = dataType; }

    public void setInstrumentBrand(String instrumentBrand)  { this.instrumentBrand = instrumentBrand; }

    public void setInstrumentModel(String instrumentModel)  { this.instrumentModel = instrumentModel; }

    public void setUniversity(String university)  { this.university = university; }

    public void setLaboratory(String laboratory)  { this.laboratory = laboratory; }

    public void setDataCollectionSoftware(String dataCollectionSoftware)  { this.dataCollectionSoftware = dataCollectionSoftware; }

    public void setDataCollectionSoftwareVersion(String dataCollectionSoftwareVersion)  { this.dataCollectionSoftwareVersion = dataCollectionSoftwareVersion; }

    public void setPostProcessingSoftware(String postProcessingSoftware)  { this.postProcessingSoftware = postProcessingSoftware; }

    public void setPostProcessingSoftwareVersion(String postProcessingSoftwareVersion)  { this.postProcessingSoftwareVersion = postProcessingSoftwareVersion; }

    public void setFilamentType(String filamentType)  { this.filamentType = filamentType; }

    public void setInstrumentDetectors(InstrumentDetectorType[] instrumentDetectors)  { this.instrumentDetectors = instrumentDetectors; }

    public void setInstrumentNotes(String instrumentNotes)  { this.instrumentNotes = instrumentNotes; }

    public void setStandards(InstrumentWDSStandardsType[] standards)  { this.standards = standards; }
}
