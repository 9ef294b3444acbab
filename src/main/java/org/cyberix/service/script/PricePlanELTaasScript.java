/*
 * Chooses a unit price for a service instance by comparing how many months its subscription has
 * run with the contract duration. execute requires both attribute-code parameters and counts the
 * months from the subscription date to now. It then reads the subscription's contract duration
 * custom field and returns the double value of the matching attribute instance, or null when none
 * matches.
 */
package org.cyberix.service.script;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import org.apache.tika.utils.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.cpq.AttributeValue;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.utils.DateUtils;

public class PricePlanELTaasScript extends Script {
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");

    private static String unitPriceDuringContract = "unitPriceDuringContract";
    private static String unitPriceAfterContract = "unitPriceAfterContract";

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        log.info("Unit price calculation script");
        methodContext.forEach((key, value) -> log.info("{}={}", key, value));

        String unitPriceDuringContractAttributeCode = (String) methodContext.get(unitPriceDuringContract);
        if(StringUtils.isBlank(unitPriceDuringContractAttributeCode)){
            log.error("Missing Parameter {}", unitPriceDuringContract);
            throw new MissingParameterException(unitPriceDuringContract);
        }

        String unitPriceAfterContractAttributeCode = (String) methodContext.get(unitPriceAfterContract);
        if(StringUtils.isBlank(unitPriceAfterContractAttributeCode)){
            log.error("Missing Parameter {}", unitPriceAfterContract);
            throw new MissingParameterException(unitPriceAfterContract);
        }

        ServiceInstance serviceInstance = (ServiceInstance) methodContext.get(Script.CONTEXT_ENTITY);
        Date subscriptionDate = serviceInstance.getSubscription().getSubscriptionDate();
        LocalDateTime subscriptionDateLocal = DateUtils.toLocalDateTime(subscriptionDate);
        LocalDateTime today = DateUtils.toLocalDateTime(new Date());
        // Negative month counts, as for a subscription date after today, are clamped to zero.
        int subscriptionMonthLifetime = Math.max(0,DateUtils.getMonthBetween(subscriptionDateLocal, today));

        String contractDurationMonthString = (String) customFieldInstanceService.getCFValue(serviceInstance.getSubscription(), "CF_CONTRACT_DURATION");
        // A missing, blank or non-numeric duration stays 0, so only a lifetime of 0 months gets
        // the during-contract price.
        int contractDurationMonth = 0;
        if(!StringUtils.isBlank(contractDurationMonthString)) {
            // Strip letters and whitespace so that values like "12 months" give the number of months
            contractDurationMonthString = contractDurationMonthString.replaceAll("[\\p{L}\\s]", "");
            // After stripping, "24 mois" becomes "24" and parses. "-6" parses to -6, which every
            // lifetime exceeds. "1.5" fails the pattern and leaves 0.
            if (contractDurationMonthString.matches("-?\\d+")) {
                contractDurationMonth = Integer.parseInt(contractDurationMonthString);
            }
        }

        String attributeCode;
        // The comparison is inclusive: with a 24-month contract, month 24 still uses the
        // during-contract code and month 25 switches to the after-contract code.
        if (subscriptionMonthLifetime <= contractDurationMonth) {
            attributeCode = unitPriceDuringContractAttributeCode;
        } else {
            attributeCode = unitPriceAfterContractAttributeCode;
        }
        // Only the first attribute instance with the chosen code is used, and its double value is
        // returned as it is, null included.
        Double unitPrice = (Double) serviceInstance.getAttributeInstances().stream()
                .filter(ai -> ai.getAttribute().getCode().equals(attributeCode))
                .map(AttributeValue::getDoubleValue)
                .findFirst().orElse(null);

        methodContext.put(Script.RESULT_VALUE, unitPrice);
    }
}
