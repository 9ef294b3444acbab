/*
 * Holds one order as a Jackson-serialised object whose JSON keys come from the @JsonProperty names
 * rather than the field names, with Lombok @Data supplying getters, setters, equals, hashCode and
 * toString. The constructor fills every field except the id, which starts at "1". Partners,
 * references and order items are carried as their own types and written as nested JSON, with
 * partners as an array.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

import lombok.Data;

@JsonPropertyOrder({ "@id", "BillingDate", "BillingPeriodEndDate", "BillingPeriodStartDate", "BusinessContext",
        "CreationDate", "Currency", "OfferType", "ExternalReferenceDocument", "OrderItems", "Partners", "References",
        "PriceDate", "RequestedDeliveryDate", "ServiceDate" })
@Data
public class Order {

    // Takes every field except id, so each Order built here keeps the default id of "1" until
    // setId changes it.
    public Order(String externalReferenceDocument, String businessContext, String creationDate, String billingDate, String priceDate,
            String currency, String offerType, String requestedDeliveryDate, String serviceDate, String billingPeriodStartDate,
            String billingPeriodEndDate, List<Partners> partners, References references, OrderItems orderItems) {
        super();
        this.externalReferenceDocument = externalReferenceDocument;
        this.businessContext = businessContext;
        this.creationDate = creationDate;
        this.billingDate = billingDate;
        this.priceDate = priceDate;
        this.currency = currency;
        this.offerType = offerType;
        this.requestedDeliveryDate = requestedDeliveryDate;
        this.serviceDate = serviceDate;
        this.billingPeriodStartDate = billingPeriodStartDate;
        this.billingPeriodEndDate = billingPeriodEndDate;
        this.partners = partners;
        this.references = references;
        this.orderItems = orderItems;
    }

    // Written under the key "@id"; the initialiser runs before the constructor body, so the value
    // is "1" by default.
    @JsonProperty("@id")
    String id = "1";

    @JsonProperty("ExternalReferenceDocument")
    String externalReferenceDocument;

    @JsonProperty("BusinessContext")
    String businessContext;

    @JsonProperty("CreationDate")
    String creationDate;

    @JsonProperty("BillingDate")
    String billingDate;

    @JsonProperty("PriceDate")
    String priceDate;

    @JsonProperty("Currency")
    String currency;

    @JsonProperty("OfferType")
    String offerType;

    @JsonProperty("RequestedDeliveryDate")
    String requestedDeliveryDate;

    @JsonProperty("ServiceDate")
    String serviceDate;

    @JsonProperty("BillingPeriodStartDate")
    String billingPeriodStartDate;

    @JsonProperty("BillingPeriodEndDate")
    String billingPeriodEndDate;

    @JsonProperty("Partners")
    List<Partners> partners;

    @JsonProperty("References")
    References references;

    @JsonProperty("OrderItems")
    OrderItems orderItems;
}
