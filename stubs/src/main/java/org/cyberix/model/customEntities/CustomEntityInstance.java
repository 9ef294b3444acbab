// Stand-in for the billing platform's CustomEntityInstance entity: only the members this project uses.
package org.cyberix.model.customEntities;

import javax.persistence.*;

@Entity
@Table(name = "cust_cei")
public class CustomEntityInstance extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "cet_code")
    private String cetCode;

    public String getCetCode() {
        return cetCode;
    }

    public void setCetCode(String cetCode) {
        this.cetCode = cetCode;
    }
}
