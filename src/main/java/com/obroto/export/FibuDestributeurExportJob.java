/*
 * Exports the distributor invoices of one month, for each contract named in the run parameters,
 * into a semicolon-separated text file, and then stamps each exported record with the file name
 * and the run time. The flow starts in execute, which reads the parameters. For each contract it
 * looks up a compte SAP and an internal order through native queries, loads that month's invoices
 * and picks the next file number. It then turns each invoice into two to five lines through
 * toCSVParagraph, writes them with saveToCSV and updates the records whose lines were written. The
 * run shares the jobExecutionResult field and one line counter across all contracts, and init must
 * run first to set the folder root and number format.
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
import java.math.RoundingMode;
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

@Stateless
public class FibuDestributeurExportJob extends Job {
    public static final String MOIS_EXPORTE = "MOIS_EXPORTE";
    public static final String ID_CONTRACT = "ID_CONTRACT";
    public static final String CT_NAME_DISTRIBUTOR_INVOICE="ct_distributor_invoice";
    /**
     * Each query reads the first element of a JSON array inside cf_values and keeps one matching
     * ACCT_S row; with limit 1 and no ordering, the row picked among several matches is whichever
     * the database returns first.
     */
    private static final String GET_SAP_ACCOUNT_QUERY = "select cast(cf_values as json)#>>'{cf_sel_compte_sap, 0, string}' as compte_sap from account_entity where account_type='ACCT_S' and cast(cf_values as json)#>>'{cf_sel_ixnebex_contract, 0, string}'=:id limit 1";
    /**
     * The column alias is the same as in the SAP query, but the callers read the result by
     * position, so the alias has no effect.
     */
    private static final String GET_INTERNAL_ORDER_QUERY = "select cast(cf_values as json)#>>'{cf_sel_ordre_interne, 0, string}' as compte_sap from account_entity where account_type='ACCT_S' and cast(cf_values as json)#>>'{cf_sel_ixnebex_contract, 0, string}'=:id limit 1";

    @Inject
    protected ParamBeanFactory paramBeanFactory;
    @Inject
    private CustomTableService customTableService;
    /**
     * Set at the start of each execute call so that toCSVParagraph and saveToCSV can register
     * errors on the current run without taking it as a parameter.
     */
    private JobExecutionResultImpl jobExecutionResult;
    private DecimalFormat decimalFormat;
    private String chrootDir;

    /**
     * Runs after injection, so paramBeanFactory is available; the chroot folder and the French
     * number format are fixed once for the life of this bean instance.
     */
    @PostConstruct
    public void init() {
        this.decimalFormat = getDecimalFormat();
        this.chrootDir = this.paramBeanFactory.getChrootDir();
    }

    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
        this.jobExecutionResult = jobExecutionResult;
        String runTimeParametres = jobInstance.getRunTimeParametres();
        Map<String, String> runtimeParameters = getParamMap(runTimeParametres);
        // Without MOIS_EXPORTE the job exports the previous calendar month, for example a run in
        // January gives December of the year before. The value must be "M/yyyy": with no "/" the
        // index 1 access throws, and with a non-numeric part the parse throws.
        String expotMonthYearExpression = runtimeParameters.getOrDefault(MOIS_EXPORTE, LocalDate.now().minusMonths(1L).getMonthValue() + "/" + LocalDate.now().minusMonths(1L).getYear());
        // The contract list is split on commas without trimming, so spaces around an id stay part
        // of it. When ID_CONTRACT is absent the array stays null and the job exports nothing and
        // sets no report.
        String[] idsContract = runtimeParameters.containsKey(ID_CONTRACT) ? runtimeParameters.get(ID_CONTRACT).split(",") : null;
        int monthExport = Integer.parseInt(expotMonthYearExpression.split("/")[0]);
        int yearExport = Integer.parseInt(expotMonthYearExpression.split("/")[1]);
        LocalDate exportDate = LocalDate.of(yearExport, monthExport, 1);
        LocalDateTime execDate = LocalDateTime.now();
        // One counter for the whole run, so the line numbers in column 6 keep increasing from one
        // contract's file to the next instead of restarting at 1.
        AtomicInteger count = new AtomicInteger(0);
        if (idsContract != null) {
            long nbOk = 0L;
            List<String> jobRapports = new ArrayList<>();
            for (String idContract : idsContract) {
                // Both lookups return null when no ACCT_S account matches the contract, so the
                // remaining contracts in the list are still processed.
                String compteSapValue = getCompteSap(idContract);
                // A missing value and the literal text "NULL" (any case) both become an empty
                // compte SAP, which then appears in the file name and in column 10. The internal
                // order is kept as null and written as an empty cell.
                String compteSap = compteSapValue != null && !"NULL".equalsIgnoreCase(compteSapValue) ? compteSapValue : "";
                String ordreInterne = getOrdreInterne(idContract);
                //get all invoices of the export month for this contract
                List<Map<String, Object>> customTableRecordDtos = selectAllInvoiceInDate(exportDate, idContract);
                //get the path of the file for this month
                Path filePath = retrieveFilePath(monthExport, yearExport, "FIBU_GRD/FIBU",
                        computeGeneratedFileForAMonth(monthExport, yearExport, customTableRecordDtos) + 1L,
                        compteSap);
                //create the outputs
                List<Long> idsOfItemsCorrectlyProcessed = saveToCSV(filePath, IntStream.range(0, customTableRecordDtos.size())
                        .mapToObj(index -> toCSVParagraph(customTableRecordDtos.get(index), new Date(yearExport, monthExport, 1), index, exportDate, count, compteSap, ordreInterne))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList()));

                //mark the exported invoices of this contract with the file name and export date
                idsOfItemsCorrectlyProcessed.stream().forEach(id -> {
                    // Only the bare file name is stored. computeGeneratedFileForAMonth reads this
                    // value on the next run for the same contract and month, so a second run
                    // writes file 02 after 01 instead of overwriting it.
                    customTableService.updateValue(CT_NAME_DISTRIBUTOR_INVOICE, id, "file_name_fibu", filePath.getFileName().toString());
                    // The same execDate is stored on every record in the run, whatever contract it
                    // belongs to.
                    customTableService.updateValue(CT_NAME_DISTRIBUTOR_INVOICE, id, "export_date", execDate);
                });
                if (idsOfItemsCorrectlyProcessed.isEmpty()) {
                    // Reached when no invoice produced lines or the file write failed, because
                    // saveToCSV returns an empty list in both cases.
                    jobRapports.add("no invoice to be processed for " + exportDate.format(DateTimeFormatter.ofPattern("MM/yyyy")));
                    continue;
                }
                nbOk += idsOfItemsCorrectlyProcessed.size();
                jobRapports.add(idsOfItemsCorrectlyProcessed.size() + " invoices has been processed and exported to " + filePath);
            }
            // nbOk sums the exported invoices over all contracts, and the report holds one line
            // per contract, joined with newlines.
            jobExecutionResult.setNbItemsCorrectlyProcessed(nbOk);
            jobExecutionResult.setReport(String.join("\n", jobRapports));
        }
    }

    private String getOrdreInterne(String id) {
        List<?> results = customTableService.getEntityManager().createNativeQuery(FibuDestributeurExportJob.GET_INTERNAL_ORDER_QUERY)
                .setParameter("id", id)
                .getResultList();
        return results.isEmpty() ? null : (String) results.get(0);
    }

    private String getCompteSap(String id) {
        List<?> results = customTableService.getEntityManager().createNativeQuery(FibuDestributeurExportJob.GET_SAP_ACCOUNT_QUERY)
                .setParameter("id", id)
                .getResultList();
        return results.isEmpty() ? null : (String) results.get(0);
    }

    /**
     * Derives the next file number from the name already stored on any record of this contract and
     * month, or 0 if none has one. The number is read between the last '_' and ".txt", whatever
     * the length of the compte SAP part of the name. For example, a stored name ending in "_03.txt"
     * gives 3, and the caller then writes file 04.
     */
    private Long computeGeneratedFileForAMonth(int monthExport, int yearExport, List<Map<String, Object>> customTableRecordDtos) {
        // Only the first name found is parsed, so the number depends on whichever exported record
        // the stream meets first, not on the highest number among them. A stored name without
        // ".txt" makes the substring throw.
        Long numberOfGeneratedFile = customTableRecordDtos.stream()
                .map(record -> record.get("file_name_fibu"))
                .filter(Objects::nonNull)
                .findAny()
                .map(fileName -> ((String) fileName).substring(((String) fileName).lastIndexOf('_') + 1, ((String) fileName).lastIndexOf(".txt"))) //file number before the ".txt" extension
                .map(number -> Long.parseLong(number))
                .orElse(null);
        return numberOfGeneratedFile != null ? numberOfGeneratedFile : 0L;
    }

    /**
     * The last argument receives the compte SAP from execute, not a contract id. For example,
     * compte SAP "X", month 3 and file number 4 give chrootDir +
     * "/FIBU_GRD/FIBU/FIBU_X_DIST_yyyy03_04.txt". Numbers from 10 upwards are written without
     * padding, such as "_12".
     */
    private Path retrieveFilePath(int monthExport, int yearExport, String folderFibu, Long exportFileNumber, String idContract) {
        String cf_prv_fibu_folder = File.separator + folderFibu;
        //FIBU_<compteSap>_DIST_YYYYMM_xx.txt
        String fileName = File.separator + "FIBU_" + idContract +"_DIST_" + yearExport + (monthExport < 10 ? "0" : "") + monthExport + "_"
                + (exportFileNumber < 10 ? "0" + exportFileNumber : exportFileNumber) + ".txt";
        return Path.of(chrootDir + cf_prv_fibu_folder + fileName);
    }

    /**
     * Builds one header line, one total line and one line for each non-null VAT amount, so each
     * invoice gives two to five lines. Any exception, such as a missing invoice number, a null
     * total or a wrong field type, drops all lines of that invoice. Its id is then never
     * collected, and the record is not marked as exported.
     */
    public List<Map<String, Object>> toCSVParagraph(Map<String, Object> recordDto, Date dateExecutionRapport, int index, LocalDate exportDate, AtomicInteger ct, String compteSap, String ordreInterne) {
        try {
            BigDecimal totalAmountWithVat = (BigDecimal) recordDto.get("total_amount_with_vat");
            BigDecimal totalVatAmount = (BigDecimal) recordDto.get("total_vat_amount");
            BigDecimal totalExVatAmount = (BigDecimal) recordDto.get("total_amount_ex_vat");
            Map<String, BigDecimal> totalExVatAmountList = new HashMap<>();
            // The keys BD, BB and BE are paired with the ex-VAT amounts at 0, 5.5 and 20, and each
            // key is later written in column 16 of its VAT line.
            totalExVatAmountList.put("BD", Objects.isNull(recordDto.get("amount_ex_vat_0_0")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_0_0"));
            totalExVatAmountList.put("BB", Objects.isNull(recordDto.get("amount_ex_vat_5_5")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_5_5"));
            totalExVatAmountList.put("BE", Objects.isNull(recordDto.get("amount_ex_vat_20")) ? null : (BigDecimal) recordDto.get("amount_ex_vat_20"));

            String invoiceNumber = (String) recordDto.get("invoice_number");
            int length = invoiceNumber.length();
            // Keeps the last five characters, for example "INV0012345" gives "12345". A number of
            // five characters or fewer is kept whole; this value plus "/10/" and the invoice year
            // forms column 5 of every line of the invoice.
            String invoiceNumberLastFiveDigits = length > 5 ? invoiceNumber.substring(length - 5, length) : invoiceNumber;
            LocalDateTime invoice_date = ((Timestamp) recordDto.get("invoice_date")).toLocalDateTime();
            LocalDateTime settlement_date = ((Timestamp) recordDto.get("settlement_date")).toLocalDateTime();
            // A positive total with VAT marks an invoice; zero or a negative total marks a credit
            // note, which switches the codes in columns 6 and 8 and the text in column 25.
            boolean isFacture = totalAmountWithVat.compareTo(BigDecimal.ZERO) > 0;
            // The counter is taken before each line is built, so an exception after an increment
            // leaves a gap in the run's numbering.
            int count = ct.incrementAndGet();
            //first line per invoice
            Map<String, Object> firstLine = computeFirstLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, settlement_date, (String) recordDto.get("code_vat"), isFacture, exportDate, count, compteSap);
            // Only the first line carries the record id, so saveToCSV collects exactly one id per
            // invoice that produced lines.
            firstLine.put("id", recordDto.get("id"));
            count = ct.incrementAndGet();
            //second line per invoice
            Map<String, Object> secondLine = computeSecondLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, totalAmountWithVat, totalVatAmount, isFacture, index, count, ordreInterne);
            List<Map<String, Object>> lines = new ArrayList<>();
            lines.addAll(Arrays.asList(firstLine, secondLine));
            //third line per invoice
            for (Map.Entry<String, BigDecimal> entry : totalExVatAmountList.entrySet()) {
                if(Objects.nonNull(entry.getValue())) {
                    count = ct.incrementAndGet();
                    lines.add(computeThirdLine(invoiceNumber, invoiceNumberLastFiveDigits, invoice_date, totalExVatAmount, entry, isFacture, index, count, ordreInterne));
                }
            }
            return lines;
        } catch (Exception e) {
            jobExecutionResult.registerError("there was an error during data processing"+e.getMessage());
            log.error("there was an error during data processing", e);
            return Collections.emptyList();
        }
    }

    /**
     * Keys missing from the map, such as 13 and 20 to 24, are written as empty cells because the
     * schema defines all 26 columns.
     */
    private Map<String, Object> computeFirstLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, LocalDateTime settlement_date, String code_vat, boolean isFacture, LocalDate exportDate, int count, String compteSap) {
        Map<String, Object> firstLine = new HashMap<>();
        firstLine.put("1", "EULVIS");
        firstLine.put("2", "T_FR");
        firstLine.put("3", "SAP");
        firstLine.put("4", "T_FR");

        firstLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        firstLine.put("6", isFacture ? "KR" : "KG");
        firstLine.put("7", "1");
        firstLine.put("8", "FB01");
        firstLine.put("9", invoice_date.format(DateTimeFormatter.ofPattern("ddMMuuuu")));
        firstLine.put("10", compteSap);
        // Column 11 is the last day of the export month, for example 29 for February in a leap
        // year and 28 otherwise.
        firstLine.put("11", exportDate.withDayOfMonth(exportDate.getMonth().length(exportDate.isLeapYear())).format(DateTimeFormatter.ofPattern("ddMMuuuu")));
        firstLine.put("12", "EUR");
        firstLine.put("14", invoiceNumber);
        firstLine.put("15", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        firstLine.put("16", "266374664");
        firstLine.put("17", "T_FR:" + invoiceNumber);
        firstLine.put("18", code_vat);
        firstLine.put("19", "N");
        firstLine.put("25", "N000");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMuuuu");
        firstLine.put("26", settlement_date.format(formatter));
        return firstLine;
    }

    private Map<String, Object> computeSecondLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, BigDecimal amountWithVat, BigDecimal totalVatAmount, boolean isFacture, int index, int count, String ordreInterne) {
        Map<String, Object> secondLine = new HashMap<>();
        secondLine.put("1", "EULVIS");
        secondLine.put("2", "T_FR");
        secondLine.put("3", "SAP");
        secondLine.put("4", "T_FR");

        secondLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        secondLine.put("6", count);
        secondLine.put("7", "2");
        secondLine.put("8", isFacture ? "31" : "21");
        // abs is applied before CEILING, so the magnitude is always rounded up: -12.341 gives
        // 12.341, then 12.35, written as "12,35". Columns 9 and 10 repeat the total and columns 11
        // and 12 repeat the VAT.
        secondLine.put("9", amountWithVat.abs().setScale(2, RoundingMode.CEILING).toString().replaceAll("\\.", ","));
        secondLine.put("10", amountWithVat.abs().setScale(2, RoundingMode.CEILING).toString().replaceAll("\\.", ","));
        secondLine.put("11", totalVatAmount.abs().setScale(2, RoundingMode.CEILING).toString().replaceAll("\\.", ","));
        secondLine.put("12", totalVatAmount.abs().setScale(2, RoundingMode.CEILING).toString().replaceAll("\\.", ","));
        secondLine.put("15", 0);
        secondLine.put("18", ordreInterne);
        secondLine.put("21", "E3-50");

        // The day and month are padded to two digits and separated by spaces, for example "Facture
        // Ixnebex N du 05 03 yyyy".
        String dayOfMonth = invoice_date.getDayOfMonth() < 10 ? "0" + invoice_date.getDayOfMonth() : "" + invoice_date.getDayOfMonth();
        String month = invoice_date.getMonth().getValue() < 10 ? "0" + invoice_date.getMonth().getValue() : "" + invoice_date.getMonth().getValue();
        String textFact = "Facture Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textAvo = "Avoir Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textSAP25 = isFacture ? textFact : textAvo;
        // Cut at 50 characters, so a long invoice number can lose the end of the date.
        secondLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        return secondLine;
    }

    private Map<String, Object> computeThirdLine(String invoiceNumber, String invoiceNumberLastFiveDigits, LocalDateTime invoice_date, BigDecimal totalExVatAmount, Map.Entry<String, BigDecimal> entry, boolean isFacture, int index, int count, String ordreInterne) {
        Map<String, Object> thirdLine = new HashMap<>();
        thirdLine.put("1", "EULVIS");
        thirdLine.put("2", "T_FR");
        thirdLine.put("3", "SAP");
        thirdLine.put("4", "T_FR");
        thirdLine.put("5", invoiceNumberLastFiveDigits + "/10/" + invoice_date.getYear());
        thirdLine.put("6", count);
        thirdLine.put("7", "2");
        // A positive amount gives "40"; zero or a negative amount gives "50".
        thirdLine.put("8", entry.getValue().compareTo(BigDecimal.ZERO) > 0 ? "40" : "50");
        // The fr_FR format with pattern "#####0.00" has no grouping and already uses a comma, and
        // the minus sign is removed. DecimalFormat rounds HALF_EVEN, so 12.345 gives "12,34",
        // whereas the CEILING rounding of the total line would give "12,35".
        thirdLine.put("13", decimalFormat.format(entry.getValue()).replace("-", "").replaceAll("\\.", ","));
        thirdLine.put("14", decimalFormat.format(entry.getValue()).replace("-", "").replaceAll("\\.", ","));
        thirdLine.put("15", "413411");
        thirdLine.put("16", Objects.isNull(entry.getValue()) ? "" : entry.getKey());
        thirdLine.put("18", ordreInterne);
        thirdLine.put("21", "E3-50");
        String dayOfMonth = invoice_date.getDayOfMonth() < 10 ? "0" + invoice_date.getDayOfMonth() : "" + invoice_date.getDayOfMonth();
        String month = invoice_date.getMonth().getValue() < 10 ? "0" + invoice_date.getMonth().getValue() : "" + invoice_date.getMonth().getValue();
        String textFact = "Facture Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textAvo = "Avoir Ixnebex " + invoiceNumber + " du " + dayOfMonth + " " + month + " " + invoice_date.getYear();
        String textSAP25 = isFacture ? textFact : textAvo;
        thirdLine.put("25", textSAP25.length() > 50 ? textSAP25.substring(0, 50) : textSAP25);
        return thirdLine;
    }

    private static DecimalFormat getDecimalFormat() {
        // For the fr_FR locale the JDK returns a DecimalFormat, which is what the cast below
        // expects.
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("#####0.00");
        return df;
    }

    /**
     * The method removes "id" from the maps it is given, so the id column is never written. It
     * returns those ids only if the file write succeeded, otherwise an empty list. The ids must be
     * BigInteger, or the cast throws.
     */
    public List<Long> saveToCSV(Path resultCSVFile, List<Map<String, Object>> records) {
        ArrayList<Long> ids = new ArrayList<>();
        CsvMapper csvMapper = new CsvMapper();
        CsvSchema invoiceCsvSchema = buildInvoiceCsvSchema();
        //collect the invoice ids and remove them from the written lines
        records.stream()
                .filter(recordDto -> Objects.nonNull(recordDto.get("id")))
                .forEach(recordDto -> ids.add(((Number) recordDto.remove("id")).longValue()));
        try {
            csvMapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
            // The column order comes from the schema, not from the map order. If the target folder
            // does not exist, the write fails with an IOException, the error is registered and no
            // record of this contract is marked.
            try (SequenceWriter sequenceWriter = csvMapper.writer(invoiceCsvSchema).writeValues(new File(resultCSVFile.toUri()))) {
                sequenceWriter.writeAll(records);
            }
        } catch (IOException e) {
            jobExecutionResult.registerError("there was a csv file saving error");
            log.error("there was a csv file saving error", e);
            return Collections.emptyList();
        }
        return ids;
    }

    /**
     * Defines 26 columns named "1" to "26", written with ';' separators, '\n' line ends, no
     * quoting and no header row.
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
                .build().withColumnSeparator(';')
                .withLineSeparator("\n")
                .withoutQuoteChar()
                .withoutHeader();
    }

    private List<Map<String, Object>> selectAllInvoiceInDate(LocalDate dateExecutionRapport, String id) {
        Map<String, Object> sql = new HashMap<>();
        // Quotes in the contract id are doubled before being put into the SQL filter. The start is
        // included and the end excluded, so a record created exactly at midnight on the 1st of the
        // next month belongs to the next month only.
        sql.put("SQL", "id_contract = '" + id.replace("'", "''") + "' AND creation_date >= '" + Timestamp.valueOf(dateExecutionRapport.atStartOfDay()) + "' AND creation_date < '" + Timestamp.valueOf(dateExecutionRapport.plusMonths(1).atStartOfDay()) + "'");
        // The table name is the same as CT_NAME_DISTRIBUTOR_INVOICE, so the records read here are
        // the ones execute updates afterwards.
        return customTableService.list("ct_distributor_invoice", new PaginationConfiguration(sql));
    }


    /**
     * Parses "key=value" pairs separated by ';', for example
     * "MOIS_EXPORTE=3/yyyy;ID_CONTRACT=a,b". Only the first '=' splits, so a value may itself
     * contain '='. Pairs without '=' are dropped, and for a repeated key the last value wins.
     */
    private Map<String, String> getParamMap(String runTimeParametres) {
        Map<String, String> paramMap = new HashMap<>();
        if (runTimeParametres != null) {
            String[] params = runTimeParametres.split(";");
            for (String param : params) {
                String[] keyValue = param.split("=", 2);
                if (keyValue.length == 2) {
                    paramMap.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return paramMap;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
