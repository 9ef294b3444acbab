/*
 * Builds a semicolon-separated revenue-recognition report for one seller and period, and writes it
 * under the provider's chroot directory. generateCsvFile turns each RecognizeRevenue into a row,
 * loading its billing account together with the customer account, currency and country it reads.
 * It then hands every row to saveDataToFile, which writes at most one file per seller and period
 * and leaves an existing file untouched. IO errors are logged and not thrown, so callers get no
 * failure signal.
 */
package org.cyberix.service.exportrecognizerevenue;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class ExportRecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

    protected static Logger logger = LoggerFactory.getLogger(ExportRecognizeRevenueService.class.getName());

    @Inject
    private BillingAccountService billingAccountService;

    public void generateCsvFile(List<RecognizeRevenue> recognizeRevenueList, Date period, String sellerCode) {

        // Data filling
        List<String[]> list = new ArrayList<>();
        // The header row is written even when no data row qualifies, so an empty or fully filtered
        // list still yields a header-only file.
        String[] labels = {"Ship-To (Code-Name)", "Opening of the period (A)", "New orders (B)", "Billed (C)", "Decommissioned (D)", "Closing of the period (E = A + B - C - D)", "Currency", "Country"};
        list.add(labels);
        for (RecognizeRevenue recognizeRevenue : recognizeRevenueList) {
            // The fetch list names the relations read below (customer account code, trading
            // currency code and trading country code), so they are loaded together with the
            // account.
            BillingAccount billingAccount = billingAccountService.findById(recognizeRevenue.getBillingAccount().getId(), Arrays.asList("customerAccount", "customerAccount.tradingCurrency", "customerAccount.tradingCurrency.currency", "tradingCountry", "tradingCountry.country"));
            log.info("recognizeRevenue.getToBill() > 0 {}", recognizeRevenue.getOpening() > 0);
            // Only records with a billed amount above zero become rows; a zero or negative billed
            // amount drops the record entirely.
            if(recognizeRevenue.getBilled() > 0){
                // Closing is computed here rather than read, as B + A - C - D; for example opening
                // 100, new orders 50, billed 30 and decommissioned 20 give a closing of 100.
                String[] recognizeRevenueString = {
                        billingAccount.getCustomerAccount().getCode(), recognizeRevenue.getOpening().toString(),
                        recognizeRevenue.getNewOrder().toString(), String.valueOf(recognizeRevenue.getBilled()),
                        String.valueOf(recognizeRevenue.getDecommissioned()), String.valueOf(recognizeRevenue.getNewOrder() + recognizeRevenue.getOpening() - recognizeRevenue.getBilled() - recognizeRevenue.getDecommissioned()),
                        String.valueOf(billingAccount.getCustomerAccount().getTradingCurrency().getCurrency().getCurrencyCode()),
                        String.valueOf(billingAccount.getTradingCountry().getCountry().getCountryCode())
                    };
                list.add(recognizeRevenueString);
            }
        }
        saveDataToFile(list, period, sellerCode);
    }

    private void saveDataToFile(List<String[]> csvData, Date period, String sellerCode) {
        try {ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            // Files are grouped per seller as
            // <providerRoot>/export_recognize_revenue/<sellerCode>, and mkdirs creates any missing
            // parent folders.
            String dir = providerRoot+"/export_recognize_revenue/"+sellerCode;
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The name ends with the period string from DateUtils.getPeriodAsString plus ".csv",
            // which is the suffix RevenueRecognitionSendingService matches when it looks for a
            // seller's report.
            String filename = dir + "/"+sellerCode + "_Revenue_Recognizing_" + DateUtils.getPeriodAsString(period);
            File file = new File(filename + ".csv");
            // A second run for the same seller and period keeps the first file and only logs a
            // warning, so regenerated data is not written.
            if(file.exists()){
                log.warn("file {} already generated", filename);
            } else {
                // Try-with-resources closes the writer, which flushes the rows to disk.
                try (ICSVWriter writer =new CSVWriterBuilder(new FileWriter(filename + ".csv")).withSeparator(';').build()) {
                    writer.writeAll(csvData);
                }
            }
        } catch (IOException e) {
            logger.error("Unable to create file based on Recognize Revenue");
            e.printStackTrace();
        }
    }
}
