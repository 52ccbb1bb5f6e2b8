/*
 * Holds one pseudotachylyte description as a flat record of public fields, each paired with a
 * plain getter and setter, so a value can be read or written either way and both reach the same
 * field. The fields come in feature groups: a Boolean presence flag, such as hasCrystallites,
 * followed by that feature's text, size and unit fields. Nothing ties a flag to its details, so
 * details can be stored while the flag is false or null, and readers decide how to treat that. No
 * method computes or checks anything, and a new object starts with every field null.
 */
package org.pritara.datatypes;

/**
 * Flags and measures are boxed Boolean and Double rather than primitives, so each has a third
 * state, null, that differs from false or zero. Unboxing one of them into a boolean or double
 * while it is still null throws NullPointerException.
 */
public class PseudotachylyteType {
	public String label;
	/**
	 * Presence flag for the matrix groundmass group; the color and composition fields after it are
	 * kept whatever this flag holds.
	 */
	public Boolean hasMatrixGroundmass;
	public String matrixGroundmassColor;
	/**
	 * Paired with the details string on the next field. The Boolean and the free text are set
	 * separately, so a true flag with null details is a possible state.
	 */
	public Boolean matrixGroundmassConstraintsOnComposition;
	public String matrixGroundmassConstraintsOnCompositionDetails;
	public Boolean hasCrystallites;
	public String crystallitesMineralogy;
	/**
	 * Shape names are held as an array, and a null array is a different state from an empty one.
	 * otherShape stores free text beside it, and nothing links the two.
	 */
	public String[] crystallitesShapes;
	public String otherShape;
	/**
	 * Lower end of the crystallite size range. Its unit sits in the next field, and the upper end
	 * keeps its own unit, so a range such as 5 to 20 can carry two different unit strings and is
	 * only comparable once both units are known.
	 */
	public Double crystallitesLowerSize;
	public String crystallitesLowerSizeUnit;
	public Double crystallitesUpperSize;
	public String crystallitesUpperSizeUnit;
	/**
	 * Zoning is a flag with a separate free-text details field, following the same pattern as the
	 * composition constraints above.
	 */
	public Boolean crystallitesZoning;
	public String crystallitesZoningDetails;
	public String crystallitesDistribution;
	/**
	 * The survivor clast group stores text only: mineralogy, margin description and distribution,
	 * with no size fields.
	 */
	public Boolean hasSurvivorClasts;
	public String survivorClastsMineralogy;
	public String survivorClastsMarginDescription;
	public String survivorClastsDistribution;
	/**
	 * The sulphide/oxide group repeats the crystallite layout: mineralogy, a lower and upper size
	 * each with its own unit, then distribution.
	 */
	public Boolean hasSulphideOxide;
	public String sulphideOxideMineralogy;
	public Double sulphideOxideLowerSize;
	public String sulphideOxideLowerSizeUnit;
	public Double sulphideOxideUpperSize;
	public String sulphideOxideUpperSizeUnit;
	public String sulphideOxideDistribution;
	/**
	 * Fabric is described by one flag and a single free-text description.
	 */
	public Boolean hasFabric;
	public String fabricDescription;
	/**
	 * Injection features hold two separate measures, aperture and length, each with its own unit
	 * string, rather than a lower and upper bound of one range.
	 */
	public Boolean hasInjectionFeatures;
	public Double injectionFeaturesAperture;
	public String injectionFeaturesApertureUnit;
	public Double injectionFeaturesLength;
	public String injectionFeaturesLengthUnit;
	/**
	 * Chilled margins follow the flag-plus-description pattern.
	 */
	public Boolean hasChilledMargins;
	public String chilledMarginsDescription;
	/**
	 * This group mirrors the sulphide/oxide layout. The accessor names use the same spelling as
	 * the fields, so renaming a field alone leaves the getters and setters under the old spelling.
	 */
	public Boolean hasVesciclesAmygdules;
	public String vesciclesAmygdulesMineralogy;
	public Double vesciclesAmygdulesLowerSize;
	public String vesciclesAmygdulesLowerSizeUnit;
	public Double vesciclesAmygdulesUpperSize;
	public String vesciclesAmygdulesUpperSizeUnit;
	public String vesciclesAmygdulesDistribution;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	/**
	 * Returns the flag as stored, which stays null until a setter or a direct field write assigns
	 * it.
	 */
	public Boolean getHasMatrixGroundmass() {
		return hasMatrixGroundmass;
	}
	public void setHasMatrixGroundmass(Boolean hasMatrixGroundmass) {
		this.hasMatrixGroundmass = hasMatrixGroundmass;
	}
	
