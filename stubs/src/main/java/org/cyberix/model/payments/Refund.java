// Stand-in for the billing platform's Refund entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@DiscriminatorValue("R")
public class Refund extends AccountOperation {

    private static final long serialVersionUID = 1L;
}
