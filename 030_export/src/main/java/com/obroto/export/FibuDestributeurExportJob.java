/*
 * Exports one month of distributor invoices from the ct_distributor_invoice custom table into a
 * semicolon-separated text file for accounting, then stamps each exported record with the file
 * name and run time. The job picks the month from the runtime parameters or defaults to the
 * previous month, and loads every invoice created in that month. It turns each invoice into a
 * header line, a totals line and one line per non-null VAT amount. All lines go through saveToCSV,
 * which strips the record ids before writing and returns them only if the write succeeds. A
 * counter shared across all invoices numbers the lines in order, and the jobExecutionResult field
 * lets the helper methods register errors during a run.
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
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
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

/**
 * fibu gen job
 */
@Stateless
public class FibuDestributeurExportJob extends Job {
    /**
     * Runtime parameter key; the month/year value is read from the text that follows this key.
     */
    public static final String MOIS_EXPORTE = "MOIS_EXPORTE";
    /**
     * Custom table that supplies the invoices and receives the file_name_fibu and export_date
     * stamps.
     */
    public static final String CT_NAME_DISTRIBUTOR_INVOICE = "ct_distributor_invoice";
    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    private CustomTableService customTableService;

    /**
     * Set at the start of execute so toCSVParagraph and saveToCSV can register errors on the
     * current run; it holds nothing before the first execute call.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Shared French-locale formatter for amounts, built once in init.
     */
    private DecimalFormat decimalFormat;
    private String chrootDir;

    /**
     * Runs after injection, so paramBeanFactory is available when the chroot directory is read.
     */
    @PostConstruct
    public void init() {
        decimalFormat = getDecimalFormat();
        chrootDir = paramBeanFactory.getChrootDir();
    }

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        // Parameters may be null, or may lack MOIS_EXPORTE; either case falls back to the previous
        // month.
        String runTimeParametres = jobInstance.getRunTimeParametres();
        // Skips the key plus one separator character and takes everything after it, so the
        // month/year value must come last. For example, "MOIS_EXPORTE=05/2023" yields "05/2023",
        // and a run in January 2024 with no key yields "12/2023".
        String expotMonthYearExpression = Objects.nonNull(runTimeParametres) && runTimeParametres.contains(MOIS_EXPORTE) ? runTimeParametres.substring(runTimeParametres.indexOf(MOIS_EXPORTE) + MOIS_EXPORTE.length() + 1)
                : LocalDate.now().minusMonths(1).getMonthValue() + "/" + LocalDate.now().minusMonths(1).getYear();

        // A value without a slash or with non-numeric parts throws here, before any file or record
        // is touched.
        int monthExport = Integer.parseInt(expotMonthYearExpression.split("/")[0]);
        int yearExport = Integer.parseInt(expotMonthYearExpression.split("/")[1]);
        // First day of the export month; it bounds the query and supplies the posting-period date
        // in column 11.
        LocalDate exportDate = LocalDate.of(yearExport, monthExport, 1);
        // Captured once so every stamped record gets the same export_date.
        LocalDateTime execDate = LocalDateTime.now();

        // Shared line counter; toCSVParagraph increments it once per generated line across all
        // invoices, so numbering continues from one invoice to the next.
        AtomicInteger count = new AtomicInteger(0);
        List<Map<String, Object>> customTableRecordDtos = selectAllInvoiceInDate(exportDate);
        // The file number is one more than the number already stored on a record of this month.
        // The first export of May 2023 therefore gets _01, and a re-run after that gets _02.
        Path filePath = retrieveFilePath(monthExport, yearExport, "FIBU_GRD/FIBU",
                computeGeneratedFileForAMonth(monthExport, yearExport, customTableRecordDtos) + 1);
        // The stream is sequential, so invoices are processed in list order and the counter values
        // follow that order. An invoice that fails to convert contributes an empty list, so its id
        // never reaches saveToCSV and it is not stamped.
        List<Long> idsOfItemsCorrectlyProcessed = saveToCSV(filePath,
                IntStream.range(0, customTableRecordDtos.size()).mapToObj(index -> toCSVParagraph(customTableRecordDtos.get(index), new Date(yearExport, monthExport, 1), index, exportDate, count))
                        .flatMap(Collection::stream).collect(Collectors.toList()));
        // Each written record is stamped with the file name and the run time. This happens after
        // saveToCSV returns, and only for the records it reports as written.
        idsOfItemsCorrectlyProcessed.stream().forEach(id -> {
            customTableService.updateValue(CT_NAME_DISTRIBUTOR_INVOICE, id, "file_name_fibu", filePath.getFileName().toString());
            customTableService.updateValue(CT_NAME_DISTRIBUTOR_INVOICE, id, "export_date", execDate);
        });
        // An empty list covers both cases: no invoice in the month, or a failed write (saveToCSV
        // clears the ids).
        if (idsOfItemsCorrectlyProcessed.isEmpty()) {
            jobExecutionResult.setReport("no invoice to be processed for " + exportDate.format(DateTimeFormatter.ofPattern("MM/yyyy")));
            return;
        }
        jobExecutionResult.setNbItemsCorrectlyProcessed(idsOfItemsCorrectlyProcessed.size());