	public String getMatrixGroundmassColor() {
		return matrixGroundmassColor;
	}
	public void setMatrixGroundmassColor(String matrixGroundmassColor) {
		this.matrixGroundmassColor = matrixGroundmassColor;
	}
	
	public Boolean getMatrixGroundmassConstraintsOnComposition() {
		return matrixGroundmassConstraintsOnComposition;
	}
	public void setMatrixGroundmassConstraintsOnComposition(Boolean matrixGroundmassConstraintsOnComposition) {
		this.matrixGroundmassConstraintsOnComposition = matrixGroundmassConstraintsOnComposition;
	}
	
	public String getMatrixGroundmassConstraintsOnCompositionDetails() {
		return matrixGroundmassConstraintsOnCompositionDetails;
	}
	public void setMatrixGroundmassConstraintsOnCompositionDetails(
			String matrixGroundmassConstraintsOnCompositionDetails) {
		this.matrixGroundmassConstraintsOnCompositionDetails = matrixGroundmassConstraintsOnCompositionDetails;
	}
	
	public Boolean getHasCrystallites() {
		return hasCrystallites;
	}
	public void setHasCrystallites(Boolean hasCrystallites) {
		this.hasCrystallites = hasCrystallites;
	}
	
	public String getCrystallitesMineralogy() {
		return crystallitesMineralogy;
	}
	public void setCrystallitesMineralogy(String crystallitesMineralogy) {
		this.crystallitesMineralogy = crystallitesMineralogy;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so element changes made through the result show
	 * up in this object.
	 */
	public String[] getCrystallitesShapes() {
		return crystallitesShapes;
	}
	/**
	 * Keeps the caller's array reference, so later edits the caller makes to that array change
	 * this object's shapes as well.
	 */
	public void setCrystallitesShapes(String[] crystallitesShapes) {
		this.crystallitesShapes = crystallitesShapes;
	}
	
	public String getOtherShape() {
		return otherShape;
	}
	public void setOtherShape(String otherShape) {
		this.otherShape = otherShape;
	}
	/**
	 * Returns null when no lower size was set; assigning the result to a double at that point
	 * throws NullPointerException.
	 */
	public Double getCrystallitesLowerSize() {
		return crystallitesLowerSize;
	}
	public void setCrystallitesLowerSize(Double crystallitesLowerSize) {
		this.crystallitesLowerSize = crystallitesLowerSize;
	}
	
	public String getCrystallitesLowerSizeUnit() {
		return crystallitesLowerSizeUnit;
	}
	public void setCrystallitesLowerSizeUnit(String crystallitesLowerSizeUnit) {
		this.crystallitesLowerSizeUnit = crystallitesLowerSizeUnit;
	}
	
	public Double getCrystallitesUpperSize() {
		return crystallitesUpperSize;
	}
	public void setCrystallitesUpperSize(Double crystallitesUpperSize) {
		this.crystallitesUpperSize = crystallitesUpperSize;
	}
	
	public String getCrystallitesUpperSizeUnit() {
		return crystallitesUpperSizeUnit;
	}
	public void setCrystallitesUpperSizeUnit(String crystallitesUpperSizeUnit) {
		this.crystallitesUpperSizeUnit = crystallitesUpperSizeUnit;
	}
	
	/**
	 * Returns the zoning flag as stored, so null is possible here alongside true and false.
	 */
	public Boolean getCrystallitesZoning() {
		return crystallitesZoning;
	}
	public void setCrystallitesZoning(Boolean crystallitesZoning) {
		this.crystallitesZoning = crystallitesZoning;
	}
	
	public String getCrystallitesZoningDetails() {
		return crystallitesZoningDetails;
	}
	public void setCrystallitesZoningDetails(String crystallitesZoningDetails) {
		this.crystallitesZoningDetails = crystallitesZoningDetails;
	}
	
	public String getCrystallitesDistribution() {
		return crystallitesDistribution;
	}
	public void setCrystallitesDistribution(String crystallitesDistribution) {
		this.crystallitesDistribution = crystallitesDistribution;
	}
	
	public Boolean getHasSurvivorClasts() {
		return hasSurvivorClasts;
	}
	public void setHasSurvivorClasts(Boolean hasSurvivorClasts) {
		this.hasSurvivorClasts = hasSurvivorClasts;
	}
	
	public String getSurvivorClastsMineralogy() {
		return survivorClastsMineralogy;
	}
	public void setSurvivorClastsMineralogy(String survivorClastsMineralogy) {
		this.survivorClastsMineralogy = survivorClastsMineralogy;
	}
	
	public String getSurvivorClastsMarginDescription() {
		return survivorClastsMarginDescription;
	}
	public void setSurvivorClastsMarginDescription(String survivorClastsMarginDescription) {
		this.survivorClastsMarginDescription = survivorClastsMarginDescription;
	}
	
	public String getSurvivorClastsDistribution() {
		return survivorClastsDistribution;
	}
	public void setSurvivorClastsDistribution(String survivorClastsDistribution) {
		this.survivorClastsDistribution = survivorClastsDistribution;
	}
	
	public Boolean getHasSulphideOxide() {
		return hasSulphideOxide;
	}
	public void setHasSulphideOxide(Boolean hasSulphideOxide) {
		this.hasSulphideOxide = hasSulphideOxide;
	}
	
	public String getSulphideOxideMineralogy() {
		return sulphideOxideMineralogy;
	}
	public void setSulphideOxideMineralogy(String sulphideOxideMineralogy) {
		this.sulphideOxideMineralogy = sulphideOxideMineralogy;
	}
	
	public Double getSulphideOxideLowerSize() {
		return sulphideOxideLowerSize;
	}
	public void setSulphideOxideLowerSize(Double sulphideOxideLowerSize) {
		this.sulphideOxideLowerSize = sulphideOxideLowerSize;
	}
	
	public String getSulphideOxideLowerSizeUnit() {
		return sulphideOxideLowerSizeUnit;
	}
	public void setSulphideOxideLowerSizeUnit(String sulphideOxideLowerSizeUnit) {
		this.sulphideOxideLowerSizeUnit = sulphideOxideLowerSizeUnit;
	}
	
	public Double getSulphideOxideUpperSize() {
		return sulphideOxideUpperSize;
	}
	public void setSulphideOxideUpperSize(Double sulphideOxideUpperSize) {
		this.sulphideOxideUpperSize = sulphideOxideUpperSize;
	}
	
	public String getSulphideOxideUpperSizeUnit() {
		return sulphideOxideUpperSizeUnit;
	}
	public void setSulphideOxideUpperSizeUnit(String sulphideOxideUpperSizeUnit) {
		this.sulphideOxideUpperSizeUnit = sulphideOxideUpperSizeUnit;
	}
	
	public String getSulphideOxideDistribution() {
		return sulphideOxideDistribution;
	}
	public void setSulphideOxideDistribution(String sulphideOxideDistribution) {
		this.sulphideOxideDistribution = sulphideOxideDistribution;
	}
	
	public Boolean getHasFabric() {
		return hasFabric;
	}
	public void setHasFabric(Boolean hasFabric) {
		this.hasFabric = hasFabric;
	}
	
	public String getFabricDescription() {
		return fabricDescription;
	}
	public void setFabricDescription(String fabricDescription) {
		this.fabricDescription = fabricDescription;
	}
	
	public Boolean getHasInjectionFeatures() {
		return hasInjectionFeatures;
	}
	public void setHasInjectionFeatures(Boolean hasInjectionFeatures) {
		this.hasInjectionFeatures = hasInjectionFeatures;
	}
	
	public Double getInjectionFeaturesAperture() {
		return injectionFeaturesAperture;
	}
	public void setInjectionFeaturesAperture(Double injectionFeaturesAperture) {
		this.injectionFeaturesAperture = injectionFeaturesAperture;
	}
	
	public String getInjectionFeaturesApertureUnit() {
		return injectionFeaturesApertureUnit;
	}
	public void setInjectionFeaturesApertureUnit(String injectionFeaturesApertureUnit) {
		this.injectionFeaturesApertureUnit = injectionFeaturesApertureUnit;
	}
	
	public Double getInjectionFeaturesLength() {
		return injectionFeaturesLength;
	}
	public void setInjectionFeaturesLength(Double injectionFeaturesLength) {
		this.injectionFeaturesLength = injectionFeaturesLength;
	}
	
	public String getInjectionFeaturesLengthUnit() {
		return injectionFeaturesLengthUnit;
	}
	public void setInjectionFeaturesLengthUnit(String injectionFeaturesLengthUnit) {
		this.injectionFeaturesLengthUnit = injectionFeaturesLengthUnit;
	}
	
	public Boolean getHasChilledMargins() {
		return hasChilledMargins;
	}
	public void setHasChilledMargins(Boolean hasChilledMargins) {
		this.hasChilledMargins = hasChilledMargins;
	}
	
	public String getChilledMarginsDescription() {
		return chilledMarginsDescription;
	}
	public void setChilledMarginsDescription(String chilledMarginsDescription) {
		this.chilledMarginsDescription = chilledMarginsDescription;
	}
	
	/**
	 * Returns the presence flag for the group declared last in the field list.
	 */
	public Boolean getHasVesciclesAmygdules() {
		return hasVesciclesAmygdules;
	}
	public void setHasVesciclesAmygdules(Boolean hasVesciclesAmygdules) {
		this.hasVesciclesAmygdules = hasVesciclesAmygdules;
	}
	
	public String getVesciclesAmygdulesMineralogy() {
		return vesciclesAmygdulesMineralogy;
	}
	public void setVesciclesAmygdulesMineralogy(String vesciclesAmygdulesMineralogy) {
		this.vesciclesAmygdulesMineralogy = vesciclesAmygdulesMineralogy;
	}
	
	public Double getVesciclesAmygdulesLowerSize() {
		return vesciclesAmygdulesLowerSize;
	}
	public void setVesciclesAmygdulesLowerSize(Double vesciclesAmygdulesLowerSize) {
		this.vesciclesAmygdulesLowerSize = vesciclesAmygdulesLowerSize;
	}
	
	public String getVesciclesAmygdulesLowerSizeUnit() {
		return vesciclesAmygdulesLowerSizeUnit;
	}
	public void setVesciclesAmygdulesLowerSizeUnit(String vesciclesAmygdulesLowerSizeUnit) {
		this.vesciclesAmygdulesLowerSizeUnit = vesciclesAmygdulesLowerSizeUnit;
	}
	
	public Double getVesciclesAmygdulesUpperSize() {
		return vesciclesAmygdulesUpperSize;
	}
	public void setVesciclesAmygdulesUpperSize(Double vesciclesAmygdulesUpperSize) {
		this.vesciclesAmygdulesUpperSize = vesciclesAmygdulesUpperSize;
	}
	
	public String getVesciclesAmygdulesUpperSizeUnit() {
		return vesciclesAmygdulesUpperSizeUnit;
	}
	public void setVesciclesAmygdulesUpperSizeUnit(String vesciclesAmygdulesUpperSizeUnit) {
		this.vesciclesAmygdulesUpperSizeUnit = vesciclesAmygdulesUpperSizeUnit;
	}
	
	public String getVesciclesAmygdulesDistribution() {
		return vesciclesAmygdulesDistribution;
	}
	/**
	 * Assigns without any check, so an empty string and null are each kept exactly as given.
	 */
	public void setVesciclesAmygdulesDistribution(String vesciclesAmygdulesDistribution) {
		this.vesciclesAmygdulesDistribution = vesciclesAmygdulesDistribution;
	}
	
	
}
