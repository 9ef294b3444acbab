// Stand-in for the billing platform's ServiceTemplate entity: only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.*;

@Entity
@Table(name = "service_template")
public class ServiceTemplate extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

}
