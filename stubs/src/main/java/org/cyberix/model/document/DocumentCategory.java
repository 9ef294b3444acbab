// Stand-in for the billing platform's DocumentCategory entity: only the members this project uses.
package org.cyberix.model.document;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "document_category")
public class DocumentCategory extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "relative_path")
    private String relativePath;

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }
}
