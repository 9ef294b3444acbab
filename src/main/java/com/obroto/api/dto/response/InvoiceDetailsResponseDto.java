/*
 * Describes one invoice for the JSON response: customer and contract identifiers, the billing
 * parties, dates, invoice-level amounts and consumption, and its billing lines as
 * InvoiceLineResponseDto objects. Each field's @JsonProperty gives its JSON key, and Jackson ties
 * that key to the getter and setter of the same property. The two dates are stored as
 * LocalDateTime, but their getters return formatted strings, so the JSON shows text while the
 * setters still take LocalDateTime. Only the invoice date also has an ignored accessor that
 * returns the raw value.
 */
package com.obroto.api.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class InvoiceDetailsResponseDto {
    // Dates are exposed as strings in this pattern by their getters
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Keys are taken verbatim from these annotations, so a key like Puissance_Souscrite keeps its
     * capitals and underscore in the output.
     */
    @JsonProperty("raison_sociale")
    private String legalName;

    @JsonProperty("SIREN")
    private String siren;

    @JsonProperty("SIRET")
    private String siret;

    @JsonProperty("TVA_Client")
    private String customerTVAValue;

    @JsonProperty("numero_client")
    private String customerNumber;

    @JsonProperty("numero_contrat")
    private String contractNumber;

    @JsonProperty("numero_facture")
    private String invoiceNumber;

    /**
     * The date is kept as LocalDateTime for Java use, and its JSON value comes from
     * getInvoiceDate, which turns it into a string.
     */
    @JsonProperty("date_facture")
    private LocalDateTime invoiceDate;

    @JsonProperty("date_echeance")
    private LocalDateTime dueDate;

    @JsonProperty("pdl")
    private String deliveryPoint;

    @JsonProperty("societe_facturee")
    private String billedCompany;

    @JsonProperty("societe_facturante")
    private String billingCompany;

    @JsonProperty("FTA")
    private String fta;

    @JsonProperty("segment")
    private String segment;

    @JsonProperty("Puissance_Souscrite")
    private String subscribedPower;

    @JsonProperty("numero_commande")
    private String orderNumber;

    @JsonProperty("numero_customer_account")
    private String customerAccountNumber;

    @JsonProperty("numero_billing_account")
    private String billingAccountNumber;

    @JsonProperty("numero_user_account")
    private String userAccountNumber;

    @JsonProperty("statut")
    private String status;

    @JsonProperty("methode_paiement_ao")
    private String paymentMethod;

    /**
     * Invoice-level amounts are boxed Double, so an unknown amount stays null instead of 0, unlike
     * the primitive totals in the metadata object and the BigDecimal amounts on each line.
     */
    @JsonProperty("montant_ht_facture")
    private Double totalAmountExcludeTax;

    @JsonProperty("montant_tva_facture")
    private Double tvaAmount;

    @JsonProperty("montant_ttc_facture")
    private Double totalAmountIncludeTax;

    /**
     * The quantity is paired with its unit in consumptionUnity, and neither value is derived from
     * the invoice lines here.
     */
    @JsonProperty("Quantite_conso")
    private Double consumptionQuantity;

    @JsonProperty("unite_conso")
    private String consumptionUnity;

    /**
     * The list starts empty, so an invoice with no lines is written as an empty array rather than
     * null, unless setInvoiceLines is given null.
     */
    @JsonProperty("lignes_facturation")
    private List<InvoiceLineResponseDto> invoiceLines = new ArrayList<>();

    public String getLegalName() {
        return legalName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public String getSiren() {
        return siren;
    }

    public void setSiren(String siren) {
        this.siren = siren;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCustomerTVAValue() {
        return customerTVAValue;
    }

    public void setCustomerTVAValue(String customerTVAValue) {
        this.customerTVAValue = customerTVAValue;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Returns null when no date is set. Otherwise the pattern keeps 24-hour time and drops
     * fractions of a second, so a time of 15:04:05.9 shows as 15:04:05 after the date part.
     */
    public String getInvoiceDate() {
        return invoiceDate != null ? invoiceDate.format(formatter) : null;
    }

    @JsonIgnore
    public LocalDateTime getInvoiceDateLocalDateTime() {
        return invoiceDate;
    }

    /**
     * Accepts a LocalDateTime even though the getter returns a String, so reading and writing this
     * property use different types.
     */
    public void setInvoiceDate(LocalDateTime invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * Formats the same way as getInvoiceDate, but the due date has no raw accessor, so callers
     * only ever see it as a string.
     */
    public String getDueDate() {
        return dueDate != null ? dueDate.format(formatter) : null;
    }

    public void setDueDate(LocalDateTime dueDate) {
        this.dueDate = dueDate;
    }

    public String getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(String deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

    public String getBilledCompany() {
        return billedCompany;
    }

    public void setBilledCompany(String billedCompany) {
        this.billedCompany = billedCompany;
    }

    public String getBillingCompany() {
        return billingCompany;
    }

    public void setBillingCompany(String billingCompany) {
        this.billingCompany = billingCompany;
    }

    public String getFta() {
        return fta;
    }

    public void setFta(String fta) {
        this.fta = fta;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getSubscribedPower() {
        return subscribedPower;
    }

    public void setSubscribedPower(String subscribedPower) {
        this.subscribedPower = subscribedPower;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCustomerAccountNumber() {
        return customerAccountNumber;
    }

    public void setCustomerAccountNumber(String customerAccountNumber) {
        this.customerAccountNumber = customerAccountNumber;
    }

    public String getBillingAccountNumber() {
        return billingAccountNumber;
    }

    public void setBillingAccountNumber(String billingAccountNumber) {
        this.billingAccountNumber = billingAccountNumber;
    }

    public String getUserAccountNumber() {
        return userAccountNumber;
    }

    public void setUserAccountNumber(String userAccountNumber) {
        this.userAccountNumber = userAccountNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Double getTotalAmountExcludeTax() {
        return totalAmountExcludeTax;
    }

    public void setTotalAmountExcludeTax(Double totalAmountExcludeTax) {
        this.totalAmountExcludeTax = totalAmountExcludeTax;
    }

    public Double getTvaAmount() {
        return tvaAmount;
    }

    public void setTvaAmount(Double tvaAmount) {
        this.tvaAmount = tvaAmount;
    }

    public Double getTotalAmountIncludeTax() {
        return totalAmountIncludeTax;
    }

    public void setTotalAmountIncludeTax(Double totalAmountIncludeTax) {
        this.totalAmountIncludeTax = totalAmountIncludeTax;
    }

    public Double getConsumptionQuantity() {
        return consumptionQuantity;
    }

    public void setConsumptionQuantity(Double consumptionQuantity) {
        this.consumptionQuantity = consumptionQuantity;
    }

    /**
     * Returns the stored list itself, so lines the caller adds to it become part of this invoice.
     */
    public List<InvoiceLineResponseDto> getInvoiceLines() {
        return invoiceLines;
    }

    /**
     * Replaces the list reference rather than copying the entries into the existing list.
     */
    public void setInvoiceLines(List<InvoiceLineResponseDto> invoiceLines) {
        this.invoiceLines = invoiceLines;
    }

    public String getConsumptionUnity() {
        return consumptionUnity;
    }

    public void setConsumptionUnity(String consumptionUnity) {
        this.consumptionUnity = consumptionUnity;
    }
}
