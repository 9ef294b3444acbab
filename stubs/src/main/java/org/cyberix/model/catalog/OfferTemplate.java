// Stand-in for the billing platform's OfferTemplate entity: only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "cat_offer_template")
public class OfferTemplate extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
