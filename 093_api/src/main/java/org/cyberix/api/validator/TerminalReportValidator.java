/*
 * Checks terminal-report payloads before integration, in the old and V2 formats, throwing
 * IngenicoBusinessException with a message naming the first rule broken. Both methods run the same
 * ordered sequence: month present, sales non-empty, every terminal list non-empty, month format
 * unless self-declared, order reference, then serial numbers. The order matters because the
 * earlier null and empty checks let the later stream lambdas call getSales and getTerminals
 * without null guards.
 */
package org.cyberix.api.validator;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;

public class TerminalReportValidator {

    /**
     * Month and year as MM/YYYY: "07/" plus four digits passes, while "7/" or "13/" plus four
     * digits fails.
     */
    private static final String DATE_REGEX = "^(0[1-9]|1[0-2])/([0-9]{4})$";

    public static void validateReportRequestDTO(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        if (StringUtils.isBlank(reportRequestDTO.getMonth()))
            throw new IngenicoBusinessException("Period field is missing or empty");

        if (reportRequestDTO.getSales() == null || reportRequestDTO.getSales().size() == 0)
            throw new IngenicoBusinessException("sales is missing or empty");

        boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream()
                .anyMatch(sale -> sale.getTerminals() == null || sale.getTerminals().size() == 0);

        if (foundUndefinedSalesTerminal)
            throw new IngenicoBusinessException("sales terminal is missing or empty");

        // Self declarations skip the format check, so their month need only be non-blank.
        if(!selfDeclaration
                && reportRequestDTO.getMonth() != null
                && !isDateValid(reportRequestDTO.getMonth())) {
            throw new IngenicoBusinessException("Period / Month field is not well formatted");
        }

        // A sale passes if it has either a salesDoc or an externalReference.
        boolean foundUndefinedOrder = reportRequestDTO.getSales()
                .stream()
                .anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc())
                        && StringUtils.isBlank(sale.getExternalReference()));

        if (foundUndefinedOrder)
            throw new IngenicoBusinessException("SalesDoc or externalReference field is missing or empty");

        boolean foundUndefinedTerminal = reportRequestDTO.getSales()
                .stream()
                .anyMatch(sale -> sale.getTerminals().stream()
                        .anyMatch(terminal -> StringUtils.isBlank(terminal.getSn())));

        if (foundUndefinedTerminal)
            throw new IngenicoBusinessException("Serial Number field is missing or empty");

    }

    /**
     * The regex anchors and Pattern.matches both require the whole string to match, so surrounding
     * text or spaces fail.
     */
    private static boolean isDateValid(String date) {
        return Pattern.matches(DATE_REGEX, date);
    }

    /**
     * Same sequence as the first method, but terminals live on each sale's postSap entries and
     * salesDoc is required with no externalReference fallback.
     */
    public static void validateReportRequestDTO_V2(ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

        if (StringUtils.isBlank(reportRequestDTO.getMonth()))
            throw new IngenicoBusinessException("Period field is missing or empty");

        if (reportRequestDTO.getSales() == null || reportRequestDTO.getSales().size() == 0)
            throw new IngenicoBusinessException("sales is missing or empty");

        // Terminals are checked on the SAP posts of every sale
        boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream().flatMap(s -> s.getPostSap().stream())
                .anyMatch(sale -> sale.getTerminals() == null || sale.getTerminals().size() == 0);

        if (foundUndefinedSalesTerminal)
            throw new IngenicoBusinessException("sales terminal is missing or empty");

        if(!selfDeclaration
                && reportRequestDTO.getMonth() != null
                && !isDateValid(reportRequestDTO.getMonth())) {
            throw new IngenicoBusinessException("Period / Month field is not well formatted");
        }

        // Unlike the old format, externalReference is not accepted in place of a blank salesDoc.
        boolean foundUndefinedOrder = reportRequestDTO.getSales()
                .stream()
                .anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()));

        if (foundUndefinedOrder)
            throw new IngenicoBusinessException("SalesDoc field is missing or empty");

        // Safe to stream each terminal list here because the check before it rejected null or
        // empty lists on every postSap entry.
        boolean foundUndefinedTerminal = reportRequestDTO.getSales()
                .stream().flatMap(s -> s.getPostSap().stream())
                .anyMatch(sale -> sale.getTerminals().stream()
                        .anyMatch(terminal -> StringUtils.isBlank(terminal.getSn())));

        if (foundUndefinedTerminal)
            throw new IngenicoBusinessException("Serial Number field is missing or empty");

    }
}
