// Stand-in for the billing platform's Title entity (civility of a name): only the members this project uses.
package org.cyberix.model.shared;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "adm_title")
public class Title extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
