// Stand-in for the billing platform's WriteOff account operation: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("W")
public class WriteOff extends AccountOperation {

    private static final long serialVersionUID = 1L;
}
