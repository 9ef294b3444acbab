// Stand-in for the billing platform's request DTO terminating services of a subscription: only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TerminateSubscriptionServicesRequestDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subscriptionCode;
    private String terminationReason;
    private Date terminationDate;
    private List<Long> serviceIds = new ArrayList<>();

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getTerminationReason() {
        return terminationReason;
    }

    public void setTerminationReason(String terminationReason) {
        this.terminationReason = terminationReason;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public void setTerminationDate(Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    public List<Long> getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(List<Long> serviceIds) {
        this.serviceIds = serviceIds;
    }
}
