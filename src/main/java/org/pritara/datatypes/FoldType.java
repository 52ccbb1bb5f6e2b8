/*
 * Records the description of one fold as public fields: mostly strings, with wavelength and
 * amplitude as boxed doubles, each paired with a separate unit string. Getters and setters read
 * and write the fields one to one with no validation or conversion, so any combination of values,
 * including null, can be stored.
 */
package org.pritara.datatypes;

public class FoldType {
    public String label;
    /**
     * The only array among these fields; the setter keeps the caller's array, so it can hold
     * several entries or none, and it stays null until set.
     */
    public String[] interLimbAngle;
    /**
     * Stored independently of interLimbAngle; no rule here requires either one to be set when the
     * other is, and the same holds for each ...Other field below.
     */
    public String interLimbAngleOther;
    public String closure;
    public String closureOther;
    public String orientationAxialTrace;
    public String symmetry;
    public String vergence;
    /**
     * Boxed so that null can mean no value, distinct from 0.0; the class never reads
     * wavelengthUnit when storing this, so nothing here checks that a number comes with a unit.
     */
    public Double wavelength;
    public String wavelengthUnit;
    /**
     * Same pattern as wavelength: a nullable number and a separate free string for its unit, so
     * amplitude 2.5 with amplitudeUnit left null is accepted as is.
     */
    public Double amplitude;
    public String amplitudeUnit;
    public String foldStyle;
    public String foldStyleOther;
    public String foldContinuity;
    public String foldContinuityOther;
    public String facing;
    public String facingOther;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
     -----------------------------------------------------------------------------------------------------------------*/
    public String getLabel()   { return this.label; }

    public void setLabel(String label){ this.label = label; }

    public String[] getInterLimbAngle()   { return this.interLimbAngle; }

    public void setInterLimbAngle(String[] interLimbAngle){ this.interLimbAngle = interLimbAngle; }

    public String getInterLimbAngleOther()   { return this.interLimbAngleOther; }

    public void setInterLimbAngleOther(String interLimbAngleOther){ this.interLimbAngleOther = interLimbAngleOther; }

    public String getClosure()   { return this.closure; }

    public void setClosure(String closure){ this.closure = closure; }

    public String getClosureOther()   { return this.closureOther; }

    public void setClosureOther(String closureOther){ this.closureOther = closureOther; }

    public String getOrientationAxialTrace()   { return this.orientationAxialTrace; }

    public void setOrientationAxialTrace(String orientationAxialTrace){ this.orientationAxialTrace = orientationAxialTrace; }

    public String getSymmetry()   { return this.symmetry; }

    public void setSymmetry(String symmetry){ this.symmetry = symmetry; }

    public String getVergence()   { return this.vergence; }

    public void setVergence(String vergence){ this.vergence = vergence; }

    public Double getWavelength()   { return this.wavelength; }

    /**
     * Accepts null, which clears a stored wavelength; a negative value is also stored unchanged.
     */
    public void setWavelength(Double wavelength){ this.wavelength = wavelength; }

    public String getWavelengthUnit()   { return this.wavelengthUnit; }

    public void setWavelengthUnit(String wavelengthUnit){ this.wavelengthUnit = wavelengthUnit; }

    public Double getAmplitude()   { return this.amplitude; }

    public void setAmplitude(Double amplitude){ this.amplitude = amplitude; }

    public String getAmplitudeUnit()   { return this.amplitudeUnit; }

    public void setAmplitudeUnit(String amplitudeUnit){ this.amplitudeUnit = amplitudeUnit; }

    public String getFoldStyle()   { return this.foldStyle; }

    public void setFoldStyle(String foldStyle){ this.foldStyle = foldStyle; }

    public String getFoldStyleOther()   { return this.foldStyleOther; }

    public void setFoldStyleOther(String foldStyleOther){ this.foldStyleOther = foldStyleOther; }

    public String getFoldContinuity()   { return this.foldContinuity; }

    public void setFoldContinuity(String foldContinuity){ this.foldContinuity = foldContinuity; }

    public String getFoldContinuityOther()   { return this.foldContinuityOther; }

    public void setFoldContinuityOther(String foldContinuityOther){ this.foldContinuityOther = foldContinuityOther; }

    public String getFacing()   { return this.facing; }

    public void setFacing(String facing){ this.facing = facing; }

    public String getFacingOther()   { return this.facingOther; }

    public void setFacingOther(String facingOther){ this.facingOther = facingOther; }
}
