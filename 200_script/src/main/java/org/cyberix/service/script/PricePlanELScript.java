/*
 * Picks a unit price for a wallet operation from the attribute values of its service instance.
 * execute first checks its parameters: the two unit-price attribute codes are required and throw
 * MissingParameterException when blank, while the two reco revenue codes are optional and only
 * logged. When isSubscriptionOnTier1 returns true it uses the during-contract pair of codes,
 * otherwise the after-contract pair. It then looks up both values, records the codes it used on
 * the wallet operation and returns the unit price, which may be null.
 */
package org.cyberix.service.script;

import java.util.Map;

import org.apache.tika.utils.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.cpq.AttributeValue;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

public class PricePlanELScript extends Script {
    SubscriptionServiceIngenico subscriptionServiceIngenico = (SubscriptionServiceIngenico) getServiceInterface("SubscriptionServiceIngenico");
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");

    /**
     * These are the keys under which parameters arrive in the method context; their values are
     * attribute codes, not prices.
     */
    private static String unitPriceDuringContract = "unitPriceDuringContract";
    private static String unitPriceAfterContract = "unitPriceAfterContract";

    private static String recoRevenueDuringContract = "recoRevenueDuringContract";
    private static String recoRevenueAfterContract = "recoRevenueAfterContract";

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

        String unitPriceRRDuringContractAttributeCode = (String) methodContext.get(recoRevenueDuringContract);
        if(StringUtils.isBlank(unitPriceRRDuringContractAttributeCode)){
            log.warn("Undefined Parameter {}", recoRevenueDuringContract);
        }

        String unitPriceRRAfterContractAttributeCode = (String) methodContext.get(recoRevenueAfterContract);
        if(StringUtils.isBlank(unitPriceRRAfterContractAttributeCode)){
            log.warn("Undefined Parameter {}", recoRevenueAfterContract);
        }

        // The context entity must be a wallet operation; without it the script fails with a
        // business exception instead of returning a null price.
        WalletOperation walletOperation = (WalletOperation) methodContext.get(Script.CONTEXT_ENTITY);
        if (walletOperation == null) {
            log.error("WalletOperation not found from context");
            throw new IngenicoBusinessException("WalletOperation not found from context");
        }
        ServiceInstance serviceInstance = walletOperation.getServiceInstance();
        String attributeCode;
        String attributeCodeRR;
        // The price code and the reco revenue code always come from the same pair, so
        // during-contract and after-contract codes are never mixed.
        if (subscriptionServiceIngenico.isSubscriptionOnTier1(serviceInstance.getSubscription())) {
            attributeCode = unitPriceDuringContractAttributeCode;
            attributeCodeRR = unitPriceRRDuringContractAttributeCode;
        } else {
            attributeCode = unitPriceAfterContractAttributeCode;
            attributeCodeRR = unitPriceRRAfterContractAttributeCode;
        }
        // Takes the double value of the first attribute instance whose attribute code equals the
        // chosen code. A blank code, which only the optional reco revenue codes can have, gives
        // null, and so does having no match.
        Double unitPrice = StringUtils.isBlank(attributeCode) ? null
                : (Double) serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(attributeCode)).map(AttributeValue::getDoubleValue).findFirst().orElse(null);
        Double unitPriceRR = StringUtils.isBlank(attributeCodeRR) ? null
                : (Double) serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(attributeCodeRR)).map(AttributeValue::getDoubleValue).findFirst().orElse(null);

        // Keep track of the attribute codes used for pricing on the wallet operation
        if(unitPrice!=null) {
            walletOperation.setParameterExtra(attributeCode);
            // The reco revenue code is recorded only when a unit price was also found, so
            // parameter1 is never set on its own; unitPriceRR is used only for this check and is
            // not returned.
            if(unitPriceRR!=null)
                walletOperation.setParameter1(attributeCodeRR);
        }

        methodContext.put(Script.RESULT_VALUE, unitPrice);
    }
}
