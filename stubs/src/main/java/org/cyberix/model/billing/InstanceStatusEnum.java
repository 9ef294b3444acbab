// Stand-in for the billing platform's InstanceStatusEnum enum: only the members this project uses.
package org.cyberix.model.billing;

public enum InstanceStatusEnum {
    INACTIVE, ACTIVE, TERMINATED, CANCELED, SUSPENDED, CLOSED, PENDING;
}
