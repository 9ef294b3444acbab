// Stand-in for the billing platform's CustomerCategory entity: only the members this project uses.
package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "customer_category")
public class CustomerCategory extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
