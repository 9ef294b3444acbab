// Stand-in for the billing platform's Payment entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@DiscriminatorValue("P")
public class Payment extends AccountOperation {

    private static final long serialVersionUID = 1L;
}
