// Stand-in for the billing platform's SubscriptionStatusEnum: only the members this project uses.
package org.cyberix.model.billing;

public enum SubscriptionStatusEnum {
    CREATED, ACTIVE, RESILIATED, CLOSED, CANCELED, SUSPENDED;
}
