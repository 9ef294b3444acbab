/*
 * Reads every simulated provision whose end date is on or before the report end date, ordered by
 * start date, subscription code and id, and writes semicolon-separated UTF-8 CSV files into a
 * reports/accountingProvision folder under the chroot directory. Four flags choose the files:
 * detailed and aggregate pick the report kinds, monthly and annual pick the period pattern, and
 * each checked pair gives one file, so all four checked give four files. Any failure is logged and
 * registered as one job error.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.billing.impl.SimulatedProvisionService;
import org.cyberix.model.SimulatedProvision;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.slf4j.Logger;

/**
 * Exports the accounting provisions (ve_simulated_provision) whose period ends on or before the report
 * end date, as semicolon CSV files under the provider's reports/accountingProvision folder: a detailed
 * report (one line per provision) and/or an aggregate report (one line per period and charge code), each
 * by month and/or by year, as the job's custom fields select.
 */
@Stateless
public class AccountingProvisionExportJobBean extends BaseJobBean {

    private static final String SEPARATOR = ";";
    private static final String EXPORT_DIR = "reports" + File.separator + "accountingProvision";

    @Inject
    private Logger log;

    @Inject
    private SimulatedProvisionService simulatedProvisionService;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        // When no end date is set the current time is used, so the export takes everything ended
        // up to now.
        Date endDate = (Date) getParamOrCFValue(jobInstance, AccountingProvisionExportJob.END_DATE_REPORT, new Date());
        boolean detailed = isChecked(jobInstance, AccountingProvisionExportJob.DETAILED_REPORT);
        boolean aggregate = isChecked(jobInstance, AccountingProvisionExportJob.AGGREGATE_REPORT);
        boolean monthly = isChecked(jobInstance, AccountingProvisionExportJob.MONTHLY_REPORT);
        boolean annual = isChecked(jobInstance, AccountingProvisionExportJob.ANNUAL_REPORT);

        try {
            List<SimulatedProvision> provisions = simulatedProvisionService.getEntityManager()
                .createQuery("SELECT p FROM SimulatedProvision p WHERE p.endDate <= :endDate ORDER BY p.startDate, p.subscriptionCode, p.id", SimulatedProvision.class)
                .setParameter("endDate", endDate).getResultList();
            result.setNbItemsToProcess(provisions.size());

            // The end date, as yyyyMMdd, is part of every file name, so a rerun with the same end
            // date replaces the earlier files, since PrintWriter truncates an existing file.
            String stamp = new SimpleDateFormat("yyyyMMdd").format(endDate);
            File dir = new File(paramBeanFactory.getChrootDir(), EXPORT_DIR);
            dir.mkdirs();
            // Unchecked periods become null and are skipped; the pattern length then names the
            // period, four characters for yyyy giving annual and seven for yyyy-MM giving monthly.
            for (String period : new String[] { monthly ? "yyyy-MM" : null, annual ? "yyyy" : null }) {
                if (period == null) {
                    continue;
                }
                String periodName = period.length() == 4 ? "annual" : "monthly";
                if (detailed) {
                    File file = new File(dir, "accounting_provision_detailed_" + periodName + "_" + stamp + ".csv");
                    writeDetailed(file, provisions, new SimpleDateFormat(period));
                    result.addReport("Detailed " + periodName + " report: " + file.getAbsolutePath());
                }
                if (aggregate) {
                    File file = new File(dir, "accounting_provision_aggregate_" + periodName + "_" + stamp + ".csv");
                    writeAggregate(file, provisions, new SimpleDateFormat(period));
                    result.addReport("Aggregate " + periodName + " report: " + file.getAbsolutePath());
                }
            }
            // Reached only when every chosen file was written; if no kind or no period is checked,
            // no file is written and all items still count as processed.
            result.setNbItemsCorrectlyProcessed(provisions.size());
        } catch (Exception e) {
            log.error("Failed to export accounting provisions", e);
            result.registerError(e.getMessage());
        }
    }

    private boolean isChecked(JobInstance jobInstance, String code) {
        // An unset flag defaults to TRUE; a non-Boolean value is read with Boolean.parseBoolean,
        // so only the text true, in any letter case, counts as checked.
        Object value = getParamOrCFValue(jobInstance, code, Boolean.TRUE);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    private void writeDetailed(File file, List<SimulatedProvision> provisions, SimpleDateFormat periodFormat) throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            writer.println(String.join(SEPARATOR, "period", "subscription_code", "pdl", "code", "label", "start_date", "end_date", "period_days", "quantity",
                "price_ht", "amount_ht", "tax_rate", "price_level", "status"));
            for (SimulatedProvision p : provisions) {
                // The period column comes from the start date only, so a provision falls in the
                // month or year it starts in; null values are written as empty columns.
                writer.println(String.join(SEPARATOR, format(periodFormat, p.getStartDate()), text(p.getSubscriptionCode()), text(p.getPdl()), text(p.getCode()),
                    text(p.getLabel()), format(dateFormat, p.getStartDate()), format(dateFormat, p.getEndDate()), text(p.getPeriodDays()), text(p.getQuantity()),
                    text(p.getPriceHt()), text(p.getAmountHt()), text(p.getTaxRate()), text(p.getPriceLevel()), text(p.getStatus())));
            }
        }
    }

    private void writeAggregate(File file, List<SimulatedProvision> provisions, SimpleDateFormat periodFormat) throws IOException {
        // period -> charge code -> {quantity, amount}
        Map<String, Map<String, BigDecimal[]>> totals = new TreeMap<>();
        for (SimulatedProvision p : provisions) {
            // Totals are keyed by period, then charge code, in TreeMaps, so lines come out sorted;
            // yyyy-MM and yyyy strings sort in time order, and provisions with no code or start
            // date fall under an empty key that sorts first.
            BigDecimal[] total = totals.computeIfAbsent(format(periodFormat, p.getStartDate()), k -> new TreeMap<>())
                .computeIfAbsent(text(p.getCode()), k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
            total[0] = total[0].add(p.getQuantity() != null ? p.getQuantity() : BigDecimal.ZERO);
            // Null quantities and amounts add zero: two provisions of the same code and month with
            // quantities 2 and 3 and amounts 10.50 and null give one line with 5 and 10.50.
            total[1] = total[1].add(p.getAmountHt() != null ? p.getAmountHt() : BigDecimal.ZERO);
        }
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            writer.println(String.join(SEPARATOR, "period", "code", "quantity", "amount_ht"));
            for (Map.Entry<String, Map<String, BigDecimal[]>> period : totals.entrySet()) {
                for (Map.Entry<String, BigDecimal[]> code : period.getValue().entrySet()) {
                    writer.println(String.join(SEPARATOR, period.getKey(), code.getKey(), code.getValue()[0].toPlainString(), code.getValue()[1].toPlainString()));
                }
            }
        }
    }

    private static String format(SimpleDateFormat format, Date date) {
        return date == null ? "" : format.format(date);
    }

    private static String text(Object value) {
        // BigDecimal values use toPlainString so no exponent appears, e.g. 1E+3 is written as
        // 1000; other values use toString.
        return value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }
}
