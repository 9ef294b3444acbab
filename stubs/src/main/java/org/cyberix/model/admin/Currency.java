// Stand-in for the billing platform's Currency entity: only the members this project uses.
package org.cyberix.model.admin;

import javax.persistence.*;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "adm_currency")
public class Currency extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "currency_code", length = 3)
    private String currencyCode;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
