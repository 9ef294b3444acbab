/*
 * Enumerates three terminal action kinds, each exposing through getValue a string equal to its
 * constant name.
 */
package org.cyberix.enumeration;

public enum TerminalActionType {

    SELF_RECOMMISSIONING("SELF_RECOMMISSIONING"),
    SELF_DECOMMISSIONING("SELF_DECOMMISSIONING"),
    SELF_CREATION("SELF_CREATION");

    private final String value;
    TerminalActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
