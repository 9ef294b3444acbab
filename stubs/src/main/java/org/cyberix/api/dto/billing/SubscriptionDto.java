// Stand-in for the billing platform's SubscriptionDto: only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.Date;
import org.cyberix.api.dto.CustomFieldsDto;

public class SubscriptionDto extends org.cyberix.api.dto.BusinessEntityDto {

    private static final long serialVersionUID = 1L;

    private String userAccount;
    private String offerTemplate;
    private String billingCycle;
    private String seller;
    private Date subscriptionDate;
    private CustomFieldsDto customFields;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getOfferTemplate() {
        return offerTemplate;
    }

    public void setOfferTemplate(String offerTemplate) {
        this.offerTemplate = offerTemplate;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }
}
