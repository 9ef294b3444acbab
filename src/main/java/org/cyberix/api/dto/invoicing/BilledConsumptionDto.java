package org.cyberix.api.dto.invoicing;

/**
 * Request of the billed consumption of a subscription over a period; the dates are sent as strings.
 */
public class BilledConsumptionDto {

    private String subscriptionCode;

    /**
     * This class checks no date format, and it does not reject a start date after the end date.
     */
    private String startDate;

    private String endDate;

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
