// Stand-in for the billing platform's TaxCategory entity: only the members this project uses.
package org.cyberix.model.tax;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tax_category")
public class TaxCategory extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
