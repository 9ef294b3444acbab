/*
 * Writes a revenue-recognition report for one seller and one period to a CSV file on the server's
 * disk. generateCsvFile loads each entry's billing account, keeps entries whose billed amount is
 * positive and derives the closing balance. saveDataToFile then builds a per-seller directory and
 * a file name from the period, and writes the rows with ';' as separator, never replacing an
 * existing file.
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

        List<String[]> list = new ArrayList<>();
        String[] labels = {"Ship-To (Code-Name)", "Opening of the period (A)", "New orders (B)", "Billed (C)", "Decommissioned (D)", "Closing of the period (E = A + B - C - D)", "Currency", "Country"};
        list.add(labels);

        for (RecognizeRevenue recognizeRevenue : recognizeRevenueList) {
            // The path list makes findById also load the customer account, currency and country
            // that feed the code, currency and country columns.
            BillingAccount billingAccount = billingAccountService.findById(recognizeRevenue.getBillingAccount().getId(),
                    Arrays.asList("customerAccount", "customerAccount.tradingCurrency", "customerAccount.tradingCurrency.currency", "tradingCountry", "tradingCountry.country"));
            log.info("recognizeRevenue.getToBill() > 0 {}", recognizeRevenue.getOpening().doubleValue() > 0);
            // Entries with a billed amount of zero or less are left out, but the header row is
            // still written, so a list with no positive billed amount gives a header-only file.
            if (recognizeRevenue.getBilled() > 0) {
                // Closing is computed in double arithmetic as B + A - C - D. For example, opening
                // 100, new orders 20, billed 30 and decommissioned 10 give 80.0, printed with the
                // trailing .0.
                String[] recognizeRevenueString = {billingAccount.getCustomerAccount().getCode(),
                        recognizeRevenue.getOpening().toString(),
                        recognizeRevenue.getNewOrder().toString(),
                        String.valueOf(recognizeRevenue.getBilled()),
                        String.valueOf(recognizeRevenue.getDecommissioned()),
                        String.valueOf(recognizeRevenue.getNewOrder().doubleValue() + recognizeRevenue.getOpening().doubleValue() - recognizeRevenue.getBilled().doubleValue() - recognizeRevenue.getDecommissioned().doubleValue()),
                        String.valueOf(billingAccount.getCustomerAccount().getTradingCurrency().getCurrency().getCurrencyCode()),
                        String.valueOf(billingAccount.getTradingCountry().getCountry().getCountryCode())};
                list.add(recognizeRevenueString);
            }
        }
        saveDataToFile(list, period, sellerCode);
    }

    private void saveDataToFile(List<String[]> csvData, Date period, String sellerCode) {
        try {
            ParamBean parambean = paramBeanFactory.getInstance();
            // Files go under the chroot directory that the parameter bean returns for the current
            // user's provider code, inside a subfolder named after the seller code.
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());

            String dir = providerRoot + "/export_recognize_revenue/" + sellerCode;
            File directory = new File(dir);
            // mkdirs also creates any missing parent levels.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The name joins the seller code, the literal _Revenue_Recognizing_25, and the
            // period's month and year. It then adds _to_25 with the month and year of the period
            // moved on by DateUtils.addMonth, and .csv is appended when the file is opened.
            String filename = dir + "/" + sellerCode + "_Revenue_Recognizing_25" + DateUtils.getMonth(period) + DateUtils.getYear(period) + "_to_25" + DateUtils.getMonth(DateUtils.addMonth(period)) + DateUtils.getYear(DateUtils.addMonth(period));
            File file = new File(filename + ".csv");
            // A second run for the same seller and period finds the file and only logs a warning,
            // so the rows just built are discarded.
            if (!file.exists()) {
                try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename + ".csv"))
                        .withSeparator(';')
                        .build()) {
                    writer.writeAll(csvData);
                }
            } else {
                log.warn("file {} already generated", filename);
            }
        } catch (IOException e) {
            logger.error("Unable to create file based on Recognize Revenue");
            e.printStackTrace();
        }
    }
}
