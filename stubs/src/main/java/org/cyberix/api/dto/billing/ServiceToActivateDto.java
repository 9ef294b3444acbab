// Stand-in for the billing platform's ServiceToActivateDto (a product to activate on a subscription): only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ServiceToActivateDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private BigDecimal quantity;
    private Date subscriptionDate;
    private Date rateUntilDate;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public Date getRateUntilDate() {
        return rateUntilDate;
    }

    public void setRateUntilDate(Date rateUntilDate) {
        this.rateUntilDate = rateUntilDate;
    }
}
