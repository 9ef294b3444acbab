// Stand-in for the billing platform's UnitOfMeasure entity: only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.*;

@Entity
@Table(name = "unit_of_measure")
public class UnitOfMeasure extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
