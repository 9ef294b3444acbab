// Stand-in for the billing platform's AutomatedPayment entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@DiscriminatorValue("AP")
public class AutomatedPayment extends Payment {

    private static final long serialVersionUID = 1L;
}
