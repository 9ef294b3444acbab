package org.cyberix.enumeration;

/**
 * Offer a terminal is created under; getValue() is stored as the terminal type.
 */
public enum Offer {

    SLM_SERVER("SLM_SERVER"),
    SELF_DECLARATION("SELF_DECLARATION");

    /**
     * Each value equals its constant's name, so name() and getValue() agree.
     */
    private final String value;
    Offer(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
