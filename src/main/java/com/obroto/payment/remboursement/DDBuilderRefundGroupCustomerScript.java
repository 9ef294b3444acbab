/*
 * Turns one refund lot and its items into an ISO 20022 pain.001.001.03 XML document and writes it
 * to disk. execute resolves the lot and its items from the context or the custom tables, picks the
 * output folder, then hands everything to buildPain001. buildPain001 assembles the DOM through add
 * and rounds amounts through amount. Any failure other than a BusinessException while building or
 * writing is wrapped in a BusinessException that names the file.
 */
package com.obroto.payment.remboursement;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.RefundGroupCustomerService;
import org.cyberix.service.script.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the PAIN.001 (customer credit transfer) file of a refund lot, as RefundGroupCustomerService
 * calls it: the lot row (ct_remboursements_lot: id, numero_fichier, total_amount,
 * nombre_remboursements, due_date, iban, bic), its items (ct_remboursements, with the customer's
 * account code, full name and IBAN) and the provider, whose bank account is debited. The file
 * NUMERO_FICHIER.xml is written to the folder of the parameter refund.dd.output.dir (default: the
 * provider's chroot folder + /remboursements) and its path returned as RESULT_VALUE.
 * Run alone, the lot may be given by its id: the lot and its items are then read from the tables.
 */
public class DDBuilderRefundGroupCustomerScript extends Script {

    /**
     * add creates every element, root included, in this namespace.
     */
    private static final String PAIN_001_NAMESPACE = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03";
    /**
     * Read from the ParamBean; when it is absent, execute falls back to the provider's chroot
     * folder.
     */
    private static final String OUTPUT_DIR_PARAM = "refund.dd.output.dir";
    /**
     * The customer's account code, when present, is appended after a space to this text for each
     * transfer.
     */
    private static final String REMITTANCE_INFORMATION = "Remboursement - Trop percu";

    /**
     * Both services are looked up once, when the script instance is constructed.
     */
    private final CustomTableService customTableService = (CustomTableService) getServiceInterface(CustomTableService.class.getSimpleName());
    private final ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();

    @Override
    @SuppressWarnings("unchecked")
    public void execute(Map<String, Object> context) throws BusinessException {
        // The value may be the lot map itself or any id whose String.valueOf parses as a long, so
        // 42 and "42" both lead to findById with 42L. A missing value reaches Long.valueOf as
        // "null", which throws NumberFormatException.
        Object lotValue = context.get(RefundGroupCustomerService.CT_REMBOURSEMENTS_LOT);
        Map<String, Object> refundLot = lotValue instanceof Map ? (Map<String, Object>) lotValue
                : customTableService.findById(RefundGroupCustomerService.CT_REMBOURSEMENTS_LOT, Long.valueOf(String.valueOf(lotValue)));
        // A row without an id is handled like a missing lot, because the id is needed to list the
        // items.
        if (refundLot == null || refundLot.get(RefundGroupCustomerService.ID) == null) {
            throw new BusinessException("Lot de remboursement introuvable : " + lotValue);
        }
        // Read as Number, so an Integer, Long or BigDecimal stored in the map all work.
        Long refundLotId = ((Number) refundLot.get(RefundGroupCustomerService.ID)).longValue();
        // Items passed in the context are used without filtering; only when they are absent are
        // they listed from the table by lot id.
        List<Map<String, Object>> refundItems = (List<Map<String, Object>>) context.get(RefundGroupCustomerService.CT_REMBOURSEMENTS);
        if (refundItems == null) {
            Map<String, Object> filters = new HashMap<>();
            filters.put(RefundGroupCustomerService.ID_LOT, refundLotId);
            refundItems = customTableService.list(RefundGroupCustomerService.CT_REMBOURSEMENTS, new PaginationConfiguration(filters));
        }
        // Stops an empty lot before any folder or file is touched.
        if (refundItems.isEmpty()) {
            throw new BusinessException("Aucun remboursement dans le lot " + refundLotId);
        }
        // The provider may be null; getChrootDir then receives null and the debtor name is empty.
        Provider provider = (Provider) context.get(RefundGroupCustomerService.PROVIDER);

        // A missing file number becomes the text "null", which is then used as the message id, the
        // payment id and the file name.
        String fileNumber = String.valueOf(refundLot.get(RefundGroupCustomerService.NUMERO_FICHIER));
        // The default folder is computed even when the property is set, because it is passed as
        // the fallback argument.
        File outputDir = new File(param.getProperty(OUTPUT_DIR_PARAM,
                param.getChrootDir(provider != null ? provider.getCode() : null) + File.separator + "remboursements"));
        // Creates the folder with any missing parents; an existing folder is reused.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new BusinessException("Impossible de créer le dossier " + outputDir.getAbsolutePath());
        }
        // The transform writes through a new stream, so an earlier file with the same number is
        // replaced.
        File file = new File(outputDir, fileNumber + ".xml");
        try {
            Document document = buildPain001(refundLot, refundItems, provider, fileNumber);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException("Erreur lors de la generation du fichier " + file.getName() + " : " + e.getMessage(), e);
        }
        log.info("Fichier de remboursement {} genere : {} remboursement(s)", file.getAbsolutePath(), refundItems.size());
        // The absolute path of the written file is the script's result for the caller.
        context.put(RESULT_VALUE, file.getAbsolutePath());
    }

    /**
     * Builds GrpHdr and then a single PmtInf holding one CdtTrfTxInf per item, in list order. The
     * header and the payment block carry the same count and sum.
     */
    private Document buildPain001(Map<String, Object> refundLot, List<Map<String, Object>> refundItems, Provider provider, String fileNumber) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElementNS(PAIN_001_NAMESPACE, "Document");
        document.appendChild(root);
        Element initiation = add(document, root, "CstmrCdtTrfInitn", null);

        // The control sum and count are computed from the items written, not copied from the lot.
        BigDecimal controlSum = BigDecimal.ZERO;
        // Each amount is rounded before it is added, so CtrlSum equals the sum of the InstdAmt
        // values: items 10.005 and 5.1 give 10.01 + 5.10 = 15.11.
        for (Map<String, Object> item : refundItems) {
            controlSum = controlSum.add(amount(item));
        }
        // The same name is used for both the initiating party and the debtor.
        String debtorName = provider != null ? provider.getDescriptionOrCode() : "";
        Element header = add(document, initiation, "GrpHdr", null);
        add(document, header, "MsgId", fileNumber);
        // Formatted in the JVM's default time zone, with no offset.
        add(document, header, "CreDtTm", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        add(document, header, "NbOfTxs", String.valueOf(refundItems.size()));
        add(document, header, "CtrlSum", controlSum.toPlainString());
        add(document, add(document, header, "InitgPty", null), "Nm", debtorName);

        Element paymentInformation = add(document, initiation, "PmtInf", null);
        add(document, paymentInformation, "PmtInfId", fileNumber);
        add(document, paymentInformation, "PmtMtd", "TRF");
        add(document, paymentInformation, "NbOfTxs", String.valueOf(refundItems.size()));
        add(document, paymentInformation, "CtrlSum", controlSum.toPlainString());
        add(document, add(document, add(document, paymentInformation, "PmtTpInf", null), "SvcLvl", null), "Cd", "SEPA");
        Object dueDate = refundLot.get(RefundGroupCustomerService.DUE_DATE);
        // A due date that is not a java.util.Date, for example a missing value or a string, falls
        // back to today, so ReqdExctnDt is never empty.
        add(document, paymentInformation, "ReqdExctnDt", new SimpleDateFormat("yyyy-MM-dd").format(dueDate instanceof Date ? (Date) dueDate : new Date()));
        add(document, add(document, paymentInformation, "Dbtr", null), "Nm", debtorName);
        // The debtor IBAN and BIC come from the lot under literal keys; a null value leaves the
        // element empty, because add sets no text.
        add(document, add(document, add(document, paymentInformation, "DbtrAcct", null), "Id", null), "IBAN", (String) refundLot.get("iban"));
        add(document, add(document, add(document, paymentInformation, "DbtrAgt", null), "FinInstnId", null), "BIC", (String) refundLot.get("bic"));
        add(document, paymentInformation, "ChrgBr", "SLEV");

        for (Map<String, Object> item : refundItems) {
            Element transfer = add(document, paymentInformation, "CdtTrfTxInf", null);
            // Joins the file number and the item id with a hyphen, so file F100 and item 17 give
            // F100-17.
            add(document, add(document, transfer, "PmtId", null), "EndToEndId", fileNumber + "-" + item.get(RefundGroupCustomerService.ID));
            Element instructedAmount = add(document, add(document, transfer, "Amt", null), "InstdAmt", amount(item).toPlainString());
            instructedAmount.setAttribute("Ccy", "EUR");
            // The creditor name falls back to the account code, then to an empty string.
            Object creditorName = item.get(RefundGroupCustomerService.CUSTOMER_FULL_NAME) != null ? item.get(RefundGroupCustomerService.CUSTOMER_FULL_NAME)
                    : item.get(RefundGroupCustomerService.CUSTOMER_ACCOUNT_CODE);
            add(document, add(document, transfer, "Cdtr", null), "Nm", creditorName != null ? creditorName.toString() : "");
            // The customer IBAN key comes first, then the item's plain iban key; if neither is
            // set, the exception is thrown before the transform runs, so no file is written.
            Object iban = item.get(RefundGroupCustomerService.CUSTOMER_IBAN) != null ? item.get(RefundGroupCustomerService.CUSTOMER_IBAN) : item.get("iban");
            if (iban == null) {
                throw new BusinessException("IBAN manquant pour le remboursement " + item.get(RefundGroupCustomerService.ID));
            }
            add(document, add(document, add(document, transfer, "CdtrAcct", null), "Id", null), "IBAN", String.valueOf(iban));
            Object customerCode = item.get(RefundGroupCustomerService.CUSTOMER_ACCOUNT_CODE);
            add(document, add(document, transfer, "RmtInf", null), "Ustrd", REMITTANCE_INFORMATION + (customerCode != null ? " " + customerCode : ""));
        }
        return document;
    }

    /**
     * String.valueOf accepts any Number or numeric string, and a Double such as 0.1 arrives as
     * "0.1" rather than its binary expansion. HALF_UP turns 12.345 into 12.35. A missing amount
     * becomes "null", which the BigDecimal constructor rejects with NumberFormatException.
     */
    private BigDecimal amount(Map<String, Object> item) {
        return new BigDecimal(String.valueOf(item.get(RefundGroupCustomerService.AMOUNT))).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Returns the new child so calls can be nested to build paths such as DbtrAcct/Id/IBAN; a null
     * text leaves the element without content.
     */
    private Element add(Document document, Element parent, String name, String text) {
        Element element = document.createElementNS(PAIN_001_NAMESPACE, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }
}
