// Stand-in for the billing platform's FileType entity (file types by extension code): only the members this project uses.
package org.cyberix.model.admin;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "file_type")
public class FileType extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
