/*
 * Immutable JSON record of one payment matched against an invoice: the payment's identifiers and
 * status, the matching type and date, the amount and share covered, and rejection details.
 */
package org.cyberix.apiv2.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import java.math.BigDecimal;
import java.util.Date;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableInvoiceMatchedOperation.class)
public interface InvoiceMatchedOperation {

    @JsonProperty("paymentId")
    Long getPaymentId();

    @JsonProperty("matchingAmountId")
    Long getMatchingAmountId();

    @JsonProperty("paymentCode")
    String getPaymentCode();

    @JsonProperty("paymentDescription")
    String getPaymentDescription();

    @JsonProperty("matchingType")
    String getMatchingType();

    @JsonProperty("matchingDate")
    Date getMatchingDate();

    @JsonProperty("paymentDate")
    Date getPaymentDate();

    @JsonProperty("paymentStatus")
    String getPaymentStatus();

    @JsonProperty("paymentMethod")
    String getPaymentMethod();

    @JsonProperty("paymentRef")
    String getPaymentRef();

    /**
     * amount and percentageCovered are BigDecimal, so exact decimal values pass through without
     * binary rounding.
     */
    @JsonProperty("amount")
    BigDecimal getAmount();

    @JsonProperty("percentageCovered")
    BigDecimal getPercentageCovered();

    @JsonProperty("rejectedDescription")
    String getRejectedDescription();

    @JsonProperty("rejectedCode")
    String getRejectedCode();
}
