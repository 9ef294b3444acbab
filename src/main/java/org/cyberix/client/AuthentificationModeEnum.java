package org.cyberix.client;

/**
 * The Enum AuthentificationModeEnum.
 * 
 * 
 */
public enum AuthentificationModeEnum {

    /**
     * basic mode with login and password.
     */
    BASIC,
    /**
     * no authentication mode.
     */
    NONE;
}
