// Stand-in for the billing platform's BusinessEntity mapped superclass (code and description): only the members this project uses.
package org.cyberix.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class BusinessEntity extends EnableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")
    protected String code;

    @Column(name = "description")
    protected String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionOrCode() {
        return description != null && !description.isEmpty() ? description : code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + getId() + ", code=" + code + "]";
    }

    /** The code by which the entity is referred to. */
    public String getReferenceCode() {
        return getCode();
    }
}
