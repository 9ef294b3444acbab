/*
 * Computes a unit price for a service instance by checking whether its subscription is still
 * within the contract period. Elapsed months since the subscription date are compared with the
 * month count parsed from the subscription's CF_CONTRACT_DURATION field. The result picks one of
 * two attribute codes passed in the context. RESULT_VALUE is set to the double value of the first
 * attribute instance with that code, or to null if none matches.
 */
package org.cyberix.service.script;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.cpq.AttributeValue;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.utils.DateUtils;

public class PricePlanELTaasScript extends Script {
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService)getServiceInterface("CustomFieldInstanceService");

    public void execute(Map<String, Object> methodContext) throws BusinessException {
        log.info("Unit price calculation script");
        methodContext.forEach((s, o) -> log.info("{}={}", s, o));
        ServiceInstance serviceInstance =(ServiceInstance) methodContext.get("CONTEXT_ENTITY");
        Date subscriptionDate = serviceInstance.getSubscription().getSubscriptionDate();
        LocalDateTime subscriptionDateLocal = DateUtils.toLocalDateTime(subscriptionDate);
        LocalDateTime today = DateUtils.toLocalDateTime(new Date());
        // A subscription date in the future gives a negative month count, so it stays within the contract.
        int subscriptionMonthLifetime = DateUtils.getMonthBetween(subscriptionDateLocal, today);
        
        //get CF_CONTRACT_DURATION value
        String contractDurationMonthString = (String) customFieldInstanceService.getCFValue(serviceInstance.getSubscription(), "CF_CONTRACT_DURATION");
        // A missing or unparseable duration stays 0, so only a lifetime of zero or fewer months
        // counts as within the contract.
        int contractDurationMonth = 0;
        if (contractDurationMonthString != null && !contractDurationMonthString.isEmpty()) {
            // strip letters and whitespace, keeping only the number of months
            contractDurationMonthString = contractDurationMonthString.replaceAll("[\\p{L}\\s]", "");
            // For example "24 months" becomes "24" and parses to 24, while "1.5 years" becomes
            // "1.5", fails the match and leaves 0.
            if (contractDurationMonthString.matches("-?\\d+")) {
                contractDurationMonth = Integer.parseInt(contractDurationMonthString);
            } 
        }
        
        //get price plan AttributeCode from methodContext
        String unitPriceDuringContractAttributeCode = (String) methodContext.get("unitPriceDuringContract");
        String unitPriceAfterContractAttributeCode = (String) methodContext.get("unitPriceAfterContract");
        
        String attributeCode;
        // The bound is inclusive: with a 12-month contract, a lifetime of exactly 12 months still
        // uses the during-contract code.
        if(subscriptionMonthLifetime <= contractDurationMonth) attributeCode = unitPriceDuringContractAttributeCode;
        else attributeCode = unitPriceAfterContractAttributeCode;
        
        
        // If the chosen code is absent from the context or matches no attribute instance, the
        // stream finds nothing and the result is null.
        Double unitPrice = serviceInstance.getAttributeInstances().stream()
        .filter(ai -> ai.getAttribute().getCode().equals(attributeCode))
        .map(AttributeValue::getDoubleValue)
        .findFirst()
        .orElse(null);
        
        methodContext.put("RESULT_VALUE", unitPrice);
    }
}
