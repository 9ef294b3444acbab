/*
 * Turns a list of terminal DTOs into semicolon-separated CSV text held in memory. generateCsvFile
 * puts a header row of seven French column labels first, then adds one row per terminal.
 * saveDataToFile serialises all rows with OpenCSV into a String that is returned instead of being
 * written to disk.
 */
package org.cyberix.service.exportTerminalsInvoice;

import com.opencsv.CSVWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.dto.invoiceterm.TerminalResponseDTO;
import org.cyberix.model.Terminal;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.exportrecognizerevenue.ExportRecognizeRevenueService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class ExportTerminalsInvoiceService extends PersistenceService<Terminal> {
    private static final String DESCRIPTION = "Nom client";
    private static final String CLIENT_CODE = "Code client";
    private static final String SUB_CODE = "Numéro souscription";
    private static final String PRODUCT = "Produit";
    private static final String SERIAL_NUMBER = "Numéro de série";
    private static final String ACTIVATION_DATE = "Premier mois d'activation";
    private static final String LAST_CONNEXION = "Date de dernière connexion";

    protected static Logger logger = LoggerFactory.getLogger(ExportRecognizeRevenueService.class.getName());


    public String generateCsvFile(List<TerminalResponseDTO> terminalsList) {

        List<String[]> list = new ArrayList<>();
        // The header order must match the field order of each row built below. An empty input list
        // yields CSV text with only this header line.
        String[] labels = {DESCRIPTION, CLIENT_CODE, SUB_CODE, PRODUCT, SERIAL_NUMBER, ACTIVATION_DATE, LAST_CONNEXION};
        list.add(labels);

        for (TerminalResponseDTO terminal : terminalsList) {
            // Only the last-connection value goes through String.valueOf, so a null reference
            // there becomes the text null; the other fields are handed to the writer as they are.
            String[] terminalsInvoiceString = {terminal.getNomClient(),
                    terminal.getClientCode(),
                    terminal.getSubscriptionCode(),
                    terminal.getProduit(),
                    terminal.getSerialNumber(),
                    terminal.getPremierMoisActivation(),
                    String.valueOf(terminal.getDateDerniereConnexion())};
            list.add(terminalsInvoiceString);
        }
        return saveDataToFile(list);
    }

    private String saveDataToFile(List<String[]> listData) {

        String csvData = null;
        try {
            StringWriter writer = new StringWriter();
            // The arguments are separator ';', quote '"', escape '"' and line end \n, so a quote
            // inside a value is written doubled.
            CSVWriter csvWriter = new CSVWriter(writer, ';', '"', '"', "\n");
            csvWriter.writeAll(listData);
            // Closing flushes the CSV writer into the StringWriter, so it has to happen before
            // toString is read.
            csvWriter.close();
            csvData = writer.toString();
           } catch (Exception e) {
            logger.error("Unable to create file based on Invoice's terminals");
            e.printStackTrace();
        }
        return csvData;
    }
}
