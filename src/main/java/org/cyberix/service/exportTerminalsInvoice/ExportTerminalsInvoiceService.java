/*
 * Turns a list of terminal DTOs into semicolon-separated CSV text held in memory. The caller's
 * header comes first, then one seven-column row per terminal. saveDataToFile returns that text
 * instead of writing a file, and it returns null when writing fails.
 */
package org.cyberix.service.exportTerminalsInvoice;

import com.opencsv.CSVWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;

import org.cyberix.dto.invoiceterm.TerminalResponseDTO;
import org.cyberix.model.Terminal;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ExportTerminalsInvoiceService extends PersistenceService<Terminal> {

    private static final Logger logger = Logger.getLogger(ExportTerminalsInvoiceService.class.getName());

    public String generateCsvFile(List<TerminalResponseDTO> terminalsList, String[] csvHeader) {

        // Data filling
        List<String[]> list = new ArrayList<>();
        list.add(csvHeader);
        for (TerminalResponseDTO terminal : terminalsList) {
            String[] terminalsInvoiceString = {terminal.getNomClient(), terminal.getClientCode(),
                    terminal.getSubscriptionCode(), terminal.getProduit(),
                    terminal.getSerialNumber(), terminal.getPremierMoisActivation(),
                    String.valueOf(terminal.getDateDerniereConnexion())
            };
            list.add(terminalsInvoiceString);
        }

        return saveDataToFile(list);
    }

    private String saveDataToFile(List<String[]> listData) {
        String csvData = null;
        try {
            StringWriter writer = new StringWriter();
            // The arguments give a ';' separator, '"' as both quote and escape character (so
            // quotes inside a value are doubled), and "\n" line endings.
            CSVWriter csvWriter = new CSVWriter(writer, ';', '"', '"', "\n");
            csvWriter.writeAll(listData);
            // Closing before toString flushes any buffered rows into the StringWriter.
            csvWriter.close();
            csvData = writer.toString();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to create file based on Invoice's terminals");
            e.printStackTrace();
        }
        return csvData;
    }
}
