// Stand-in for the billing platform's AccountEntity (table account_entity, account kind in account_type): only the members this project uses.
package org.cyberix.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name = "account_entity")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "account_type")
public class AccountEntity extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "email", length = 255)
    private String email;

    @javax.persistence.Embedded
    private org.cyberix.model.shared.Name name;

    @Column(name = "registration_no")
    private String registrationNo;

    @Column(name = "vat_no")
    private String vatNo;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
