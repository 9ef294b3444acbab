/*
 * Exports the terminals linked to an invoice as CSV text: the terminal service looks them up from
 * the invoice DTO, and the export service renders them under the DTO's CSV header.
 */
package org.cyberix.api;

import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.dto.invoiceterm.InvoiceTermDTO;
import org.cyberix.dto.invoiceterm.TerminalResponseDTO;
import org.cyberix.service.exportTerminalsInvoice.ExportTerminalsInvoiceService;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class InvoiceTermAPI extends BaseApi {

    @Inject
    TerminalService terminalService;
    @Inject
    ExportTerminalsInvoiceService exportTerminalsInvoiceService;

    /**
     * Returns the generated CSV content as a string.
     */
    public String exportTerminals(InvoiceTermDTO invoiceDTO) {
        List<TerminalResponseDTO> terminals = terminalService.findTerminalsByInvoiceId(invoiceDTO);
        return exportTerminalsInvoiceService.generateCsvFile(terminals, invoiceDTO.getCsvHeader());
    }
}
