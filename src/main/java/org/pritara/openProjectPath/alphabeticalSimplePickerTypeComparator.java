/*
 * Orders SimplePickerType items by name ignoring case, so "apple" sorts before "Banana".
 */
package org.pritara.openProjectPath;

import java.util.Comparator;

import org.pritara.datatypes.SimplePickerType;

class alphabeticalSimplePickerTypeComparator implements Comparator<SimplePickerType> {
	
	@Override
	public int compare(SimplePickerType o1, SimplePickerType o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	}

}
