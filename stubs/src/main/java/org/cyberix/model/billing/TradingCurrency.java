// Stand-in for the billing platform's TradingCurrency entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

import org.cyberix.model.admin.Currency;

@Entity
@Table(name = "billing_trading_currency")
public class TradingCurrency extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "currency_id")
    private Currency currency;

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getCurrencyCode() {
        return currency == null ? null : currency.getCurrencyCode();
    }

}
