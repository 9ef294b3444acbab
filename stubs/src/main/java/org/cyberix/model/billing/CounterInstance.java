// Stand-in for the billing platform's CounterInstance entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "counter_instance")
public class CounterInstance extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
