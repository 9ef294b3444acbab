/*
 * Turns invoices into accounting report objects and writes them as one semicolon-separated CSV per
 * period under the provider's chroot directory. generationRapportComptable maps an invoice to a
 * header plus one detail per invoice line. generateCsvBlock flattens one report into a header row
 * followed by its detail rows. generateCSV concatenates the blocks of all reports in list order
 * and passes them to saveDataToFile, which creates the file only if it does not exist yet.
 */
package org.cyberix.service.rapportcomptable;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.RapportCompatable;
import org.cyberix.model.RapportCompatableDetail;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.base.CyberixFunctionMapper;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class RapportComptableService extends BaseService {

    protected static Logger logger = LoggerFactory.getLogger(RapportComptableService.class.getName());

    @Inject
    private BillingAccountService billingAccountService;
    @Inject
    private CustomFieldInstanceService customFieldInstanceService;
    @Inject
    private TerminalService terminalService;
    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private ParamBeanFactory paramBeanFactory;


    /**
     * Generate CSV bloc List<String[]> of the rapportcomptable
     */
    public List<String[]> generateCsvBlock(RapportCompatable rapportCompatable) {
        List<String[]> list = new ArrayList<>();

        // Header rows start with the literal marker "header" and have 11 columns, while detail
        // rows have 14 and no marker, so rows in the file differ in length.
        String[] labels={"header" , rapportCompatable.getCompanyCode() , rapportCompatable.getDocumentType(), rapportCompatable.getDocumentDate() ,
                rapportCompatable.getDocumentPostingDate(), rapportCompatable.getInvoiceSales(),rapportCompatable.getCurrencyKey() , rapportCompatable.getDocumentHeaderText() , rapportCompatable.getFiscalPeriod(),
                rapportCompatable.getCurrRate(), rapportCompatable.getTransRate()};

        list.add(labels);

        // getDetailList must not be null; a report with an empty list yields just its header row.
        for(RapportCompatableDetail rapportCompatableDetail : rapportCompatable.getDetailList()) {
            String [] detailString={rapportCompatableDetail.getLineNumber(),rapportCompatableDetail.getPostingKey(),
                    rapportCompatableDetail.getGlAccount(),rapportCompatableDetail.getAmountInDocument(),rapportCompatableDetail.getVatCode(),
                    rapportCompatableDetail.getCostCenter(),rapportCompatableDetail.getInternOrder(),rapportCompatableDetail.getProfitCenter(),
                    rapportCompatableDetail.getAssignement(),rapportCompatableDetail.getItemText(),rapportCompatableDetail.getCustomer(),
                    rapportCompatableDetail.getArticle(), rapportCompatableDetail.getSalesOrder(), rapportCompatableDetail.getContractNumber()};
            list.add(detailString);
        }

        return list;
    }


    /**
     * generate csv file for several rapport comptable
     */

    public void generateCSV(List<RapportCompatable> rapports, Date period){
        List<String[]> cvsData = new ArrayList<>();

        // Each report's header is followed directly by its own details, in the order of the
        // rapports list.
        rapports.forEach(rapport ->cvsData.addAll( generateCsvBlock(rapport) ));
        saveDataToFile(cvsData, period);
    }

    private void saveDataToFile(List<String[]> csvData, Date period) {

        try {
            ParamBean parambean = paramBeanFactory.getInstance();

            String format = "INGENICO_Rapport_Comptable_";

            // currentUser comes from BaseService; its provider code selects the chroot root, so a
            // different provider writes to a different tree.
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());

            String dir = providerRoot + "/rapport_comptable/";
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // The file name is the directory, a fixed prefix and the period string from
            // DateUtils.getPeriodAsString, plus .csv, so every call for the same period targets
            // the same file.
            String filename =  dir + format + DateUtils.getPeriodAsString(period);

            File f = new File(filename + ".csv");
            // An existing file is left untouched and only a warning is logged, so regenerating a
            // period requires removing the old file first.
            if(!f.exists()) {
                // try-with-resources closes the CSV writer and its FileWriter, which encodes with
                // the platform default charset.
                try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename + ".csv"))
                        .withSeparator(';')
                        .build()) {
                    writer.writeAll(csvData);

                }
            }  else {
                log.warn("file {} already generated", filename);
            }
        } catch (IOException e) {
            logger.error("Unable to create file based on Recognize Revenue");
            e.printStackTrace();
        }
    }

    public RapportCompatable generationRapportComptable(Invoice invoice) {
        RapportCompatable rapportCompatable = new RapportCompatable();

        BillingAccount ba= invoice.getBillingAccount();
        // Company code is the seller code of the invoice's billing account. Both document dates
        // use the dd/MM/yyyy form of the invoice date.
        String sellerCode = invoice.getBillingAccount().getSeller().getCode();
        rapportCompatable.setCompanyCode(sellerCode);
        rapportCompatable.setDocumentType("SA");

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        rapportCompatable.setDocumentDate(df.format(invoice.getInvoiceDate()));
        rapportCompatable.setDocumentPostingDate(df.format(invoice.getInvoiceDate()));

        SimpleDateFormat invoiceSalesFormat = new SimpleDateFormat("MM/yy");
        rapportCompatable.setInvoiceSales("TAAS"+invoiceSalesFormat.format(invoice.getInvoiceDate()));
        // The invoice-sales value that remains is the code of the first subscription, written
        // after the MM/yy form; the invoice needs at least one subscription.
        String salesDocRef = invoice.getSubscriptions().get(0).getCode();
        rapportCompatable.setInvoiceSales(salesDocRef);

        rapportCompatable.setCurrencyKey(invoice.getTradingCurrency().getCurrencyCode());
        rapportCompatable.setDocumentHeaderText("Taas worldpay");

        SimpleDateFormat fiscalDF = new SimpleDateFormat("MM");
        // Fiscal period is the two-digit month of the invoice date.
        rapportCompatable.setFiscalPeriod(fiscalDF.format(invoice.getInvoiceDate()));
        // The CF_BA_PAYER value of the billing account becomes the customer on every detail line.
        String customer = (String) customFieldInstanceService.getCFValue(ba, "CF_BA_PAYER");

        List<RapportCompatableDetail> rapportCompatableDetails = new ArrayList<>();

        for(int i = 0; i < invoice.getInvoiceLines().size(); i++) {
            InvoiceLine invoiceLine = invoice.getInvoiceLines().get(i);
            RapportCompatableDetail detail = new RapportCompatableDetail();
            // Line numbers step by ten: the lines at i = 0, 1, 2 get 10, 20, 30.
            detail.setLineNumber(String.valueOf((i+1)*10));
            detail.setPostingKey(postingKeyMap(""));
            detail.setGlAccount(glAccountMap(""));
            // amount truncated to 2 decimals
            BigDecimal amount = new BigDecimal(invoiceLine.getRawAmount().toPlainString()).setScale(2, RoundingMode.FLOOR);
            detail.setAmountInDocument(amount.toPlainString());
            detail.setItemText("TAAS");
            detail.setCustomer(customer);

            // The charge instance comes from the line's first rated transaction, so every invoice
            // line needs at least one.
            ChargeInstance chargeInstance = invoiceLine.getRatedTransactions().get(0).getChargeInstance();

            ServiceInstance serviceInstance = chargeInstance.getServiceInstance();
            // A charge without a service instance is resolved through its CF_OS_COMMAND_POST value
            // and the line's subscription; that lookup must find an instance, since its id is read
            // next.
            if(serviceInstance == null) {
                String cm = (String) chargeInstance.getCfValue("CF_OS_COMMAND_POST");
                serviceInstance =  terminalService.findServiceInstanceByCommandPostAndSubscription(invoiceLine.getSubscription(), cm);
            }
            Long id = serviceInstance.getId();

            // The instance is read again through ServiceInstanceService by id, and its HWCODE
            // product attribute becomes the article.
            serviceInstance = serviceInstanceService.findById(id);
            String hwcode = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance,"HWCODE");
            detail.setArticle(hwcode);
            // The line's order number fills both the sales order and the contract number.
            detail.setSalesOrder(invoiceLine.getOrderNumber());
            detail.setContractNumber(invoiceLine.getOrderNumber());

            rapportCompatableDetails.add(detail);
        }
        rapportCompatable.setDetailList(rapportCompatableDetails);

        return rapportCompatable;
    }

    // no posting key / GL account mapping defined: both return an empty value
    private String postingKeyMap(String code) {
        return "";
    }
    private String glAccountMap(String code) {
        return "";
    }


}
