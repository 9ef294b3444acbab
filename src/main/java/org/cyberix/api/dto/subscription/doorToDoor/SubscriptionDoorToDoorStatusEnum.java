/*
 * Two outcomes, SUCCESS or FAILED, held in the status field of the action status and response
 * objects.
 */
package org.cyberix.api.dto.subscription.doorToDoor;

public enum SubscriptionDoorToDoorStatusEnum {
    SUCCESS,
    FAILED
}
