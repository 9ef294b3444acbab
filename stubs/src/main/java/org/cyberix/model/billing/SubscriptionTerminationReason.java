// Stand-in for the billing platform's SubscriptionTerminationReason entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "subscription_termination_reason")
public class SubscriptionTerminationReason extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
