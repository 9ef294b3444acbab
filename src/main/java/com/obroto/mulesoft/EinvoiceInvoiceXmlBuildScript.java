/*
 * Loads the invoice and checks, in a fixed order, the four values the XML cannot do without. If
 * one is missing, the first such value is reported in an error map and the method returns;
 * otherwise it builds a flat DOM tree with one child element per non-null value and serialises it
 * to a string. Missing data is never thrown, so the calling job can record the error status, but a
 * failure while building or serialising the XML is thrown as a BusinessException.
 */
package com.obroto.mulesoft;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.script.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the e-invoice XML of the invoice whose id is the "record" of the context, as
 * AbsractEinvoiceTemplateJobScript calls it: the XML goes under INVOICE_XML_DATA; an invoice that
 * cannot be sent (no number, no seller, no amount) puts CREATE_XML_ERROR with its status
 * ERR_EINV_001 and messages instead.
 */
public class EinvoiceInvoiceXmlBuildScript extends Script {

    private static final String ERR_EINV_001 = "ERR_EINV_001";

    private final InvoiceService invoiceService = (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // The record must already be a BigInteger; EinvoiceInvoiceJobScript converts an id given
        // as text before this runs.
        long invoiceId = ((BigInteger) context.get(AbsractEinvoiceTemplateJobScript.E_INVOICE_RECORD_VARIABLE_NAME)).longValue();
        Invoice invoice = invoiceService.findById(invoiceId);
        // The chained checks stop at the first gap, so only one value is named: an invoice with a
        // number but neither seller nor amount reports "seller".
        String missing = invoice == null ? "invoice" : invoice.getInvoiceNumber() == null ? "invoiceNumber"
                : invoice.getSeller() == null ? "seller" : invoice.getAmountWithTax() == null ? "amountWithTax" : null;
        if (missing != null) {
            Map<String, String> error = new HashMap<>();
            error.put(AbsractEinvoiceTemplateJobScript.CREATE_XML_ERROR_STATUS, ERR_EINV_001);
            // The report message starts with the invoice id and the stored message does not, e.g.
            // id 12 gives "12 : ERR_EINV_001 - donnée manquante seller".
            error.put(AbsractEinvoiceTemplateJobScript.CREATE_XML_ERROR_REPORT_MESSAGE, invoiceId + " : ERR_EINV_001 - donnée manquante " + missing);
            error.put(AbsractEinvoiceTemplateJobScript.CREATE_XML_ERROR_DB_MESSAGE, "ERR_EINV_001 - donnée manquante " + missing);
            context.put(AbsractEinvoiceTemplateJobScript.CREATE_XML_ERROR, error);
            // Returning here leaves INVOICE_XML_DATA unset, so the caller sees only
            // CREATE_XML_ERROR.
            return;
        }
        try {
            // Dates are written as yyyy-MM-dd in the JVM's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("Invoice");
            document.appendChild(root);
            add(document, root, "InvoiceNumber", invoice.getInvoiceNumber());
            // Optional values go through add, so a null date simply leaves its element out.
            add(document, root, "InvoiceDate", invoice.getInvoiceDate() != null ? dateFormat.format(invoice.getInvoiceDate()) : null);
            add(document, root, "DueDate", invoice.getDueDate() != null ? dateFormat.format(invoice.getDueDate()) : null);
            // The seller cannot be null here; the check above already returned when it was.
            add(document, root, "Seller", invoice.getSeller().getCode());
            add(document, root, "Buyer", invoice.getBillingAccount() != null ? invoice.getBillingAccount().getCode() : null);
            // Amounts are rounded to two decimals through amount().
            add(document, root, "AmountWithoutTax", amount(invoice.getAmountWithoutTax()));
            add(document, root, "AmountTax", amount(invoice.getAmountTax()));
            add(document, root, "AmountWithTax", amount(invoice.getAmountWithTax()));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The default transformer adds no indentation; UTF-8 is declared in the XML header,
            // while the StringWriter keeps characters rather than bytes.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(xml));
            context.put(AbsractEinvoiceTemplateJobScript.INVOICE_XML_DATA, xml.toString());
        } catch (Exception e) {
            // Parser configuration and transformer failures are both wrapped with the invoice id.
            throw new BusinessException("Error building e-invoice XML of invoice " + invoiceId + " : " + e.getMessage(), e);
        }
    }

    /**
     * Rounds half up to two decimals in plain notation: 12.345 gives "12.35", 10 gives "10.00",
     * and null stays null so the element is skipped.
     */
    private String amount(BigDecimal amount) {
        return amount != null ? amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() : null;
    }

    /**
     * A null text adds nothing, but an empty text still produces an empty element.
     */
    private void add(Document document, Element parent, String name, String text) {
        if (text != null) {
            Element element = document.createElement(name);
            element.setTextContent(text);
            parent.appendChild(element);
        }
    }
}
