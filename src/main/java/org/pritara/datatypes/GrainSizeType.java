package org.pritara.datatypes;

/**
 * One grain size entry. The statistics are boxed so a value that was not entered stays null;
 * sizeUnit ("um", "mm" or "cm") applies to all of them.
 */
public class GrainSizeType {
    public String[] phases;
    public Double mean;
    public Double median;
    public Double mode;
    public Double standardDeviation;
    public String sizeUnit;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setPhases(String[] phases)  { this.phases = phases; }

    public void setMean(Double mean)  { this.mean = mean; }

    public void setMedian(Double median)  { this.median = median; }

    public void setMode(Double mode)  { this.mode = mode; }

    public void setStandardDeviation(Double standardDeviation)  { this.standardDeviation = standardDeviation; }

    public void setSizeUnit(String sizeUnit)  { this.sizeUnit = sizeUnit; }
}
