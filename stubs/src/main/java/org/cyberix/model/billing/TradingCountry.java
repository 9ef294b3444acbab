// Stand-in for the billing platform's TradingCountry entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "billing_trading_country")
public class TradingCountry extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "country_id")
    private Country country;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getCountryCode() {
        return country == null ? null : country.getCountryCode();
    }

}
