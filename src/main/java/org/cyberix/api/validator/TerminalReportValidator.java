/*
 * Validates terminal report requests in two request shapes and fails fast: each check throws
 * IngenicoBusinessException on the first problem, so the order of checks decides which message a
 * caller gets. Both methods require a period, a non-empty sales list and terminals under each
 * sale. They then check the period's MM/yyyy format unless the report is a self-declaration, and
 * finally check order identifiers and serial numbers.
 */
package org.cyberix.api.validator;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;

public class TerminalReportValidator {

	/**
	 * Requires a two-digit month from 01 to 12, a slash, and exactly four digits for the year; a
	 * single-digit month or month 13 fails.
	 */
	private static final String DATE_REGEX = "^(0[1-9]|1[0-2])/([0-9]{4})$";

	public static void validateReportRequestDTO(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

		if (StringUtils.isBlank(reportRequestDTO.getMonth())){
			throw new IngenicoBusinessException("Period field is missing or empty");
		}
		// Sales emptiness is tested before any of the streams below, which all walk the list.
		if (reportRequestDTO.getSales() == null || reportRequestDTO.getSales().size() == 0){
			throw new IngenicoBusinessException("sales is missing or empty");
		}


		boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream()
				.anyMatch(sale -> sale.getTerminals() == null ||  sale.getTerminals().size() == 0);
		if (foundUndefinedSalesTerminal){
			throw new IngenicoBusinessException("sales terminal is missing or empty");
		}

		// Self-declared reports skip the format check, so any non-blank period is accepted for
		// them.
		if (!selfDeclaration && reportRequestDTO.getMonth() != null){
			boolean valid = isDateValid(reportRequestDTO.getMonth());
			if (!valid){
				throw new IngenicoBusinessException("Period / Month field is not well formatted");
			}
		}

		// A sale passes when either identifier is non-blank; only a sale missing both fails.
		boolean foundUndefinedOrder = reportRequestDTO.getSales().stream()
				.anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()) && StringUtils.isBlank(sale.getExternalReference()));
		if (foundUndefinedOrder){
			throw new IngenicoBusinessException("SalesDoc or externalReference field is missing or empty");
		}

		// Runs after the terminal-list check, so every sale reaching here has a non-null,
		// non-empty terminal list.
		boolean foundUndefinedTerminal = reportRequestDTO.getSales().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn())));
		if (foundUndefinedTerminal){
			throw new IngenicoBusinessException("Serial Number field is missing or empty");
		}
	}

	private static boolean isDateValid(String date) {

		// Pattern.matches needs the whole string to match, so any text after the year fails.
		return Pattern.matches(DATE_REGEX, date);
	}


	/**
	 * Each sale here holds post-SAP entries that carry the terminals, and each terminal has five
	 * serial slots.
	 */
	public static void validateReportRequestDTO_V2(ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

		if (StringUtils.isBlank(reportRequestDTO.getMonth())){
			throw new IngenicoBusinessException("Period field is missing or empty");
		}
		if (reportRequestDTO.getSales() == null || reportRequestDTO.getSales().size() == 0){
			throw new IngenicoBusinessException("sales is missing or empty");
		}


		// Any post-SAP entry without terminals fails the request, whichever sale holds it.
		boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream()
				.anyMatch(sales -> sales.getPostSap().stream()
						.anyMatch(sale -> (sale.getTerminals() == null || sale.getTerminals().isEmpty())));
		if (foundUndefinedSalesTerminal){
			throw new IngenicoBusinessException("sales terminal is missing or empty");
		}

		if (!selfDeclaration && reportRequestDTO.getMonth() != null){
			boolean valid = isDateValid(reportRequestDTO.getMonth());
			if (!valid){
				throw new IngenicoBusinessException("Period / Month field is not well formatted");
			}
		}

		// Unlike the first method, an external reference cannot stand in for the sales document
		// here.
		boolean foundUndefinedOrder = reportRequestDTO.getSales().stream()
				.anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()));
		if (foundUndefinedOrder){
			throw new IngenicoBusinessException("SalesDoc field is missing or empty");
		}

		boolean foundUndefinedTerminal = reportRequestDTO.getSales().get(0).getPostSap().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn1())));
						foundUndefinedTerminal = foundUndefinedTerminal || reportRequestDTO.getSales().get(0).getPostSap().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn2())));
								foundUndefinedTerminal = foundUndefinedTerminal || reportRequestDTO.getSales().get(0).getPostSap().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn3())));
								foundUndefinedTerminal = foundUndefinedTerminal || reportRequestDTO.getSales().get(0).getPostSap().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn4())));
								foundUndefinedTerminal = foundUndefinedTerminal || reportRequestDTO.getSales().get(0).getPostSap().stream()
				.anyMatch(sale -> sale.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn5())));
	
								// The thrown error follows this assignment. A terminal fails only
								// when all five serial slots are blank, checked across every sale
								// and post-SAP entry, so a terminal with just one slot filled
								// passes.
								foundUndefinedTerminal = reportRequestDTO.getSales().stream()
				.anyMatch(sale -> sale.getPostSap().stream().anyMatch(ps -> ps.getTerminals().stream()
						.anyMatch(terminal -> StringUtils.isBlank(terminal.getSn1()) && StringUtils.isBlank(terminal.getSn2()) && StringUtils.isBlank(terminal.getSn3()) && StringUtils.isBlank(terminal.getSn4()) && StringUtils.isBlank(terminal.getSn5()))));
		if (foundUndefinedTerminal){
			throw new IngenicoBusinessException("Serial Number field is missing or empty");
		}
	}

    
}
