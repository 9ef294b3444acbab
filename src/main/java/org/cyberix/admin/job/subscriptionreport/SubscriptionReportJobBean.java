/*
 * Builds a CSV report of subscriptions from the report files recorded in the SLM_FILE custom
 * table. execute first lists the table records that match the job's custom fields. For each record
 * it reads a JSON file through TerminalReportApi and turns every sale in it into one row. Rows
 * from all files are collected and sorted together, then written under a header into a new
 * timestamped file below the provider's chroot directory. The work runs in its own transaction,
 * and any failure is rethrown as IngenicoBusinessException. A null search result produces no file,
 * while an empty list produces a file holding only the header.
 */
package org.cyberix.admin.job.subscriptionreport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.api.TerminalReportApi;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.dto.terminalreport.PostSapDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.dto.terminalreport.ReportSalesRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Country;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.Address;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class SubscriptionReportJobBean extends BaseJobBean {

    @Inject
    private CustomTableApi customTableApi;

    @Inject
    private TerminalReportApi terminalReportApi;

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    private SubscriptionService subscriptionService;

    /**
     * REQUIRES_NEW keeps the report in a transaction separate from the calling job's.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobInstance jobInstance) {

        try {
            List<CustomTableRecordDto> customTable = searchSlmReportFiles(jobInstance);
            if (customTable != null) {

                // The file is created before any record is read, so a failure in the loop leaves
                // an empty file behind.
                File file = createCsvFile(getCSVFileOutputPath());
                List<String[]> allRows = new ArrayList<>();

                for (CustomTableRecordDto customTableRecordDto : customTable) {
                    // The record values are read with lowercase keys, while the search filters use
                    // uppercase column names. A missing key makes toString throw, which fails the
                    // whole run.
                    String customerId = customTableRecordDto.getValues().get("billing_account_code").toString();
                    String fileName = customTableRecordDto.getValues().get("filename").toString();
                    // Locale.ROOT keeps the lowercasing independent of the server locale, so this
                    // always yields self_declaration.
                    String selfDeclaration = customTableRecordDto.getValues().get("SELF_DECLARATION".toLowerCase(Locale.ROOT)).toString();
                    String status = customTableRecordDto.getValues().get("STATUS".toLowerCase(Locale.ROOT)).toString();

                    // The billing account code serves as the customer id that, together with the
                    // file name, locates the JSON.
                    String json = terminalReportApi.readDataFromFile(customerId, fileName);
                    List<String[]> rowDataList = extractData(json, selfDeclaration, fileName, status);
                    allRows.addAll(rowDataList);
                }

                // Sorting happens only once every file has been read, so rows from different files
                // interleave by country and account.
                sortRows(allRows);
                writeCsvFile(file, allRows);
            }
        } catch (Exception e) {
            log.error("Error while generating subscription report.", e);
            throw new IngenicoBusinessException("Error while generating subscription report.", e.getMessage());
        }
    }

    private List<CustomTableRecordDto> searchSlmReportFiles(JobInstance jobInstance) {

        PagingAndFiltering pagingAndFilteringUnsynch = new PagingAndFiltering();
        try {

            Map<String, Object> filters = new HashMap<>();

            // The value is cast to a primitive boolean, so this field must have a value.
            boolean isSelfDeclaration = (boolean) this.getParamOrCFValue(jobInstance, "subscriptionReportSelfDeclaration");
            Date createdDate = (Date) this.getParamOrCFValue(jobInstance, "subscriptionReportCreatedDate");
            String status = (String) this.getParamOrCFValue(jobInstance, "subscriptionReportStatus");

            // Self-declaration is always part of the filter; creation date and status are added
            // only when set.
            filters.put("SELF_DECLARATION", isSelfDeclaration);

            if (createdDate != null) {
                filters.put("CREATED", createdDate);
            }
            if (status != null) {
                filters.put("STATUS", status);
            }
            pagingAndFilteringUnsynch.setFilters(filters);

            return customTableApi.list("SLM_FILE", pagingAndFilteringUnsynch).getCustomTableData().getValues();
        } catch (Exception e) {
            log.warn("Cant get customFields for " + jobInstance.getJobTemplate(), e.getMessage());
            throw new IngenicoBusinessException("Cant get customFields for {} .", jobInstance.getJobTemplate(), e.getMessage());
        }
    }

    private File createCsvFile(String csvFilePath) {
        File file = new File(csvFilePath);
        try {
            // mkdirs returns false when the directories already exist, so the log line appears
            // only the first time.
            if (file.getParentFile().mkdirs()) {
                log.info("Directories created: {}", file.getParentFile());
            }
            // An earlier report with the same name is removed. Names have one-second resolution,
            // so two runs within the same second target the same file.
            if (file.exists() && file.delete()) {
                log.info("Existing CSV file deleted: {}", file);
            }
            // When createNewFile returns false the file is still returned, and the FileWriter in
            // writeCsvFile then truncates or creates it.
            if (file.createNewFile()) {
                log.info("New CSV file created: {}", file);
            } else {
                log.warn("Unable to create new CSV file: {}", file);
            }
            return file;
        } catch (IOException e) {
            log.error("Error creating CSV file: {}", file, e);
            throw new IngenicoBusinessException("Error creating CSV file {}.", file.getName(), e.getMessage());
        }
    }

    // Country code and billing account may be missing, so nulls are sorted first
    private void sortRows(List<String[]> allRows) {
        // The sort keys are country code, then billing account, then sales document. For example,
        // a row with a null country comes before a row with FR.
        allRows.sort(Comparator.comparing((String[] row) -> row[0], Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(row -> row[1], Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(row -> row[2], Comparator.nullsFirst(Comparator.<String>naturalOrder())));
    }

    private void writeCsvFile(File file, List<String[]> allRows) {
        // Try-with-resources closes the CSVWriter and its FileWriter, which flushes the rows even
        // when writing fails partway.
        try (CSVWriter writer = new CSVWriter(new FileWriter(file))) {
            writeCsvHeader(writer);
            for (String[] rowData : allRows) {
                writer.writeNext(rowData);
            }
        } catch (IOException e) {
            log.error("Error while writing CSV file.", e);
            throw new IngenicoBusinessException("Error while writing CSV file.", e.getMessage());
        }
    }

    private void writeCsvHeader(CSVWriter writer) {
        // The header order must match the row array built in extractData.
        String[] header = {"CountryCode", "BillingAccount", "SalesDoc", "SelfDeclaration", "TotalTerminales", "CustomerId", "FileName", "FileStatus"};
        writer.writeNext(header);
    }


    /**
     * An IOException, including a JSON parse error, drops only that file's rows. An unknown sales
     * document throws BusinessException instead, which aborts the whole report.
     */
    private List<String[]> extractData(String json, String selfDeclaration, String fileName, String status) {

        try {

            ObjectMapper objectMapper = new ObjectMapper();
            ReportRequestDTO_V2 reportRequestDTO = objectMapper.readValue(json, ReportRequestDTO_V2.class);
            String customerId = reportRequestDTO.getCustomerId();

            List<String[]> result = new ArrayList<>();

            for (ReportSalesRequestDTO_V2 salesRequestDTO : reportRequestDTO.getSales()) {
                String salesDoc = salesRequestDTO.getSalesDoc();
                // The sales document number is looked up as a subscription code.
                Subscription subscription = subscriptionService.findByCode(salesDoc);
                if (subscription == null) {
                    throw new BusinessException(String.format("Subscription code %s not found", salesDoc));
                }
                // Both values stay null when any link from user account to address, country or
                // billing account is missing.
                String countryCode = null;
                String billingAccount = null;

                UserAccount userAccount = subscription.getUserAccount();
                if (userAccount != null) {
                    Address address = userAccount.getAddress();
                    if (address != null) {
                        Country country = address.getCountry();
                        if (country != null) {
                            countryCode = country.getCountryCode();
                        }
                    }
                    BillingAccount billingAccountObj = userAccount.getBillingAccount();
                    if (billingAccountObj != null) {
                        billingAccount = billingAccountObj.getCode();
                    }
                }

                // The count adds up the terminal lists of all postSap entries. For example,
                // entries with 3 and 2 terminals give "5".
                int totalTerminals = 0;
                for (PostSapDTO postSapDTO : salesRequestDTO.getPostSap()) {
                    totalTerminals += postSapDTO.getTerminals().size();
                }

                String[] rowData = new String[]{countryCode, billingAccount, salesDoc, selfDeclaration, String.valueOf(totalTerminals), customerId, fileName, status};
                result.add(rowData);
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    /**
     * The path is the chroot directory of the current user's provider, followed by
     * /SLM/Subscription_report_ and a local timestamp. The time part uses hyphens, so the name
     * contains no colons.
     */
    public String getCSVFileOutputPath() {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
        String isoDateTime = dateFormat.format(new Date());
        String fileName = "Subscription_report_" + isoDateTime + ".csv";
        return providerRoot + "/SLM/" + fileName;
    }

}
