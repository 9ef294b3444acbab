/*
 * Checks a revenue-recognition event request before it is used, collecting the name of every
 * missing field instead of stopping at the first, then throwing one exception that lists them all.
 * A null request yields only the "empty" entry; otherwise the top-level fields are checked first,
 * then each amount entry.
 */
package org.cyberix.api.validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventAmountRequestDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;

public class RecognizeRevenueEventValidator {

    public static void validateRequestDTO(RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO) throws IngenicoBusinessApiException {
        List<String> errors = new ArrayList<>();
        if(recognizeRevenueEventRequestDTO == null) {
            errors.add("empty recognizeRevenueEventsRequestDTO");
        } else {
            if(StringUtils.isBlank(recognizeRevenueEventRequestDTO.getSalesOrg())) {
                errors.add("salesOrg");
            }
            if(StringUtils.isBlank(recognizeRevenueEventRequestDTO.getBillTo())) {
                errors.add("billTo");
            }
            if(StringUtils.isBlank(recognizeRevenueEventRequestDTO.getEventDate())) {
                errors.add("eventDate");
            }
            if(recognizeRevenueEventRequestDTO.getAmounts() == null || recognizeRevenueEventRequestDTO.getAmounts().isEmpty()) {
                errors.add("amounts");
            } else {
                // Each amount adds its own entries, so two amounts that both lack a unit price
                // produce "unitPrice, unitPrice" in the message.
                for (RecognizeRevenueEventAmountRequestDTO recognizeRevenueEventAmountRequestDTO : recognizeRevenueEventRequestDTO.getAmounts()) {
                    if (recognizeRevenueEventAmountRequestDTO.getUnitPrice() == null) {
                        errors.add("unitPrice");
                    }
                    if (recognizeRevenueEventAmountRequestDTO.getQuantity() == null) {
                        errors.add("quantity");
                    }
                }
            }
        }

        if (!errors.isEmpty()) {
            // The message starts with the request's string form; for a null request, string
            // concatenation gives "null : Missing or invalid ( empty
            // recognizeRevenueEventsRequestDTO )".
            throw new IngenicoBusinessApiException( recognizeRevenueEventRequestDTO + " : " + "Missing or invalid ( " + String.join(", ", errors) + " )");
        }
    }
}
