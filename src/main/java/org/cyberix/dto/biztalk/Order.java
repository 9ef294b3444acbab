/*
 * Order document exchanged as JSON through Jackson. Each field is bound to a capitalised JSON
 * name, and @JsonPropertyOrder fixes the output order. The header dates and the currency are kept
 * as plain strings, with a list of Partners, one References object and one OrderItems container
 * nested inside. The constructor sets every property except the identifier, which starts as "1".
 * equals, hashCode and toString all cover the same fourteen properties, the identifier included,
 * and pass nested values on to those objects' own methods.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder({ "@id", "BillingDate", "BillingPeriodEndDate", "BillingPeriodStartDate", "BusinessContext", "CreationDate", "Currency", "ExternalReferenceDocument",
        "OrderItems", "Partners", "References", "PriceDate", "RequestedDeliveryDate", "ServiceDate" })
public class Order {

    // Defaults to "1" and is not a constructor parameter, so every constructed order writes
    // "@id":"1" until setId changes it.
    @JsonProperty("@id")
    String id = "1";

    // All header values are Strings, so this class applies no date or currency formatting;
    // whatever text a caller passes is written out unchanged.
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

    @JsonProperty("RequestedDeliveryDate")
    String requestedDeliveryDate;
    
    @JsonProperty("ServiceDate")
    String serviceDate;

    @JsonProperty("BillingPeriodStartDate")
    String billingPeriodStartDate;
    
    @JsonProperty("BillingPeriodEndDate")
    String billingPeriodEndDate;

    // The JSON "Partners" value is a list whose element type is itself named Partners.
    @JsonProperty("Partners")
    List<Partners> partners;

    @JsonProperty("References")
    References references;

    // A single OrderItems object, not a list; any grouping of items happens inside that type.
    @JsonProperty("OrderItems")
    OrderItems orderItems;

    // The constructor stores each argument as given; the partners list is not copied, so later
    // changes to the caller's list show up in this order. Nine of the parameters are Strings in a
    // row, so swapping two of them still compiles and silently puts values under the wrong JSON
    // names.
    public Order(String externalReferenceDocument, String businessContext, String creationDate, String billingDate, String priceDate, String currency,
            String requestedDeliveryDate, String serviceDate, String billingPeriodStartDate, String billingPeriodEndDate, List<Partners> partners,
            References references, OrderItems orderItems) {
        // Calls Object's constructor; nothing else happens before the fields are assigned.
        super();
        this.externalReferenceDocument = externalReferenceDocument;
        this.businessContext = businessContext;
        this.creationDate = creationDate;
        this.billingDate = billingDate;
        this.priceDate = priceDate;
        this.currency = currency;
        this.requestedDeliveryDate = requestedDeliveryDate;
        this.serviceDate = serviceDate;
        this.billingPeriodStartDate = billingPeriodStartDate;
        this.billingPeriodEndDate = billingPeriodEndDate;
        this.partners = partners;
        this.references = references;
        this.orderItems = orderItems;
    }

    public String getId() {
        return id;
    }

    public String getExternalReferenceDocument() {
        return externalReferenceDocument;
    }

    public String getBusinessContext() {
        return businessContext;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getBillingDate() {
        return billingDate;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRequestedDeliveryDate() {
        return requestedDeliveryDate;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public String getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public List<Partners> getPartners() {
        return partners;
    }

    public References getReferences() {
        return references;
    }

    public OrderItems getOrderItems() {
        return orderItems;
    }

    // The setters carry the same @JsonProperty names as the fields, so Jackson binds the
    // capitalised names on input as well as output.
    @JsonProperty("@id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("ExternalReferenceDocument")
    public void setExternalReferenceDocument(String externalReferenceDocument) {
        this.externalReferenceDocument = externalReferenceDocument;
    }

    @JsonProperty("BusinessContext")
    public void setBusinessContext(String businessContext) {
        this.businessContext = businessContext;
    }

    @JsonProperty("CreationDate")
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    @JsonProperty("BillingDate")
    public void setBillingDate(String billingDate) {
        this.billingDate = billingDate;
    }

    @JsonProperty("PriceDate")
    public void setPriceDate(String priceDate) {
        this.priceDate = priceDate;
    }

    @JsonProperty("Currency")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @JsonProperty("RequestedDeliveryDate")
    public void setRequestedDeliveryDate(String requestedDeliveryDate) {
        this.requestedDeliveryDate = requestedDeliveryDate;
    }

    @JsonProperty("ServiceDate")
    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    @JsonProperty("BillingPeriodStartDate")
    public void setBillingPeriodStartDate(String billingPeriodStartDate) {
        this.billingPeriodStartDate = billingPeriodStartDate;
    }

    @JsonProperty("BillingPeriodEndDate")
    public void setBillingPeriodEndDate(String billingPeriodEndDate) {
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    @JsonProperty("Partners")
    public void setPartners(List<Partners> partners) {
        this.partners = partners;
    }

    @JsonProperty("References")
    public void setReferences(References references) {
        this.references = references;
    }

    @JsonProperty("OrderItems")
    public void setOrderItems(OrderItems orderItems) {
        this.orderItems = orderItems;
    }

    // Compares field by field and returns false at the first difference. Two nulls count as equal,
    // and a null against a non-null counts as different.
    @Override
    public boolean equals(Object o) {
        // Identity short-cut: an order always equals itself, whatever its fields hold.
        if (o == this) return true;
        if (!(o instanceof Order)) return false;
        Order other = (Order) o;
        // Calls canEqual on the other object with this one, so a subclass that narrows canEqual
        // refuses the match from both sides and equals stays symmetric.
        if (!other.canEqual(this)) return false;
        Object this$id = getId();
        Object other$id = other.getId();
        // The identifier takes part in equality, so two orders with identical content but
        // different "@id" values are not equal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$externalReferenceDocument = getExternalReferenceDocument();
        Object other$externalReferenceDocument = other.getExternalReferenceDocument();
        if (this$externalReferenceDocument == null ? other$externalReferenceDocument != null : !this$externalReferenceDocument.equals(other$externalReferenceDocument))
            return false;
        Object this$businessContext = getBusinessContext();
        Object other$businessContext = other.getBusinessContext();
        if (this$businessContext == null ? other$businessContext != null : !this$businessContext.equals(other$businessContext)) return false;
        Object this$creationDate = getCreationDate();
        Object other$creationDate = other.getCreationDate();
        if (this$creationDate == null ? other$creationDate != null : !this$creationDate.equals(other$creationDate)) return false;
        Object this$billingDate = getBillingDate();
        Object other$billingDate = other.getBillingDate();
        if (this$billingDate == null ? other$billingDate != null : !this$billingDate.equals(other$billingDate)) return false;
        Object this$priceDate = getPriceDate();
        Object other$priceDate = other.getPriceDate();
        if (this$priceDate == null ? other$priceDate != null : !this$priceDate.equals(other$priceDate)) return false;
        Object this$currency = getCurrency();
        Object other$currency = other.getCurrency();
        if (this$currency == null ? other$currency != null : !this$currency.equals(other$currency)) return false;
        Object this$requestedDeliveryDate = getRequestedDeliveryDate();
        Object other$requestedDeliveryDate = other.getRequestedDeliveryDate();
        if (this$requestedDeliveryDate == null ? other$requestedDeliveryDate != null : !this$requestedDeliveryDate.equals(other$requestedDeliveryDate))
            return false;
        Object this$serviceDate = getServiceDate();
        Object other$serviceDate = other.getServiceDate();
        if (this$serviceDate == null ? other$serviceDate != null : !this$serviceDate.equals(other$serviceDate)) return false;
        Object this$billingPeriodStartDate = getBillingPeriodStartDate();
        Object other$billingPeriodStartDate = other.getBillingPeriodStartDate();
        if (this$billingPeriodStartDate == null ? other$billingPeriodStartDate != null : !this$billingPeriodStartDate.equals(other$billingPeriodStartDate))
            return false;
        Object this$billingPeriodEndDate = getBillingPeriodEndDate();
        Object other$billingPeriodEndDate = other.getBillingPeriodEndDate();
        if (this$billingPeriodEndDate == null ? other$billingPeriodEndDate != null : !this$billingPeriodEndDate.equals(other$billingPeriodEndDate))
            return false;
        Object this$partners = getPartners();
        Object other$partners = other.getPartners();
        // List equality is element-wise and order-sensitive, using Partners.equals, so the same
        // partners in another order make the orders unequal.
        if (this$partners == null ? other$partners != null : !this$partners.equals(other$partners)) return false;
        Object this$references = getReferences();
        Object other$references = other.getReferences();
        // Delegates to References.equals and OrderItems.equals, so equality here is only as deep
        // as those methods compare.
        if (this$references == null ? other$references != null : !this$references.equals(other$references)) return false;
        Object this$orderItems = getOrderItems();
        Object other$orderItems = other.getOrderItems();
        if (this$orderItems == null ? other$orderItems != null : !this$orderItems.equals(other$orderItems)) return false;
        return true;
    }

    // Lets a subclass decline equality with plain Order instances; equals checks it on the other
    // object to keep the relation symmetric.
    protected boolean canEqual(Object other) {
        return other instanceof Order;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $externalReferenceDocument = getExternalReferenceDocument();
        result = result * 59 + ($externalReferenceDocument == null ? 43 : $externalReferenceDocument.hashCode());
        Object $businessContext = getBusinessContext();
        result = result * 59 + ($businessContext == null ? 43 : $businessContext.hashCode());
        Object $creationDate = getCreationDate();
        result = result * 59 + ($creationDate == null ? 43 : $creationDate.hashCode());
        Object $billingDate = getBillingDate();
        result = result * 59 + ($billingDate == null ? 43 : $billingDate.hashCode());
        Object $priceDate = getPriceDate();
        result = result * 59 + ($priceDate == null ? 43 : $priceDate.hashCode());
        Object $currency = getCurrency();
        result = result * 59 + ($currency == null ? 43 : $currency.hashCode());
        Object $requestedDeliveryDate = getRequestedDeliveryDate();
        result = result * 59 + ($requestedDeliveryDate == null ? 43 : $requestedDeliveryDate.hashCode());
        Object $serviceDate = getServiceDate();
        result = result * 59 + ($serviceDate == null ? 43 : $serviceDate.hashCode());
        Object $billingPeriodStartDate = getBillingPeriodStartDate();
        result = result * 59 + ($billingPeriodStartDate == null ? 43 : $billingPeriodStartDate.hashCode());
        Object $billingPeriodEndDate = getBillingPeriodEndDate();
        result = result * 59 + ($billingPeriodEndDate == null ? 43 : $billingPeriodEndDate.hashCode());
        Object $partners = getPartners();
        result = result * 59 + ($partners == null ? 43 : $partners.hashCode());
        Object $references = getReferences();
        result = result * 59 + ($references == null ? 43 : $references.hashCode());
        Object $orderItems = getOrderItems();
        result = result * 59 + ($orderItems == null ? 43 : $orderItems.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString, so lists and nested objects expand
        // inline; this is meant for logs and is not the JSON form.
        return "Order(id=" + getId() + ", externalReferenceDocument=" + getExternalReferenceDocument() + ", businessContext=" + getBusinessContext() + ", creationDate=" + getCreationDate() + ", billingDate=" + getBillingDate() + ", priceDate=" + getPriceDate() + ", currency=" + getCurrency() + ", requestedDeliveryDate=" + getRequestedDeliveryDate() + ", serviceDate=" + getServiceDate() + ", billingPeriodStartDate=" + getBillingPeriodStartDate() + ", billingPeriodEndDate=" + getBillingPeriodEndDate() + ", partners=" + getPartners() + ", references=" + getReferences() + ", orderItems=" + getOrderItems() + ")";
    }

}
