/*
 * Three outcome states for simulated billing: success, failure or blocked.
 */
package org.cyberix.api.dto.simulation;

public enum SimulatedBillingStatusEnum {
    SUCCESS,
    FAILED,
    BLOCKED
}
