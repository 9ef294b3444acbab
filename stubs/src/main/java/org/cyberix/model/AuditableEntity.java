// Stand-in for the billing platform's AuditableEntity mapped superclass: only the members this project uses.
package org.cyberix.model;

import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AuditableEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private Auditable auditable;

    public Auditable getAuditable() {
        return auditable;
    }

    public void setAuditable(Auditable auditable) {
        this.auditable = auditable;
    }

    public void updateAudit(String user) {
        if (auditable == null) {
            auditable = new Auditable(user);
        } else {
            auditable.updateWith(user);
        }
    }

    public void updateAudit(org.cyberix.security.CyberixUser user) {
        updateAudit(user == null ? null : user.getUserName());
    }
}
