/*
 * Three named terminal states: active, lost and decommissioned.
 */
package org.cyberix.model;

public enum TerminalStatusEnum {

    ACTIVE,

    LOST,

    DECOMMISSIONED
}
