package com.obroto.mulesoft;

import java.math.BigInteger;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.billing.Invoice;

/**
 * E-invoice sending of invoices: the record is the id of a billing invoice; its XML is built by
 * EinvoiceInvoiceXmlBuildScript, written under the folder "xmlBaseDirectory" of the context
 * (parameter einvoice.xml.dir, default "einvoice") and/or posted to Mulesoft as "mode_envoi" says.
 * The e-invoice status and its error message are kept on the invoice (custom fields
 * cf_inv_einvoice_status and cf_inv_einvoice_error); the Mulesoft submission in
 * ct_einvoice_connect.
 */
public class EinvoiceInvoiceJobScript extends AbsractEinvoiceTemplateJobScript {

    protected static final String CF_INV_EINVOICE_STATUS = "cf_inv_einvoice_status";
    protected static final String CF_INV_EINVOICE_ERROR = "cf_inv_einvoice_error";
    protected static final String CF_INV_EINVOICE_SUBMISSION_ID = "cf_inv_einvoice_submission_id";
    protected static final String XML_BASE_DIRECTORY = "xmlBaseDirectory";
    protected static final String BUILD_XML_SCRIPT = "com.obroto.mulesoft.EinvoiceInvoiceXmlBuildScript";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // Launched by hand the record id comes as text; the job hands it over as a BigInteger.
        if (context.get(E_INVOICE_RECORD_VARIABLE_NAME) instanceof String) {
            // Text that is not a whole number fails here with NumberFormatException before any
            // spacing wait.
            context.put(E_INVOICE_RECORD_VARIABLE_NAME, new BigInteger((String) context.get(E_INVOICE_RECORD_VARIABLE_NAME)));
        }
        super.execute(context);
    }

    @Override
    protected void updateCtEInvoiceStatus(Map<String, Object> context, Long invoiceOrBordereauId, String ctEInvoiceStatus, String dbErrorMessage,
            Map<String, Object> mulesoftData) {
        // Reloads the invoice by id; an unknown id throws BusinessException.
        Invoice invoice = (Invoice) getEntity(invoiceOrBordereauId);
        invoice.setCfValue(CF_INV_EINVOICE_STATUS, ctEInvoiceStatus);
        if (dbErrorMessage != null) {
            invoice.setCfValue(CF_INV_EINVOICE_ERROR, dbErrorMessage);
        } else {
            // A success call passes no error text, which clears one left by an earlier failed run.
            invoice.removeCfValue(CF_INV_EINVOICE_ERROR);
        }
        // Set only when present, so error runs keep the last stored submission id.
        if (mulesoftData != null && mulesoftData.get(SUBMISSION_ID) != null) {
            invoice.setCfValue(CF_INV_EINVOICE_SUBMISSION_ID, String.valueOf(mulesoftData.get(SUBMISSION_ID)));
        }
    }

    @Override
    protected void addInvoiceOrBordereauId(Map<String, Object> connect, Long invoiceOrBordereauId) {
        connect.put(CT_E_INVOICE_CONNECT_INVOICE_ID, invoiceOrBordereauId);
    }

    @Override
    protected Object getEntity(Long invoiceOrBordereauId) {
        Invoice invoice = invoiceService.findById(invoiceOrBordereauId);
        if (invoice == null) {
            throw new BusinessException("Invoice not found : " + invoiceOrBordereauId);
        }
        return invoice;
    }

    @Override
    protected String getInvoiceNumber(Object entity) {
        return ((Invoice) entity).getInvoiceNumber();
    }

    @Override
    protected String getSellerCode(Object entity) {
        return ((Invoice) entity).getSeller() != null ? ((Invoice) entity).getSeller().getCode() : null;
    }

    @Override
    protected Long getSellerId(Object entity) {
        // 0 stands for no seller and is what a new connect row then stores; the customer account
        // below follows the same rule.
        return ((Invoice) entity).getSeller() != null ? ((Invoice) entity).getSeller().getId() : 0L;
    }

    @Override
    protected Long getCustomerAccountId(Object entity) {
        Invoice invoice = (Invoice) entity;
        return invoice.getBillingAccount() != null && invoice.getBillingAccount().getCustomerAccount() != null
                ? invoice.getBillingAccount().getCustomerAccount().getId() : 0L;
    }

    @Override
    protected String getBuildXMLScript() {
        return BUILD_XML_SCRIPT;
    }

    @Override
    protected String getXMLBaseDirectory(Map<String, Object> context) {
        Object directory = context.get(XML_BASE_DIRECTORY);
        // A value in the context overrides the parameter.
        return directory != null ? directory.toString() : ParamBean.getInstance().getProperty("einvoice.xml.dir", "einvoice");
    }
}
