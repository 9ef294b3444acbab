// Stand-in for the billing platform's CustomEntityTemplate (definition of a custom table): only the members this project uses.
package org.cyberix.model.customEntities;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "custom_entity_template")
public class CustomEntityTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    /** Name of the database table holding the records of a custom table of that code. */
    public static String getDbTablename(String code) {
        return code == null ? null : code.toLowerCase();
    }

    @Transient
    public String getDbTablename() {
        return getDbTablename(getCode());
    }
}
