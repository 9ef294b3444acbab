/*
 * Two housing kinds, each fixed to one label string.
 */
package org.cyberix.model;

enum HousingTypeEnum {
	
	HOUSE("MAISON"),
	APARTMENT("APPARTEMENT");
	
	private final String label;
	
	HousingTypeEnum(String label) {
		this.label = label;
	}

}
