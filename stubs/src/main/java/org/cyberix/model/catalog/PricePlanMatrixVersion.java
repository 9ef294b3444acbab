// Stand-in for the billing platform's PricePlanMatrixVersion entity (one dated version of a price plan): only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.AuditableEntity;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "price_plan_matrix_version")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "price_plan_matrix_version_seq") })
public class PricePlanMatrixVersion extends AuditableEntity {

    private static final long serialVersionUID = 1L;
}
