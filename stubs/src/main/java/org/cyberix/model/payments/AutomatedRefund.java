// Stand-in for the billing platform's AutomatedRefund entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@DiscriminatorValue("AR")
public class AutomatedRefund extends Refund {

    private static final long serialVersionUID = 1L;
}
