// Stand-in for the billing platform's PricePlanMatrix entity: only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;

@Entity
@Table(name = "price_plan_matrix")
public class PricePlanMatrix extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
