// Stand-in for the billing platform's TaxClass entity: only the members this project uses.
package org.cyberix.model.tax;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tax_class")
public class TaxClass extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
