// Stand-in for the billing platform's ScriptInstance entity: only the members this project uses.
package org.cyberix.model.scripts;

import javax.persistence.*;

@Entity
@Table(name = "script_instance")
public class ScriptInstance extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
