/*
 * Exports one month of distributor invoices from the custom table ct_distributor_invoice to a
 * semicolon-separated text file, then stamps each exported record with that file's name. execute
 * works out the month from the run-time parameters or uses the previous month. It then selects the
 * invoices created in a window tied to that month and derives the next file number from a name
 * already stored on one of those records. Each invoice becomes three lines through toCSVParagraph,
 * and saveToCSV writes all lines and returns the ids of the invoices it wrote. The run's result
 * object is kept in a field so the helpers can register errors on it, so execute must assign it
 * before they run.
 */
package com.obroto.export;

import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PostConstruct;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class FibuDestributeurExportJob extends Job {

    public Logger logger = LoggerFactory.getLogger(FibuDestributeurExportJob.class);

    @Inject
    protected ParamBeanFactory paramBeanFactory;
    @Inject
    private CustomTableService customTableService;

    /**
     * Holds the result of the run in progress. execute assigns it before toCSVParagraph or
     * saveToCSV register errors on it.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Root directory read once in init. retrieveFilePath puts it in front of every output path.
     */
    private String chrootDir;

    /**
     * Key looked up in the job's run-time parameters. The text after it is read as month/year.
     */
    public static final String MOIS_EXPORTE = "MOIS_EXPORTE";

    public static final String CT_NAME_DISTRIBUTOR_INVOICE = "ct_distributor_invoice";
    /**
     * Built once in init from the French locale, so every amount gets a decimal comma, two fixed
     * decimals and digit grouping.
     */
    private DecimalFormat decimalFormat;

    @PostConstruct
    public void init() {
        this.decimalFormat = getDecimalFormat();
        this.chrootDir = paramBeanFactory.getChrootDir();
    }

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        String runTimeParametres = jobInstance.getRunTimeParametres();
        // Everything after the key and one separator character is taken, so month/year must end
        // the parameter string: 'MOIS_EXPORTE=3/2024' gives '3/2024'. Without the key, a run in
        // January 2025 uses '12/2024'.
        String expotMonthYearExpression = Objects.nonNull(runTimeParametres) && runTimeParametres.contains(MOIS_EXPORTE)
                ? runTimeParametres.substring(runTimeParametres.indexOf(MOIS_EXPORTE) + MOIS_EXPORTE.length() + 1)
                : LocalDate.now().minusMonths(1).getMonthValue() + "/" + LocalDate.now().minusMonths(1).getYear();
        // A month or year that is not an integer, or a value without '/', throws out of execute
        // before any query runs.
        int monthExport = Integer.parseInt(expotMonthYearExpression.split("/")[0]);
        int yearExport = Integer.parseInt(expotMonthYearExpression.split("/")[1]);
        // Day 2 is used. For 3/2024 the query covers creation dates from 2024-03-02 00:00 up to,
        // but not including, 2024-04-02 00:00.
        LocalDate exportDate = LocalDate.of(yearExport, monthExport, 2);
        List<Map<String, Object>> customTableRecordDtos = selectAllInvoiceInDate(exportDate);
        // Yields the number of a file already named on these records, or 0. The new file takes the
        // next number, so a first run for 3/2024 writes FIBU_FR11_DIST_202403_01.txt.
        Long exportFileNumber = computeGeneratedFileForAMonth(monthExport, yearExport, customTableRecordDtos);
        Path filePath = retrieveFilePath(monthExport, yearExport, "FIBU_GRD/FIBU", exportFileNumber + 1);
        // Each invoice gets a base of 3 * position + 1 (1, 4, 7, ...). An invoice that fails
        // conversion contributes no lines, but the numbers it would have used are not given to the
        // next invoice.
        List<Long> idsOfItemsCorrectlyProcessed = saveToCSV(filePath, IntStream.range(0, customTableRecordDtos.size())
                .mapToObj(index -> toCSVParagraph(customTableRecordDtos.get(index), new Date(yearExport, monthExport, 1), 3 * index + 1))
                .flatMap(List::stream)
                .collect(Collectors.toList()));
        // file_name_fibu is written only for the ids returned by saveToCSV, which returns none
        // after logging an IOException.
        idsOfItemsCorrectlyProcessed.stream().forEach(id -> customTableService.updateValue(CT_NAME_DISTRIBUTOR_INVOICE, id, "file_name_fibu", filePath.getFileName().toString()));
        // Reached both when no invoice was selected or converted and when writing failed. In the
        // first case saveToCSV has still opened the file for writing, so an empty file stays at
        // filePath.
        if (idsOfItemsCorrectlyProcessed.isEmpty()) {
            jobExecutionResult.setReport("no invoice to be processed for " + exportDate.format(DateTimeFormatter.ofPattern("MM/yyyy")));
            return;
        }
        // Counts invoices, not lines, because only first lines carry an id.
        jobExecutionResult.setNbItemsCorrectlyProcessed(idsOfItemsCorrectlyProcessed.size());
        jobExecutionResult.setReport(idsOfItemsCorrectlyProcessed.size() + " invoices has been processed and exported to " + filePath);
    }

    /**
     * Reads the number from whichever non-null file_name_fibu the stream finds first, not the
     * highest one: FIBU_FR11_DIST_202403_02.txt gives 2. A name whose middle part is empty or not
     * numeric throws, and execute does not catch it.
     */
    private Long computeGeneratedFileForAMonth(int monthExport, int yearExport, List<Map<String, Object>> customTableRecordDtos) {
        Long numberOfGeneratedFile = customTableRecordDtos.stream()
                .map(record -> record.get("file_name_fibu"))
                .filter(Objects::nonNull)
                .findAny()
                // file number sits between "FIBU_FR11_DIST_YYYYMM_" and ".txt"
                .map(fileName -> ((String) fileName).substring(22, ((String) fileName).length() - 4))
                .map(number -> Long.parseLong(number))
                .orElse(null);
        return numberOfGeneratedFile != null ? numberOfGeneratedFile : 0L;
    }

    /**
     * Builds chrootDir, separator, folder, separator and name, padding month and file number to
     * two digits. Month 3, year 2024 and number 1 give FIBU_FR11_DIST_202403_01.txt under
     * FIBU_GRD/FIBU. Numbers from 100 up get three digits, which computeGeneratedFileForAMonth
     * still parses.
     */
    private Path retrieveFilePath(int monthExport, int yearExport, String folderFibu, Long exportFileNumber) {
        String cf_prv_fibu_folder = File.separator + folderFibu;
        String fileName = File.separator + "FIBU_FR11_DIST_"
                + yearExport + ((monthExport < 10) ? "0" : "") + monthExport +
                "_" +
                ((exportFileNumber < 10) ? ("0" + exportFileNumber) : exportFileNumber) +
                ".txt";
        Path filePath = Path.of(chrootDir + cf_prv_fibu_folder + fileName);
        return filePath;
    }

    /**
     * The caller passes one number per line before this invoice's lines, so column 6 counts the
     * lines of the file without overlap: 2 and 3 for invoice 0, 5 and 6 for invoice 1. Any
     * missing or wrongly typed field falls through to the catch. That drops only this invoice and
     * registers an error.
     */
    public List<Map<String, Object>> toCSVParagraph(Map<String, Object> recordDto, Date dateExecutionRapport, int index) {
        try {
            BigDecimal totalAmountWithVat = (BigDecimal) recordDto.get("total_amount_with_vat");
            BigDecimal totalVatAmount = (BigDecimal) recordDto.get("total_vat_amount");
            BigDecimal totalExVatAmount = (BigDecimal) recordDto.get("total_amount_ex_vat");
            String invoiceNumber = (String) recordDto.get("invoice_number");
            int length = invoiceNumber.length();
            // Keeps the last five characters, so INV2024000123 gives 00123. Numbers of five or
            // fewer characters are kept whole, and the second and third lines receive only this
            // short form.
            String invoiceNumberLastFiveDigits = length > 5 ? invoiceNumber.substring(length - 5, length) : invoiceNumber;
            LocalDateTime invoice_date = ((Timestamp) recordDto.get("invoice_date")).toLocalDateTime();
            LocalDateTime settlement_date = ((Timestamp) recordDto.get("settlement_date")).toLocalDateTime();
            // A positive total marks a facture. A zero or negative total makes each line builder
            // choose its alternative codes.
            boolean isFacture = totalAmountWithVat.compareTo(BigDecimal.ZERO)>0;
            Map<String, Object> firstLine = computeFirstLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, settlement_date, (String) recordDto.get("code_vat"),isFacture);
            // Only the first line carries the record id. saveToCSV collects and removes it, so
            // each converted invoice is counted once.
            firstLine.put("id", recordDto.get("id"));
            Map<String, Object> secondLine = computeSecondLine(invoiceNumberLastFiveDigits, invoice_date, totalAmountWithVat, totalVatAmount, isFacture, index);
            Map<String, Object> thirdLine = computeThirdLine(invoiceNumberLastFiveDigits, invoice_date, totalExVatAmount, isFacture, index);
            return Arrays.asList(firstLine, secondLine, thirdLine);
        } catch (Exception e) {
            jobExecutionResult.registerError("there was an error during data processing" + e.getMessage());
            logger.error("there was an error during data processing", e);
            return Collections.emptyList();
        }
    }

    /**
     * Keys left unset here, such as 13 and 20 to 24, come out as empty fields because the schema
     * defines 26 columns. Column 11 is the run date, so re-running the job changes it.
     */
    private Map<String, Object> computeFirstLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, LocalDateTime settlement_date, String code_vat, boolean isFacture) {
        Map<String, Object> firstLine = new HashMap<>();
        firstLine.put("1", "EULVIS");
        firstLine.put("2", "T_FR");
        firstLine.put("3", "SAP");
        firstLine.put("4", "T_FR");
        // Same value as column 15, e.g. 00123/10/2024 for an invoice dated in 2024.
        firstLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        firstLine.put("6", isFacture?"KR":"YY");
        firstLine.put("7", "1");
        firstLine.put("8", "FB01");
        firstLine.put("9", invoice_date.format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        firstLine.put("10", "FR11");
        firstLine.put("11", LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        firstLine.put("12", "EUR");
        firstLine.put("14", "100001000000");
        firstLine.put("15", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        firstLine.put("16", "266374664");
        firstLine.put("17", "T_FR:" + invoiceNumber);
        firstLine.put("18", code_vat);
        firstLine.put("19", "N");
        firstLine.put("25", "N000");
        firstLine.put("26", settlement_date.format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        return firstLine;
    }

    /**
     * Receives the five-character short form under the name invoiceNumber. Column 6 is the
     * caller's base plus one. The amount with VAT fills 9 and 10, and the VAT amount fills 11 and
     * 14, all as French-formatted strings.
     */
    private Map<String, Object> computeSecondLine(String invoiceNumber, LocalDateTime invoice_date, BigDecimal amountWithVat, BigDecimal totalVatAmount, boolean isFacture, int index) {
        Map<String, Object> secondLine = new HashMap<>();
        secondLine.put("1", "EULVIS");
        secondLine.put("2", "T_FR");
        secondLine.put("3", "SAP");
        secondLine.put("4", "T_FR");
        secondLine.put("5", invoiceNumber + "/10/" + invoice_date.getYear());
        secondLine.put("6", index + 1);
        secondLine.put("7", "2");
        secondLine.put("8", isFacture?"31":"999999999");
        // With the French format, 1234.5 is written as 1 234,50: a grouping space and a decimal
        // comma.
        secondLine.put("9", decimalFormat.format(amountWithVat));
        secondLine.put("10", decimalFormat.format(amountWithVat));
        secondLine.put("11", decimalFormat.format(totalVatAmount));
        secondLine.put("14", decimalFormat.format(totalVatAmount));
        secondLine.put("15", 0);
        secondLine.put("18", "FR1190000001");
        secondLine.put("21", "E3-50");
        // Day and month are not zero-padded, as in Facture Ixnebex 00123 5 3 2024. With a
        // four-digit year and a number of at most five characters, the text stays within 32
        // characters, under the 50-character cap.
        String textSAP25 = "Facture Ixnebex " + invoiceNumber + " " + invoice_date.getDayOfMonth() + " " + invoice_date.getMonth().getValue() + " " + invoice_date.getYear();
        secondLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        return secondLine;
    }

    /**
     * Puts the amount without VAT in columns 13 and 14 and the caller's base plus two in column 6.
     */
    private Map<String, Object> computeThirdLine(String invoiceNumber, LocalDateTime invoice_date, BigDecimal totalExVatAmount, boolean isFacture, int index) {
        Map<String, Object> thirdLine = new HashMap<>();
        thirdLine.put("1", "EULVIS");
        thirdLine.put("2", "T_FR");
        thirdLine.put("3", "SAP");
        thirdLine.put("4", "T_FR");
        thirdLine.put("5", invoiceNumber + "/10/" + invoice_date.getYear());
        thirdLine.put("6", index + 2);
        thirdLine.put("7", "2");
        thirdLine.put("8", isFacture?"40":"50");
        thirdLine.put("13", decimalFormat.format(totalExVatAmount));
        thirdLine.put("14", decimalFormat.format(totalExVatAmount));
        thirdLine.put("15", isFacture?"413111":"999999999");
        thirdLine.put("16", isFacture?"BE":"Y_TEST_Y");
        thirdLine.put("18", "FR1190000001");
        thirdLine.put("21", "E3-50");
        // Built the same way as column 25 of the second line, so both lines of an invoice carry
        // identical text.
        String textSAP25 = "Facture Ixnebex " + invoiceNumber + " " + invoice_date.getDayOfMonth() + " " + invoice_date.getMonth().getValue() + " " + invoice_date.getYear();
        thirdLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        return thirdLine;
    }

    /**
     * The cast holds because the number instance for this locale is a DecimalFormat. The pattern
     * then forces two decimals and groups of three while keeping the locale's separators.
     */
    private static DecimalFormat getDecimalFormat() {
        final NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("###,##0.00");
        return df;
    }

    /**
     * Takes the lines of all invoices in file order. Ids are collected from first lines before
     * anything is written, and the list is cleared if writing fails.
     */
    public List<Long> saveToCSV(Path resultCSVFile, List<Map<String, Object>> records) {
        ArrayList<Long> ids = new ArrayList<>();
        CsvMapper csvMapper = new CsvMapper();
        CsvSchema invoiceCsvSchema = buildInvoiceCsvSchema();
        records.stream()
                .filter(recordDto -> Objects.nonNull(recordDto.get("id")))
                .forEach(recordDto -> ids.add(((BigInteger) recordDto.remove("id")).longValue()));
        try {
            csvMapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
            // The writer is closed once all lines are written, which flushes them to the file.
            try (SequenceWriter sequenceWriter = csvMapper.writer(invoiceCsvSchema).writeValues(new File(resultCSVFile.toUri()))) {
                sequenceWriter.writeAll(records);
            }
        } catch (IOException e) {
            jobExecutionResult.registerError("there was a csv file saving error");
            logger.error("there was a csv file saving error", e);
            ids.clear();
        }
        return ids;
    }

    /**
     * Columns are named by the strings 1 to 26, matching the map keys the line builders set.
     * Fields are separated by ';' and lines end with a newline, with no header row and no quoting,
     * so each value is written exactly as the map holds it.
     */
    private CsvSchema buildInvoiceCsvSchema() {
        return CsvSchema.builder()
                .addColumn("1", CsvSchema.ColumnType.STRING)
                .addColumn("2", CsvSchema.ColumnType.STRING)
                .addColumn("3", CsvSchema.ColumnType.STRING)
                .addColumn("4", CsvSchema.ColumnType.STRING)
                .addColumn("5", CsvSchema.ColumnType.STRING)
                .addColumn("6", CsvSchema.ColumnType.STRING)
                .addColumn("7", CsvSchema.ColumnType.NUMBER)
                .addColumn("8", CsvSchema.ColumnType.STRING)
                .addColumn("9", CsvSchema.ColumnType.NUMBER_OR_STRING)
                .addColumn("10", CsvSchema.ColumnType.STRING)
                .addColumn("11", CsvSchema.ColumnType.STRING)
                .addColumn("12", CsvSchema.ColumnType.STRING)
                .addColumn("13", CsvSchema.ColumnType.STRING)
                .addColumn("14", CsvSchema.ColumnType.STRING)
                .addColumn("15", CsvSchema.ColumnType.STRING)
                .addColumn("16", CsvSchema.ColumnType.STRING)
                .addColumn("17", CsvSchema.ColumnType.STRING)
                .addColumn("18", CsvSchema.ColumnType.STRING)
                .addColumn("19", CsvSchema.ColumnType.STRING)
                .addColumn("20", CsvSchema.ColumnType.STRING)
                .addColumn("21", CsvSchema.ColumnType.STRING)
                .addColumn("22", CsvSchema.ColumnType.STRING)
                .addColumn("23", CsvSchema.ColumnType.STRING)
                .addColumn("24", CsvSchema.ColumnType.STRING)
                .addColumn("25", CsvSchema.ColumnType.STRING)
                .addColumn("26", CsvSchema.ColumnType.NUMBER_OR_STRING)
                .build().withColumnSeparator(';').withLineSeparator("\n").withoutQuoteChar().withoutHeader();
    }

    /**
     * The start is included and the end is excluded, so a record created exactly at the upper bound
     * is picked up by next month's run only. The dates are concatenated into the SQL text.
     */
    private List<Map<String, Object>> selectAllInvoiceInDate(LocalDate dateExecutionRapport) {
        // The bounds are rendered through Timestamp.toString, giving creation_date >= '2024-03-02
        // 00:00:00.0' AND creation_date < '2024-04-02 00:00:00.0' for 3/2024.
        Map<String, Object> sql = new HashMap<>();
        sql.put("SQL", "creation_date"
                + " >= '" + Timestamp.valueOf(dateExecutionRapport.atStartOfDay())
                + "' AND creation_date < '" + Timestamp.valueOf(dateExecutionRapport.plusMonths(1).atStartOfDay()) + "'"
        );
        // Returns the matching rows as maps keyed by column name, which toCSVParagraph and
        // computeGeneratedFileForAMonth read.
        return customTableService.list(CT_NAME_DISTRIBUTOR_INVOICE, new PaginationConfiguration(sql));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Reports the mediation category to the job framework.
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