        jobExecutionResult.setReport(idsOfItemsCorrectlyProcessed.size() + " invoices has been processed and exported to " + filePath);
    }

    /**
     * Reads the file number from the first record found with a non-null file_name_fibu and returns
     * 0 when none has one. For "FIBU_FR11_DIST_202305_01.txt", characters 22 up to the ".txt"
     * suffix are "01", which parses to 1. A name shorter or shaped differently from this pattern
     * would throw.
     */
    private Long computeGeneratedFileForAMonth(int monthExport, int yearExport, List<Map<String, Object>> customTableRecordDtos) {
        final Long numberOfGeneratedFile = customTableRecordDtos.stream()
                .map(record -> record.get("file_name_fibu"))
                .filter(Objects::nonNull)
                .findAny()
                .map(fileName -> ((String) fileName).substring(22, ((String) fileName).length() - 4))
                .map(number -> Long.parseLong(number))
                .orElse(null);
        return numberOfGeneratedFile != null ? numberOfGeneratedFile : 0;
    }

    private Path retrieveFilePath(int monthExport, int yearExport, String folderFibu, Long exportFileNumber) {
        // The folder is relative to the chroot directory, so a separator is prefixed before it is
        // appended.
        String cf_prv_fibu_folder = File.separator + folderFibu;
        // FIBU_FR11_DIST_202305_01
        String fileName = File.separator + "FIBU_FR11_DIST" + "_" + yearExport + (monthExport < 10 ? "0" : "") + monthExport + "_"
                + ((exportFileNumber < 10) ? "0" + exportFileNumber : exportFileNumber) + ".txt";
        return Path.of(chrootDir + cf_prv_fibu_folder + fileName);
    }

    /**
     * Converts one invoice into its output lines, or an empty list when any field is missing or
     * has an unexpected type, after registering the error. Only the first line carries the record
     * id, which saveToCSV later removes and returns.
     */
    public List<Map<String, Object>> toCSVParagraph(Map<String, Object> recordDto, Date dateExecutionRapport, int index, LocalDate exportDate, AtomicInteger ct) {
        try {
            BigDecimal totalAmountWithVat = (BigDecimal) recordDto.get("total_amount_with_vat");
            BigDecimal totalVatAmount = (BigDecimal) recordDto.get("total_vat_amount");
            BigDecimal totalExVatAmount = (BigDecimal) recordDto.get("total_amount_ex_vat");

            // The three VAT-rate amounts keyed by the codes written in column 16; a null amount
            // means no line for that rate.
            Map<String, BigDecimal> totalExVatAmountList = new HashMap<>();
            totalExVatAmountList.put("BD", Objects.isNull(recordDto.get("amount_ex_vat_0_0")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_0_0"));
            totalExVatAmountList.put("BB", Objects.isNull(recordDto.get("amount_ex_vat_5_5")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_5_5"));
            totalExVatAmountList.put("BE", Objects.isNull(recordDto.get("amount_ex_vat_20")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_20"));
            String invoiceNumber = (String) recordDto.get("invoice_number");
            int length = invoiceNumber.length();
            // Invoice numbers of five characters or fewer are used whole. For example,
            // "FA2023000123" gives "00123".
            String invoiceNumberLastFiveDigits = length > 5 ? invoiceNumber.substring(length - 5, length) : invoiceNumber;
            LocalDateTime invoice_date = ((java.sql.Timestamp) recordDto.get("invoice_date")).toLocalDateTime();
            LocalDateTime settlement_date = ((java.sql.Timestamp) recordDto.get("settlement_date")).toLocalDateTime();
            // A strictly positive total means an invoice; zero or negative is treated as a credit
            // note. This choice drives columns 6, 8 and the column 25 text.
            boolean isFacture = totalAmountWithVat.compareTo(BigDecimal.ZERO) > 0;
            // The counter is taken once for each line, including this first line, so the numbers
            // written in column 6 of later lines skip the header line's value.
            int count = ct.incrementAndGet();
            final Map<String, Object> firstLine = computeFirstLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, settlement_date, (String) recordDto.get("code_vat"), isFacture, exportDate, count);
            firstLine.put("id", recordDto.get("id"));
            count = ct.incrementAndGet();
            final Map<String, Object> secondLine = computeSecondLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, totalAmountWithVat, totalVatAmount, isFacture, index, count);

            List<Map<String, Object>> lines = new ArrayList<>();
            lines.addAll(Arrays.asList(firstLine, secondLine));

            // HashMap iteration order decides the order of the per-rate lines within an invoice,
            // and the counter values they receive.
            for (Map.Entry<String, BigDecimal> entry : totalExVatAmountList.entrySet()) {
                if (Objects.nonNull(entry.getValue())) {
                    count = ct.incrementAndGet();
                    lines.add(computeThirdLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, totalExVatAmount, entry, isFacture, index, count));
                }
            }
            return lines;
        } catch (Exception e) {
            jobExecutionResult.registerError("there was an error during data processing" + e.getMessage());
            log.error("there was an error during data processing", e);
            return Collections.emptyList();
        }
    }

    /**
     * Header line of an invoice. Its reference in columns 5 and 15 is built from the last five
     * digits plus "/10/" and the invoice year. Column 6 holds KR for an invoice or KG for a credit
     * note.
     */
    private Map<String, Object> computeFirstLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, LocalDateTime settlement_date, String code_vat, boolean isFacture,
                                                 LocalDate exportDate, int count) {
        Map<String, Object> firstLine = new HashMap<>();
        firstLine.put("1", "EULVIS");
        firstLine.put("2", "T_FR");
        firstLine.put("3", "SAP");
        firstLine.put("4", "T_FR");
        firstLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        firstLine.put("6", isFacture ? "KR" : "KG");
        firstLine.put("7", "1");
        firstLine.put("8", "FB01");
        firstLine.put("9", invoice_date.format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        firstLine.put("10", "FR11");
        // Last day of the export month, with leap years handled. An export month of 02/2024 gives
        // "29022024".
        firstLine.put("11", exportDate.withDayOfMonth(exportDate.getMonth().length(exportDate.isLeapYear())).format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        firstLine.put("12", "EUR");
        firstLine.put("14", invoiceNumber);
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
     * Totals line: the amount including VAT and the VAT amount, each written twice. Column 8 is 31
     * for an invoice and 21 for a credit note.
     */
    private Map<String, Object> computeSecondLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, BigDecimal amountWithVat, BigDecimal totalVatAmount,
                                                  boolean isFacture, int index, int count) {
        Map<String, Object> secondLine = new HashMap<>();
        secondLine.put("1", "EULVIS");
        secondLine.put("2", "T_FR");
        secondLine.put("3", "SAP");
        secondLine.put("4", "T_FR");
        secondLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        secondLine.put("6", count);
        secondLine.put("7", "2");
        secondLine.put("8", isFacture ? "31" : "21");
        // Amounts use the French pattern, with a decimal comma and the locale's grouping
        // separator. The minus sign is stripped, so the sign is carried only by the key in column
        // 8. For example, -1234.5 becomes "1 234,50" with the French grouping character.
        secondLine.put("9", decimalFormat.format(amountWithVat).replace("-", ""));
        secondLine.put("10", decimalFormat.format(amountWithVat).replace("-", ""));
        secondLine.put("11", decimalFormat.format(totalVatAmount).replace("-", ""));
        secondLine.put("12", decimalFormat.format(totalVatAmount).replace("-", ""));
        secondLine.put("15", 0);
        // col 17 vide
        secondLine.put("18", "FR1190000001");
        // col 20 vide
        secondLine.put("21", "E3-50");
        // Day and month are padded by hand, so 5 March 2023 appears as "05 03 2023" in the text.
        String dayOfMonth = invoice_date.getDayOfMonth() < 10 ? "0" + invoice_date.getDayOfMonth() : "" + invoice_date.getDayOfMonth();
        String month = invoice_date.getMonth().getValue() < 10 ? "0" + invoice_date.getMonth().getValue() : "" + invoice_date.getMonth().getValue();
        String textFact = "Facture Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textAvo = "Avoir Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textSAP25 = isFacture ? textFact : textAvo;
        // The text is cut to its first 50 characters. "Facture Ixnebex FA2023000123 du 05 03 2023"
        // has 42 characters and stays whole.
        secondLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        return secondLine;
    }

    /**
     * One line per non-null VAT-rate amount. Callers skip null entries, so entry.getValue() is
     * never null here.
     */
    private Map<String, Object> computeThirdLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, BigDecimal totalExVatAmount,
                                                 Map.Entry<String, BigDecimal> entry,
                                                 boolean isFacture,
                                                 int index, int count) {

        Map<String, Object> thirdLine = new HashMap<>();
        {
            thirdLine.put("1", "EULVIS");
            thirdLine.put("2", "T_FR");
            thirdLine.put("3", "SAP");
            thirdLine.put("4", "T_FR");
            thirdLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
            thirdLine.put("6", count);
            thirdLine.put("7", "2");
            // The sign of this rate's amount decides the key: strictly positive gives 40, zero or
            // negative gives 50.
            thirdLine.put("8", entry.getValue().compareTo(BigDecimal.ZERO) > 0 ? "40" : "50");
            // col 9 vide
            // col 10 vide
            // col 11 vide
            // col 12 vide
            thirdLine.put("13", decimalFormat.format(entry.getValue()).replace("-", ""));
            thirdLine.put("14", decimalFormat.format(entry.getValue()).replace("-", ""));
            thirdLine.put("15", "413111");
            // Writes the rate code (BD, BB or BE) for this amount.
            thirdLine.put("16", Objects.isNull(entry.getValue()) ? "" : entry.getKey());
            // col 17 vide
            thirdLine.put("18", "FR1190000001");
            // col 20 vide
            thirdLine.put("21", "E3-50");
            // Same padding and 50-character cut as the totals line, so all lines of one invoice
            // carry the same text.
            String dayOfMonth = invoice_date.getDayOfMonth() < 10 ? "0" + invoice_date.getDayOfMonth() : "" + invoice_date.getDayOfMonth();
            String month = invoice_date.getMonth().getValue() < 10 ? "0" + invoice_date.getMonth().getValue() : "" + invoice_date.getMonth().getValue();
            String textFact = "Facture Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
            String textAvo = "Avoir Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();

            String textSAP25 = isFacture ? textFact : textAvo;
            thirdLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        }
        // col 26 vide
        return thirdLine;
    }

    /**
     * Casts the locale's NumberFormat to DecimalFormat so a fixed two-decimal pattern can be
     * applied, while the fr-FR separators are kept.
     */
    private static DecimalFormat getDecimalFormat() {
        final NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
        DecimalFormat df = ((DecimalFormat) nf);
        df.applyPattern("###,##0.00");
        return df;
    }

    /**
     * write records into a file with csv format
     *
     * @param resultCSVFile
     * @param records
     * @return a list of ids which correspond to records successfully processed
     */
    public List<Long> saveToCSV(Path resultCSVFile, List<Map<String, Object>> records) {
        // Ids are gathered before the write. If writing fails they are cleared, so no record is
        // stamped for a file that was not completely written.
        ArrayList<Long> ids = new ArrayList<>();
        CsvMapper csvMapper = new CsvMapper();
        final CsvSchema invoiceCsvSchema = buildInvoiceCsvSchema();
        // Only header lines carry an id, and removing it keeps it out of the written columns. The
        // value is cast to BigInteger, so an id of any other type throws here, outside the
        // IOException handler.
        records.stream().filter(recordDto -> Objects.nonNull(recordDto.get("id"))).forEach(recordDto -> ids.add(((BigInteger) recordDto.remove("id")).longValue()));
        try {
            csvMapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
            // Maps are written in schema column order. Keys a line does not set, such as 13 on the
            // header line, come out as empty fields between semicolons.
            try (SequenceWriter sequenceWriter = csvMapper.writer(invoiceCsvSchema).writeValues(new File(resultCSVFile.toUri()))) {
                sequenceWriter.writeAll(records);
            }
        } catch (IOException e) {
            // Any partial content already written stays in the file, but execute will report no
            // invoice processed.
            ids.clear();
            jobExecutionResult.registerError("there was a csv file saving error");
            log.error("there was a csv file saving error", e);
        }
        return ids;
    }

    /**
     * Twenty-six columns named "1" to "26" match the keys used by the line builders. The output
     * has no header and no quoting, uses ";" as separator and "\n" as line end, so a value
     * containing a semicolon would shift the columns.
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
     * Builds the filter from the month's first day up to the first day of the next month. May 2023
     * gives creation_date >= '2023-05-01 00:00:00.0' AND creation_date < '2023-06-01 00:00:00.0'.
     * Invoices already exported in that month are selected again.
     */
    private List<Map<String, Object>> selectAllInvoiceInDate(LocalDate dateExecutionRapport) {
        Map<String, Object> sql = new HashMap<>();
        // The start is included and the end is excluded, so a record created exactly at midnight
        // on the first day of the next month belongs to the next month only.
        sql.put("SQL", "creation_date >= '" + Timestamp.valueOf(dateExecutionRapport.atStartOfDay()) + "' AND creation_date < '" + Timestamp.valueOf(dateExecutionRapport.plusMonths(1).atStartOfDay()) + "'");
        return customTableService.list(CT_NAME_DISTRIBUTOR_INVOICE, new PaginationConfiguration(sql));
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        // Registers the job under the MEDIATION category.
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
