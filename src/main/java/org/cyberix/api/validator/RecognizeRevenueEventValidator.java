/*
 * Checks a single event request for its mandatory fields and throws one business API exception
 * that names every missing field. Errors are collected first and thrown together, so a caller
 * learns of all gaps in one call.
 */
package org.cyberix.api.validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;

/**
 * The Class RecognizeRevenueEventValidator.
 *
 */
public class RecognizeRevenueEventValidator {

	/**
	 * Validate request DTO.
	 *
	 * @param recognizeRevenueEventRequestDTO the recognize revenue event request DTO
	 * @throws IngenicoBusinessApiException if the DTO is null or a mandatory field is missing
	 */
	public static void validateRequestDTO(RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO)
			throws IngenicoBusinessApiException {
		List<String> errors = new ArrayList<>();

		if (recognizeRevenueEventRequestDTO == null) {
			errors.add("empty recognizeRevenueEventsRequestDTO");
		} else {

			// isBlank treats null, empty and whitespace-only text as missing. quantity and
			// unitPrice below are checked only for null, so zero passes.
			if (StringUtils.isBlank(recognizeRevenueEventRequestDTO.getSalesOrg())) {
				errors.add("salesOrg");
			}
			if (StringUtils.isBlank(recognizeRevenueEventRequestDTO.getBillTo())) {
				errors.add("billTo");
			}
			if (StringUtils.isBlank(recognizeRevenueEventRequestDTO.getEventDate())) {
				errors.add("eventDate");
			}
			if (recognizeRevenueEventRequestDTO.getQuantity() == null) {
				errors.add("quantity");
			}
			if (recognizeRevenueEventRequestDTO.getUnitPrice() == null) {
				errors.add("unitPrice");
			}
		}

		if (!errors.isEmpty()) {
			// The message starts with the DTO's string form: a salesOrg of "  " and a null
			// quantity give "<dto> : Missing or invalid ( salesOrg, quantity )". A null DTO prints
			// as "null".
			throw new IngenicoBusinessApiException(recognizeRevenueEventRequestDTO + " : Missing or invalid ( " + String.join(", ", errors) + " )");
		}
	}
}
