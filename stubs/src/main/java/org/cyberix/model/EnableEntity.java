// Stand-in for the billing platform's EnableEntity mapped superclass (audited entity that can be disabled).
package org.cyberix.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class EnableEntity extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "disabled")
    private boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isActive() {
        return !disabled;
    }

    public void setActive(Boolean active) {
        this.disabled = active == null || !active;
    }
}
