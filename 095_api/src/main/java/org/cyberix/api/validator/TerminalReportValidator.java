/*
 * Validates terminal sales report requests in two shapes: a flat list of sales that each hold
 * terminals, and a V2 shape where each sale holds postSap entries that hold the terminals. Each
 * check throws on its first failure, so the order of checks decides which single message the
 * caller sees. A self declaration skips the month format check. Both methods share the MM/yyyy
 * pattern helper.
 */
package org.cyberix.api.validator;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;

public class TerminalReportValidator {

    /**
     * Accepts a two-digit month from 01 to 12, a slash and exactly four digits, with nothing
     * before or after; a one-digit month or month 13 fails.
     */
    private static final String DATE_REGEX = "^(0[1-9]|1[0-2])/([0-9]{4})$";

    /**
     * The blank month check runs before the sales checks, so a request missing both reports only
     * the period.
     */
    public static void validateReportRequestDTO( ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        
        if(StringUtils.isBlank(reportRequestDTO.getMonth())) {
            throw new IngenicoBusinessException("Period field is missing or empty");
        }
        
        if(reportRequestDTO.getSales() == null || reportRequestDTO.getSales().isEmpty()) {
            throw new IngenicoBusinessException("sales is missing or empty");
        } else {
            // This must run before the serial number check below, which streams each sale's
            // terminals without testing them for null.
            boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream()
                    .anyMatch(sale -> sale.getTerminals() == null || sale.getTerminals().isEmpty());

            if (foundUndefinedSalesTerminal) {
                throw new IngenicoBusinessException("sales terminal is missing or empty");
            }
            
            // For a self declaration any non-blank month text is accepted.
            if(!selfDeclaration && reportRequestDTO.getMonth() != null && isNotDateValid(reportRequestDTO.getMonth())) {
                throw new IngenicoBusinessException("Period / Month field is not well formatted");
            }
            
            // A sale fails only when both salesDoc and externalReference are blank; either one
            // alone is enough.
            boolean foundUndefinedOrder = reportRequestDTO.getSales().stream()
                    .anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()) && StringUtils.isBlank(sale.getExternalReference()));
            
            if (foundUndefinedOrder) {
                throw new IngenicoBusinessException("SalesDoc or externalReference field is missing or empty");
            }
            
            // One terminal with a blank serial number rejects the whole request.
            boolean foundUndefinedTerminal = reportRequestDTO.getSales().stream()
                    .anyMatch(sale -> sale.getTerminals().stream()
                            .anyMatch(terminal -> StringUtils.isBlank(terminal.getSn())));
            if (foundUndefinedTerminal) {
                throw new IngenicoBusinessException("Serial Number field is missing or empty");
            }
            
        }           
    }

    /**
     * matches() requires the whole string to fit the pattern, and the result is negated, so true
     * means badly formatted.
     */
    private static boolean isNotDateValid(String date) {
        Pattern pattern = Pattern.compile(DATE_REGEX);

        // Matching the compiled pattern in the String
        return ! pattern.matcher(date)
                .matches();
    }
    
    public static void validateReportRequestDTO_V2( ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        
        if(StringUtils.isBlank(reportRequestDTO.getMonth())) {
            throw new IngenicoBusinessException("Period field is missing or empty");
        }
        
        if(reportRequestDTO.getSales() == null || reportRequestDTO.getSales().isEmpty()) {
            throw new IngenicoBusinessException("sales is missing or empty");
        } else {
            // Each postSap entry of every sale must have a non-empty terminal list, which the
            // serial number check below relies on.
            boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream()
                    .anyMatch(sales -> sales.getPostSap().stream().anyMatch(sale -> sale.getTerminals() == null || sale.getTerminals().isEmpty()));

            if (foundUndefinedSalesTerminal) {
                throw new IngenicoBusinessException("sales terminal is missing or empty");
            }
            
            if(!selfDeclaration && reportRequestDTO.getMonth() != null && isNotDateValid(reportRequestDTO.getMonth())) {
                throw new IngenicoBusinessException("Period / Month field is not well formatted");
            }
            
            // Unlike the first version, salesDoc is required here and externalReference is not an
            // alternative.
            boolean foundUndefinedOrder = reportRequestDTO.getSales().stream()
                    .anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()));
            
            if (foundUndefinedOrder) {
                throw new IngenicoBusinessException("SalesDoc field is missing or empty");
            }
            
            // A terminal fails only when all five serial fields are blank; any one non-blank
            // serial lets it pass.
            boolean foundUndefinedTerminal = reportRequestDTO.getSales().stream()
                    .anyMatch(sale -> sale.getPostSap().stream()
                            .anyMatch(ps -> ps.getTerminals().stream()
                                    .anyMatch(terminal -> StringUtils.isBlank(terminal.getSn1()) && StringUtils.isBlank(terminal.getSn2())
                                            && StringUtils.isBlank(terminal.getSn3()) && StringUtils.isBlank(terminal.getSn4())
                                            && StringUtils.isBlank(terminal.getSn5()))));
            if (foundUndefinedTerminal) {
                throw new IngenicoBusinessException("Serial Number field is missing or empty");
            }
            
        }           
    }
}
