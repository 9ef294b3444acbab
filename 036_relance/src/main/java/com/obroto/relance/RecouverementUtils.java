/*
 * Builds the content of dunning letters for a customer account. One part checks two custom fields
 * to decide whether a customer is flagged as precarious. Another part assembles a JSON-like
 * parameter string for an info-mail, drawn from the customer, the billing account or subscription,
 * and the first invoice of an account operation. A third part writes dunning data into a
 * caller-owned DOM tree under a given element, as customer and invoice sub-elements. All XML
 * output goes through createNodeDoc, which drops null or blank values, so optional data simply
 * yields missing elements.
 */
package com.obroto.relance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RecouverementUtils {

    private static final Logger log = LoggerFactory.getLogger(RecouverementUtils.class);

    /**
     * Custom field codes read from the customer account's values; each holds a string parsed with
     * Boolean.valueOf.
     */
    private static final String CF_CA_ELIGIBLE_FSL = "cf_ca_eligible_fsl";

    private static final String CF_CA_ELIGIBLE_CHEQUE_ENERGIE = "cf_ca_eligible_cheque_energie";

    /**
     * @param customerAccount
     * @return true if the customer account is eligible to FSL or to the energy cheque
     */
    public static boolean isClientPrecaire(CustomerAccount customerAccount) {
        // Each flag counts as true only when its most recent value is a string equal to "true",
        // ignoring case; a missing field or any other text counts as false.
        Object object = null;
        object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_FSL);

        boolean customerAccountEligleFsl = object != null ? Boolean.valueOf((String) object) : false;

        object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_CHEQUE_ENERGIE);

        boolean customerAccountChequeEner = object != null ? Boolean.valueOf((String) object) : false;

        return (customerAccountEligleFsl || customerAccountChequeEner);
    }

    /**
     * @param entity
     * @param codeCfValue
     * @return the value of the last CFValue of CFValues list of customer account
     */
    private static Object getLastValueCfValue(CustomerAccount entity, String codeCfValue) {
        // Returns null when the code has no values, which isPrecaire reads as false.
        CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
        Object object = null;

        if (cfValue != null) {
            object = cfValue.getValue();
        }

        return object;
    }

    private static CustomFieldValue getLastCfValue(CustomerAccount entity, String codeCfValue) {
        CustomFieldValue cfValue = null;
        CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

        // Picks the value with the greatest period, so a later period overrides earlier ones for
        // the same code. The list is known to be non-empty here, so orElseThrow cannot fire.
        List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

        if (CollectionUtils.isNotEmpty(values)) {
            cfValue = values.stream()
                .max(Comparator.comparing(CustomFieldValue::getPeriod))
                .orElseThrow(NoSuchElementException::new);
        }

        return cfValue;
    }

    /**
     * @param accountOperation
     * @param customerAccount
     * @return the JSON parameters of the infomail message, with a delay of 15 days
     */
    public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount) {
        // Delegates with 15 as the day count written under "nbre.jours".
        return getInfosMessage(accountOperation, customerAccount, 15);
    }


    /**
     * @param accountOperation
     * @param customerAccount
     * @param nbJours
     * @return the JSON parameters of the infomail message
     */
    public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount,
                                         int nbJours) {
        // The JSON is built by hand as text, so key order follows the append order below. Any
        // exception, including the BusinessException thrown inside, is logged and rethrown wrapped
        // in a new BusinessException.
        StringBuilder jsonParam = new StringBuilder();
        Invoice invoice = null;
        BillingAccount billingAccount = null;
        try {
            Customer customer = customerAccount.getCustomer();
            org.cyberix.model.shared.Name name = customer.getName();
            jsonParam.append("{");
            Subscription subscription = accountOperation.getSubscription();

            // The first billing account is always taken; an empty list makes get(0) throw, which
            // surfaces as the wrapped BusinessException.
            billingAccount = customerAccount.getBillingAccounts().get(0);

            // With no subscription on the operation, the first subscription of the first user
            // account fills NumContrat. The key is written only in that case, and it ends with a
            // comma so the next key can follow directly.
            if (subscription == null && customerAccount.getBillingAccounts().get(0) != null
                && !billingAccount.getUsersAccounts().isEmpty()) {
                UserAccount userAccount = billingAccount.getUsersAccounts().get(0);
                if (userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
                    subscription = userAccount.getSubscriptions().get(0);
                    jsonParam.append("\"NumContrat\":");
                    jsonParam.append("\"" + subscription.getCode() + "\",");
                }
            }

            // The name block also ends with a trailing comma, whether or not CIVILITE was added.
            if (name != null) {
                jsonParam.append("\"PREMON\":");
                jsonParam.append("\"" + name.getFirstName() + "\"");
                jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");
                if (name.getTitle() != null) {
                    jsonParam.append(",\"CIVILITE\":");
                    jsonParam.append("\"" + name.getTitle().getDescription() + "\"");
                }
                jsonParam.append(",");
            }

            if (billingAccount == null && subscription==null) {
                throw new BusinessException("no billing account or subscription found for AO " + accountOperation.getId());
            }

            // Falls back to the subscription's billing account only when the first billing account
            // entry itself is null.
            billingAccount = (billingAccount == null) ? subscription.getUserAccount().getBillingAccount() : billingAccount;
            Address address = billingAccount.getAddress();
            // The address block ends without a comma; a missing country is written as the text
            // "null".
            if (address != null) {
                jsonParam.append("\"Address1\":");
                jsonParam.append("\"" + address.getAddress1() + "\"");

                jsonParam.append(",\"ZipCode\":");
                jsonParam.append("\"" + address.getZipCode() + "\"");

                jsonParam.append(",\"City\":");
                jsonParam.append("\"" + address.getCity() + "\"");

                jsonParam.append(",\"Country\":");
                jsonParam.append("\"" + (address.getCountry() != null ? address.getCountry().getCountryCode() : null) + "\"");
            }

            // Decides whether NumClt needs a leading comma. If only the opening brace has been
            // written, or the last block ended with a comma (contract or name), it is appended as
            // is. After the address block, which ends with a quote, a comma is added first.
            char lastChar = jsonParam.charAt(jsonParam.length() - 1);
            jsonParam.append(lastChar == '{' || lastChar == ',' ? "\"NumClt\":" : ",\"NumClt\":");
            jsonParam.append("\"" + customer.getCode() + "\"");

            // Takes the first invoice of the operation; the invoice fields below are read from it.
            invoice = ((accountOperation.getInvoices() != null) && (accountOperation.getInvoices().size() >= 1))
                ? accountOperation.getInvoices().get(0)
                : invoice;
            jsonParam.append(",\"NumFacture\":");
            jsonParam.append("\"" + invoice.getInvoiceNumber() + "\"");

            jsonParam.append(",\"DateFacture\":");
            jsonParam.append("\"" + dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy") + "\"");

            jsonParam.append(",\"Date\": { \"Echeance\":");
            jsonParam.append("\"" + dateToString(invoice.getDueDate(), "dd/MM/yyyy") + "\" }");

            jsonParam.append(",\"nbre\": { \"jours\": ");
            jsonParam.append("\"").append(nbJours).append("\" }");

            jsonParam.append(",\"MontantFactureTTC\":");
            // French grouping and decimal symbols. For example, an amount of 1234.5 is formatted
            // as "1 234,50", with the locale's grouping space and a decimal comma.
            NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
            DecimalFormat df = (DecimalFormat) nf;
            df.applyPattern("###,##0.00");
            jsonParam.append("\"" + df.format(invoice.getAmountWithTax()) + "\"");

            jsonParam.append(",\"DateCourrier\":");
            // DateCourrier is the current date at the time of the call, not a date taken from the
            // invoice.
            jsonParam.append("\"" + dateToString(new Date(), "dd/MM/yyyy") + "\"");

            jsonParam.append("}");
        } catch (Exception e) {
            log.error("Error on infoMail message Courrier");
            throw new BusinessException("infoMail message Courrier " + e.getMessage(), e);
        }
        return jsonParam.toString();
    }

    public static String dateToString(Date date, String format) {
        // A new SimpleDateFormat is created on every call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
        String dateFormatee = formatDateJour.format(date);
        return dateFormatee;
    }

    /**
     * Appends, in order: the dunning level, today's date, the precarious-client code, the optional
     * letter id, then the customer and invoice sub-elements. Null or blank values are skipped by
     * createNodeDoc rather than written empty.
     */
    public static void addCommonInfo(AccountOperation accountOperation, CustomerAccount customerAccount,
                                     String codeClientPrecaire, Invoice invoice,
                                     List<AccountOperation> arrearsInvoice,
                                     Document doc, Element relanceTag, String niveauRelance, Long idCourrier) {
        createNodeDoc(doc, relanceTag, "niveauRelance", niveauRelance);
        createNodeDoc(doc, relanceTag, "relanceDate", dateToString(new Date(), "dd/MM/yyyy"));
        createNodeDoc(doc, relanceTag, "codeClientPrecaire", codeClientPrecaire);

        if (idCourrier != null) {
            createNodeDoc(doc, relanceTag, "idCourrier", idCourrier.toString());
        }

        // customer
        addCustomer(doc, relanceTag, customerAccount.getCustomer());
        // invoice
        addInvoice(doc, relanceTag, accountOperation, invoice, arrearsInvoice);
    }

    private static void addInvoice(Document doc, Element relanceTag, AccountOperation accountOperation, Invoice invoice,
                                   List<AccountOperation> arrearsInvoice) {
        Element invoiceTag = doc.createElement("invoice");

        createNodeDoc(doc, invoiceTag, "invoiceDate", dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy"));
        createNodeDoc(doc, invoiceTag, "invoiceNum", invoice.getInvoiceNumber());
        createNodeDoc(doc, invoiceTag, "invoiceRef", invoice.getExternalRef());
        // The amount is the operation's unmatched amount, not the invoice total. String.format
        // uses the default locale, so the decimal separator follows the JVM setting rather than
        // the French locale used for the JSON.
        createNodeDoc(doc, invoiceTag, "amount", String.format("%.2f", accountOperation.getUnMatchingAmount()));
        createNodeDoc(doc, invoiceTag, "duDate", dateToString(invoice.getDueDate(), "dd/MM/yyyy"));

        // Arrears data is written only for a non-empty list. Because the list is non-empty, the
        // reduce always yields a total. For example, amounts 10.5 and 20 produce "30.50" in a
        // locale with a dot separator.
        if (arrearsInvoice != null && !arrearsInvoice.isEmpty()) {
            Element arrearsInvoiceTag = doc.createElement("arrearsInvoice");
            createNodeDoc(doc, arrearsInvoiceTag, "hasArrearsInvoice", "true");
            // total amount of the arrears invoices
            arrearsInvoice.stream()
                .map(ao -> ao.getAmount())
                .reduce(BigDecimal::add)
                .ifPresent(total -> {
                    createNodeDoc(doc, arrearsInvoiceTag, "amountArrearsInvoice", String.format("%.2f", total));
                });

            invoiceTag.appendChild(arrearsInvoiceTag);
        }

        relanceTag.appendChild(invoiceTag);
    }

    private static void addCustomer(Document doc, Element relanceTag, Customer customer) {
        Element customerTag = doc.createElement("customer");
        // The customer code appears twice: as the "code" attribute and as the numCustomer child.
        customerTag.setAttribute("code", customer.getCode());

        createNodeDoc(doc, customerTag, "numCustomer", customer.getCode());

        // name
        addName(doc, customerTag, customer.getName());

        // contact information
        addContactInfo(doc, customerTag, customer.getContactInformation());
        // Address
        addAdress(doc, customerTag, customer.getAddress());

        relanceTag.appendChild(customerTag);
    }

    /**
     * The name element is appended even when the name is null, so the customer always has a name
     * child, possibly empty.
     */
    private static void addName(Document doc, Element elementRootTag, Name name) {
        Element nameTag = doc.createElement("name");
        if (name != null) {
            // The title uses the description, then the code, then " ". A single space is blank, so
            // createNodeDoc omits the title element in that last case.
            createNodeDoc(doc, nameTag, "title", name.getTitle() != null ? name.getTitle().getDescription() != null
                ? name.getTitle().getDescription() : name.getTitle().getCode() : " ");
            createNodeDoc(doc, nameTag, "firstName", name.getFirstName());
            createNodeDoc(doc, nameTag, "lastName", name.getLastName());
            // An empty-string fallback is also blank, so the fullName element is left out when
            // there is no full name.
            createNodeDoc(doc, nameTag, "fullName", name.getFullName() != null ? name.getFullName() : "");
        }
        elementRootTag.appendChild(nameTag);
    }

    private static void addContactInfo(Document doc, Element elementRootTag, ContactInformation contactInformation) {
        // As with the name, the contactInformation element is always appended. Fields that are
        // null fall back to " ", and those children are omitted.
        Element contactInformationTag = doc.createElement("contactInformation");
        if (contactInformation != null) {
            createNodeDoc(doc, contactInformationTag, "email",
                contactInformation.getEmail() != null ? contactInformation.getEmail() : " ");
            createNodeDoc(doc, contactInformationTag, "mobile",
                contactInformation.getMobile() != null ? contactInformation.getMobile() : " ");
            createNodeDoc(doc, contactInformationTag, "phone",
                contactInformation.getPhone() != null ? contactInformation.getPhone() : " ");
        }
        elementRootTag.appendChild(contactInformationTag);
    }

    /**
     * Also public, so callers can write an address under any element, not only under customer.
     */
    public static void addAdress(Document doc, Element elementRootTag, Address address) {
        Element addressTag = doc.createElement("address");
        String zipCodeCity = "";
        if (address != null) {
            createNodeDoc(doc, addressTag, "address1", address.getAddress1() != null ? address.getAddress1() : " ");
            createNodeDoc(doc, addressTag, "address2", address.getAddress2() != null ? address.getAddress2() : "");
            createNodeDoc(doc, addressTag, "address3", address.getAddress3() != null ? address.getAddress3() : "");
            // zipCodeCity is reused: first it holds the zip code alone, then the zip code and city
            // joined by a space. For example, "75001" and "Paris" give "75001 Paris". When both
            // are null, the result is two spaces, which is blank, so the element is skipped.
            zipCodeCity = address.getZipCode() != null ? address.getZipCode() : "";
            createNodeDoc(doc, addressTag, "zipCode", zipCodeCity);
            createNodeDoc(doc, addressTag, "city", address.getCity() != null ? address.getCity() : " ");
            zipCodeCity = zipCodeCity + " " + (address.getCity() != null ? address.getCity() : " ");
            createNodeDoc(doc, addressTag, "zipCodeCity", zipCodeCity);
            // The country element is written only when a country object exists, and only if its
            // code is not blank.
            if (address.getCountry() != null) {
                createNodeDoc(doc, addressTag, "country",
                    address.getCountry().getCountryCode() != null ? address.getCountry().getCountryCode() : " ");
            }
        }
        elementRootTag.appendChild(addressTag);
    }

    /**
     * Appends a text element to the given element, unless the value is null or blank.
     */
    private static void createNodeDoc(Document doc, Element elementRootTag, String nodeTag, String valueNode) {
        // isBlank treats whitespace-only strings as blank, so the " " fallbacks used by callers
        // never create elements. The value is added as a text node, so the DOM handles XML
        // escaping when the document is serialized.
        if (valueNode != null && !valueNode.isBlank()) {
            Element elementDoc = doc.createElement(nodeTag);
            Text textElementDoc = doc.createTextNode(valueNode);
            elementDoc.appendChild(textElementDoc);
            elementRootTag.appendChild(elementDoc);
        }
    }
}
