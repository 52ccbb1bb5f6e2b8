/*
 * Holds one tag's settings: id, name, type and subtype with free-text "other" fields, line and
 * fill colors, transparency, size and notes. An object is built either empty, with every field
 * null, or through the full constructor, which takes all twelve values in field order. Accessors
 * exist for ten fields. Transparency and tagSize have none and are read and written only through
 * their public fields.
 */
package org.pritara.datatypes;

public class TagType {
	public String id;
	public String name;
	public String tagType;
	public String tagSubtype;
	public String otherConcept;
	public String otherDocumentation;
	public String otherTagType;
	public String lineColor;
	public String fillColor;
	public Double transparency;
	public Double tagSize;
	public String notes;
	
	/**
	 * Leaves every field null; values are filled in afterward through setters or direct field
	 * writes.
	 */
	public TagType() {
		
	}
	
	/**
	 * Assigns each argument to the field of the same name. Many neighbouring parameters are
	 * Strings, so swapping two of them, such as lineColor and fillColor, still compiles and stores
	 * each value in the other's field.
	 */
	public TagType(String id, String name, String tagType, String tagSubtype, String otherConcept,
			String otherDocumentation, String otherTagType, String lineColor, String fillColor, Double transparency,
			Double tagSize, String notes) {
		super();
		this.id = id;
		this.name = name;
		this.tagType = tagType;
		this.tagSubtype = tagSubtype;
		this.otherConcept = otherConcept;
		this.otherDocumentation = otherDocumentation;
		this.otherTagType = otherTagType;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.transparency = transparency;
		this.tagSize = tagSize;
		this.notes = notes;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTagSubtype() {
		return tagSubtype;
	}

	public void setTagSubtype(String tagSubtype) {
		this.tagSubtype = tagSubtype;
	}

	public String getOtherConcept() {
		return otherConcept;
	}

	public void setOtherConcept(String otherConcept) {
		this.otherConcept = otherConcept;
	}

	public String getOtherDocumentation() {
		return otherDocumentation;
	}

	public void setOtherDocumentation(String otherDocumentation) {
		this.otherDocumentation = otherDocumentation;
	}

	public String getOtherTagType() {
		return otherTagType;
	}

	public void setOtherTagType(String otherTagType) {
		this.otherTagType = otherTagType;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	

	
}
