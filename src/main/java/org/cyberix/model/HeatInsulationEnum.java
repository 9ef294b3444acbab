/*
 * Three insulation levels, top to low, each fixed to one label string.
 */
package org.cyberix.model;

enum HeatInsulationEnum {
	
    TOP     ("MEILLEUR" ),
    AVERAGE ("DANS_LA_MOYENNE" ),
    LOW     ("MOINS_BONNE" );
    
	private final String label;
	
	HeatInsulationEnum(String label) {
		this.label = label;
	}

}
