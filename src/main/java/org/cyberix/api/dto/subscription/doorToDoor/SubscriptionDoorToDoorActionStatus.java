/*
 * Carries the outcome of a door-to-door subscription action as a status value and a free-text
 * message, both set together through the constructor and changeable later by setters. Because of
 * field access, JAXB binds the two fields directly rather than going through the getters.
 */
package org.cyberix.api.dto.subscription.doorToDoor;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubscriptionDoorToDoorActionStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private SubscriptionDoorToDoorStatusEnum status;
    private String message;

    public SubscriptionDoorToDoorActionStatus(SubscriptionDoorToDoorStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

    public SubscriptionDoorToDoorStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SubscriptionDoorToDoorStatusEnum status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
