/*
 * Produces the revenue recognition CSV export for one seller and one period.
 * selectRecognizeRevenueExportList runs a native SQL query that sums revenue rows per bill-to
 * inside the period window and attaches the seller code, currency and country from one billing
 * account per bill-to. generateCsvFile maps those rows to a header plus one string row each, and
 * saveDataToFile writes them to a semicolon-separated file under the provider's root directory.
 * The query result is meant to be passed to generateCsvFile, which reads each row by column
 * position, and a file that already exists for the same seller and period is never overwritten.
 */
package org.cyberix.service.exportrecognizerevenue;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class ExportRecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

    protected static Logger logger = LoggerFactory.getLogger(ExportRecognizeRevenueService.class.getName());

    /**
     * The CTE maps each bill_to value, read from the CF_BA_BILL_TO JSON custom field, to the
     * highest billing account id carrying it, so a bill_to held by several accounts joins only one
     * of them. The escaped colons keep the :: casts from being read as named parameters. The
     * period filter excludes the start date and includes the end date. The output column order
     * (seller, bill_to, five amounts, currency, country) is what generateCsvFile relies on, and
     * new_order adds new_order and new_order_event.
     */
    private final String SELECT_REVENUE_EXPORT_LIST = " WITH latests_bba AS (" +
            "   SELECT max( bba.id) \"id\", (bba.cf_values\\:\\:json -> 'CF_BA_BILL_TO' -> 0 ->> 'string') \"bill_to\"" +
            "   FROM billing_billing_account bba" +
            "   WHERE (bba.cf_values\\:\\:json -> 'CF_BA_BILL_TO' -> 0 ->> 'string') is not null" +
            "   GROUP BY 2" +
            "  )" +
            " " +
            " SELECT cs.code as seller," +
            "      irr.bill_to," +
            "      sum(irr.opening) as opening," +
            "      sum(irr.new_order + irr.new_order_event) as new_order," +
            "      sum(irr.billed) as billed," +
            "      sum(irr.decommissioned) as decommissioned," +
            "      sum(irr.closing) as new_amount," +
            "      acu.currency_code," +
            "      aco.country_code " +
            "      " +
            " FROM ing_recognize_revenue irr " +
            "      " +
            " JOIN latests_bba lbba on lbba.bill_to = irr.bill_to" +
            "" +
            " JOIN billing_billing_account bba on bba.id = lbba.id" +
            "" +
            " JOIN ar_customer_account aca on bba.customer_account_id = aca.id " +
            "" +
            " JOIN crm_customer cc on aca.customer_id = cc.id " +
            "" +
            " JOIN crm_seller cs on cs.id = cc.seller_id " +
            "" +
            " JOIN billing_trading_currency btcu on btcu.id = aca.trading_currency_id " +
            "" +
            " JOIN adm_currency acu on acu.id = btcu.currency_id " +
            "" +
            " JOIN billing_trading_country btco on btco.id = bba.trading_country_id " +
            "" +
            " JOIN adm_country aco on aco.id = btco.country_id" +
            "" +
            "" +
            " WHERE cc.seller_id = :sellerId" +
            " AND irr.period\\:\\:date > :periodStartDate\\:\\:date AND irr.period\\:\\:date <= :periodEndDate\\:\\:date " +
            " GROUP BY cs.code, irr.bill_to, acu.currency_code, aco.country_code " +
            " ORDER BY cs.code, irr.bill_to, acu.currency_code, aco.country_code ";


    /**
     * Rounds to two decimals with Math.round on value × 100, so ties go toward positive infinity;
     * for example, 3.14159 becomes 314.159, then 314, then 3.14.
     */
    private Double round(Double doubleToRound) {
        return (double) Math.round(doubleToRound * 100) / 100;
    }

    /**
     * Each row is read by position: index 0 (seller) is skipped, indexes 1 to 6 are bill_to and
     * the five amounts, and 7 and 8 are currency and country. Amounts go through String.valueOf
     * before Double.valueOf, so any numeric type the driver returns (BigDecimal, Double and so on)
     * is accepted. The closing column is taken from the query's summed closing value, not computed
     * from A to D here.
     */
    public void generateCsvFile(List<Object[]> recognizeRevenueExportList, Date period, String sellerCode) {
        List<String[]> list = new ArrayList<>();
        String[] labels = {"Ship-To (Code-Name)", "Opening of the period (A)", "New orders (B)", "Billed (C)", "Decommissioned (D)", "Closing of the period (E = A + B - C - D)", "Currency", "Country"};
        list.add(labels);

        // An empty result list still yields a file that holds only the header row.
        for(Object[] recognizeRevenueExport : recognizeRevenueExportList) {
            int i = 0;
            // the seller column is not exported
            i++;
            String bill_to = String.valueOf(recognizeRevenueExport[i++]);
            String opening = round(Double.valueOf(String.valueOf(recognizeRevenueExport[i++]))).toString();
            String new_order = round(Double.valueOf(String.valueOf(recognizeRevenueExport[i++]))).toString();
            String billed = round(Double.valueOf(String.valueOf(recognizeRevenueExport[i++]))).toString();
            String decommissioned = round(Double.valueOf(String.valueOf(recognizeRevenueExport[i++]))).toString();
            String closing = round(Double.valueOf(String.valueOf(recognizeRevenueExport[i++]))).toString();
            String currency_code = String.valueOf(recognizeRevenueExport[i++]);
            String country_code = String.valueOf(recognizeRevenueExport[i]);
            list.add(new String[] { bill_to, opening, new_order, billed, decommissioned, closing, currency_code, country_code });
        }

        saveDataToFile(list, period, sellerCode);
    }

    /**
     * The given date is turned into period start and end dates with the DateUtils V2 helpers, and
     * the rows come back sorted by seller, bill_to, currency and country. On BusinessException
     * this method logs and returns null rather than an empty list.
     */
    public List<Object[]> selectRecognizeRevenueExportList(Date date, Long sellerId) {

        try {
            Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriodV2(DateUtils.toLocalDateTime(date)));
            Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(DateUtils.toLocalDateTime(date)));

            log.debug("periodStartDate {}", DateUtils.formatDateWithPattern(periodStartDate, DateUtils.DATE_TIME_PATTERN));
            log.debug("periodEndDate {}", DateUtils.formatDateWithPattern(periodEndDate, DateUtils.DATE_TIME_PATTERN));

            Query myQuery = getEntityManager()
                    .createNativeQuery(SELECT_REVENUE_EXPORT_LIST);

            myQuery.setParameter("periodStartDate", periodStartDate);
            myQuery.setParameter("periodEndDate", periodEndDate);
            myQuery.setParameter("sellerId", sellerId);

            return myQuery.getResultList();

        } catch (BusinessException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    private void saveDataToFile(List<String[]> csvData, Date period, String sellerCode){

        try {
            // The root is the chroot directory for the current user's provider code;
            // paramBeanFactory and currentUser come from the inherited service base.
            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());

            // The final path is
            // root/export_recognize_revenue/sellerCode/sellerCode_Revenue_Recognizing_period.csv,
            // where period is formatted by DateUtils.getPeriodAsString.
            String dir = providerRoot + File.separator + "export_recognize_revenue" + File.separator+ sellerCode;
            File directory = new File(dir);

            if(!directory.exists()){
                // If the directory cannot be created, the FileWriter below fails, and the
                // IOException is logged by the outer catch.
                directory.mkdirs();
            }

            String filename = dir + File.separator + sellerCode + "_Revenue_Recognizing_" + DateUtils.getPeriodAsString(period);
            File file = new File(filename + ".csv");

            // A second run for the same seller and period only logs a warning, so the existing
            // file must be removed before the export can be regenerated.
            if(file.exists()) {
                log.warn("file {} already generated", filename);
                return;
            }

            // The writer uses ';' as separator, and try-with-resources closes it along with the
            // wrapped FileWriter. I/O errors are only logged, so the caller gets no signal that
            // writing failed.
            try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename+ ".csv"))
                    .withSeparator(';')
                    .build()) {
                writer.writeAll(csvData);
            }
        } catch (IOException e) {
            log.error("Unable to create file based on Recognize Revenue Export for period {} and seller {}: {}", period, sellerCode, e.getMessage());
        }
    }
}
