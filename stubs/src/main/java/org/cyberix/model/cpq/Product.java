// Stand-in for the billing platform's Product entity: only the members this project uses.
package org.cyberix.model.cpq;

import javax.persistence.*;

@Entity
@Table(name = "product")
public class Product extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
