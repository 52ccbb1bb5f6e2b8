/*
 * Describes one sample: identifiers, coordinates, descriptive text fields and the micrographs
 * taken from it, plus an existsOnServer flag and two expansion flags. Values sit in public fields
 * with matching accessors, except micrographs, which is reached through the field or through
 * getMicrograph, a linear lookup by micrograph id. The expansion flags are exposed as getExpanded
 * and getSpotExpanded, so their accessor names drop the "is" prefix that the fields carry.
 */
package org.pritara.datatypes;

public class SampleMetadataType {
	public String id;
	public Boolean existsOnServer;
	public String label;
	public String sampleID;
	/**
	 * Longitude and latitude are separate boxed Doubles, so either may be null while the other is
	 * set, and no range is checked here.
	 */
	public Double longitude;
	public Double latitude;
	public String mainSamplingPurpose;
	public String sampleDescription;
	public String materialType;
	public String inplacenessOfSample;
	public String orientedSample;
	public String sampleSize;
	public String degreeOfWeathering;
	public String sampleNotes;
	public String sampleType;
	public String color;
	public String lithology;
	public String sampleUnit;
	public String otherMaterialType;
	public String sampleOrientationNotes;
	public String otherSamplingPurpose;
	/**
	 * Array searched by getMicrograph. It has no getter or setter, so it is filled through the
	 * field.
	 */
	public MicrographMetadataType[] micrographs;
	public Boolean isExpanded;
	public Boolean isSpotExpanded;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSampleID() {
		return sampleID;
	}
	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public String getMainSamplingPurpose() {
		return mainSamplingPurpose;
	}
	public void setMainSamplingPurpose(String mainSamplingPurpose) {
		this.mainSamplingPurpose = mainSamplingPurpose;
	}
	public String getSampleDescription() {
		return sampleDescription;
	}
	public void setSampleDescription(String sampleDescription) {
		this.sampleDescription = sampleDescription;
	}
	public String getMaterialType() {
		return materialType;
	}
	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}
	public String getInplacenessOfSample() {
		return inplacenessOfSample;
	}
	public void setInplacenessOfSample(String inplacenessOfSample) {
		this.inplacenessOfSample = inplacenessOfSample;
	}
	public String getOrientedSample() {
		return orientedSample;
	}
	public void setOrientedSample(String orientedSample) {
		this.orientedSample = orientedSample;
	}
	public String getSampleSize() {
		return sampleSize;
	}
	public void setSampleSize(String sampleSize) {
		this.sampleSize = sampleSize;
	}
	public String getDegreeOfWeathering() {
		return degreeOfWeathering;
	}
	public void setDegreeOfWeathering(String degreeOfWeathering) {
		this.degreeOfWeathering = degreeOfWeathering;
	}
	public String getSampleNotes() {
		return sampleNotes;
	}
	public void setSampleNotes(String sampleNotes) {
		this.sampleNotes = sampleNotes;
	}
	public String getSampleType() {
		return sampleType;
	}
	public void setSampleType(String sampleType) {
		this.sampleType = sampleType;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getLithology() {
		return lithology;
	}
	public void setLithology(String lithology) {
		this.lithology = lithology;
	}
	public String getSampleUnit() {
		return sampleUnit;
	}
	public void setSampleUnit(String sampleUnit) {
		this.sampleUnit = sampleUnit;
	}
	public String getOtherMaterialType() {
		return otherMaterialType;
	}
	public void setOtherMaterialType(String otherMaterialType) {
		this.otherMaterialType = otherMaterialType;
	}
	public String getSampleOrientationNotes() {
		return sampleOrientationNotes;
	}
	public void setSampleOrientationNotes(String sampleOrientationNotes) {
		this.sampleOrientationNotes = sampleOrientationNotes;
	}
	public String getOtherSamplingPurpose() {
		return otherSamplingPurpose;
	}
	public void setOtherSamplingPurpose(String otherSamplingPurpose) {
		this.otherSamplingPurpose = otherSamplingPurpose;
	}
	
	/**
	 * Scans micrographs from index 0 and returns the first element whose id equals micrographID,
	 * or null if none does. For example, with ids a, b, c, a lookup of b returns the element at
	 * index 1. With duplicate ids the earlier entry wins, and an empty array gives null. A null
	 * array, a null element or an element with a null id throws NullPointerException. A null
	 * micrographID simply matches nothing, because equals(null) returns false.
	 */
	public MicrographMetadataType getMicrograph(String micrographID) {
		for (Integer i = 0; i < micrographs.length; i++) {
		    if (micrographs[i].id.equals(micrographID)) {
		    	return micrographs[i];
		    }
		}
		return null;
	}
	public Boolean getExistsOnServer() {
		return existsOnServer;
	}
	public void setExistsOnServer(Boolean existsOnServer) {
		this.existsOnServer = existsOnServer;
	}
	/**
	 * Reads isExpanded. Under the JavaBeans naming convention, the name getExpanded makes the
	 * property "expanded" rather than "isExpanded".
	 */
	public Boolean getExpanded() {
		return isExpanded;
	}
	public void setExpanded(Boolean expanded) {
		isExpanded = expanded;
	}
	/**
	 * Reads isSpotExpanded under the bean property name "spotExpanded", with the same naming
	 * pattern as getExpanded.
	 */
	public Boolean getSpotExpanded() {
		return isSpotExpanded;
	}
	public void setSpotExpanded(Boolean spotExpanded) {
		isSpotExpanded = spotExpanded;
	}
}
