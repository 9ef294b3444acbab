// Stand-in for the billing platform's Attribute entity: only the members this project uses.
package org.cyberix.model.cpq;

import javax.persistence.*;

@Entity
@Table(name = "cpq_attribute")
public class Attribute extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
