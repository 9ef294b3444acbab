/*
 * Chooses which price attribute of a service instance applies by comparing the months elapsed
 * since its subscription date with the subscription's CF_CONTRACT_DURATION. Both attribute codes
 * come in through the method context and are required. The chosen attribute's double value is
 * returned under RESULT_VALUE, or null when the instance has no attribute with that code.
 */
package org.cyberix.service.script;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import org.apache.tika.utils.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.utils.DateUtils;

@Deprecated
public class PricePlanELTaasScript extends Script {
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");

    private static String unitPriceDuringContract = "unitPriceDuringContract";
    private static String unitPriceAfterContract = "unitPriceAfterContract";

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        log.info("Unit price calculation script");
        methodContext.forEach((key, value) -> {
            log.info("{}={}", key, value);
        });
        String unitPriceDuringContractAttributeCode = (String) methodContext.get(unitPriceDuringContract);
        // Tika's isBlank treats null, empty and whitespace-only strings alike, so each check
        // throws MissingParameterException before any entity is read.
        if (StringUtils.isBlank(unitPriceDuringContractAttributeCode)) {
            log.error("Missing Parameter {}", unitPriceDuringContract);
            throw new MissingParameterException(unitPriceDuringContract);
        }

        String unitPriceAfterContractAttributeCode = (String) methodContext.get(unitPriceAfterContract);
        if (StringUtils.isBlank(unitPriceAfterContractAttributeCode)) {
            log.error("Missing Parameter {}", unitPriceAfterContract);
            throw new MissingParameterException(unitPriceAfterContract);
        }

        ServiceInstance serviceInstance = (ServiceInstance) methodContext.get("CONTEXT_ENTITY");
        Date subscriptionDate = serviceInstance.getSubscription().getSubscriptionDate();
        LocalDateTime subscriptionDateLocal = DateUtils.toLocalDateTime(subscriptionDate);

        LocalDateTime today = DateUtils.toLocalDateTime(new Date());
        // Clamped at 0, so a subscription date later than today counts as month 0 rather than as a
        // negative lifetime.
        int subscriptionMonthLifetime = Math.max(0, DateUtils.getMonthBetween(subscriptionDateLocal, today));

        // Get the CF "contract duration" from the subscription.
        String contractDurationMonthString = (String) customFieldInstanceService.getCFValue(serviceInstance.getSubscription(), "CF_CONTRACT_DURATION");
        int contractDurationMonth = 0;
        if (!StringUtils.isBlank(contractDurationMonthString)) {
            // Letters and whitespace are stripped, so "24 months" becomes "24". Any other
            // leftover, such as "1.5", fails the integer match and leaves the duration at 0, as
            // does a missing or blank CF.
            contractDurationMonthString = contractDurationMonthString.replaceAll("[\\p{L}\\s]", "");
            if (contractDurationMonthString.matches("-?\\d+")) {
                contractDurationMonth = Integer.parseInt(contractDurationMonthString);
            }
        }
        String attributeCode;
        // The bound is inclusive. With a 24-month duration, months 0 to 24 use the during-contract
        // code and month 25 onward the after-contract code. With duration 0, only month 0 uses the
        // during-contract code.
        if (subscriptionMonthLifetime <= contractDurationMonth) {
            attributeCode = unitPriceDuringContractAttributeCode;
        } else {
            attributeCode = unitPriceAfterContractAttributeCode;
        }

        // Only the first attribute instance with the chosen code is used.
        Double unitPrice = serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(attributeCode)).map(ai -> ai.getDoubleValue())
                .findFirst().orElse(null);
        methodContext.put("RESULT_VALUE", unitPrice);
    }

}
