/*
 * Lists the labels an AO status can take; each constant's value string equals its own name.
 */
package org.cyberix.model.rfp;

public enum AoStatusEnum {

	OK ("OK"),
	KO ("KO"),
	TO_TREAT ("TO_TREAT"),
	TREATED ("TREATED"),
	OK_PROJ ("OK_PROJ");
	
    private final String value;
    
    private AoStatusEnum(String value) {
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
