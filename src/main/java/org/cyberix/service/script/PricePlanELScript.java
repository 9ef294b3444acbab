/*
 * Returns a unit price for a wallet operation by reading a double attribute from its service
 * instance. It chooses between during-contract and after-contract attribute codes according to
 * SubscriptionServiceIngenico.isSubscriptionOnTier1. The two unit price codes are required
 * parameters, while the two recoRevenue codes are optional and only logged when absent. The price
 * is returned under RESULT_VALUE, and the codes of the attributes that supplied values are written
 * back onto the wallet operation.
 */
package org.cyberix.service.script;

import java.util.Map;

import org.apache.tika.utils.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

public class PricePlanELScript extends Script {
    SubscriptionServiceIngenico subscriptionServiceIngenico = (SubscriptionServiceIngenico) getServiceInterface("SubscriptionServiceIngenico");
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");

    private static String unitPriceDuringContract = "unitPriceDuringContract";
    private static String unitPriceAfterContract = "unitPriceAfterContract";
    private static String recoRevenueDuringContract = "recoRevenueDuringContract";
    private static String recoRevenueAfterContract = "recoRevenueAfterContract";

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        log.info("Unit price calculation script");
        methodContext.forEach((key, value) -> {
            log.info("{}={}", key, value);
        });
        String unitPriceDuringContractAttributeCode = (String) methodContext.get(unitPriceDuringContract);
        if (StringUtils.isBlank(unitPriceDuringContractAttributeCode)) {
            log.error("Missing Parameter {}", unitPriceDuringContract);
            throw new MissingParameterException(unitPriceDuringContract);
        }

        String unitPriceAfterContractAttributeCode = (String) methodContext.get(unitPriceAfterContract);
        if (StringUtils.isBlank(unitPriceAfterContractAttributeCode)) {
            log.error("Missing Parameter {}", unitPriceAfterContract);
            throw new MissingParameterException(unitPriceAfterContract);
        }
        // A blank code is allowed here; it only makes the matching lookup below return null.
        String unitPriceRRDuringContractAttributeCode = (String) methodContext.get(recoRevenueDuringContract);
        if (StringUtils.isBlank(unitPriceRRDuringContractAttributeCode)) {
            log.warn("Undefined Parameter {}", recoRevenueDuringContract);
        }
        String unitPriceRRAfterContractAttributeCode = (String) methodContext.get(recoRevenueAfterContract);
        if (StringUtils.isBlank(unitPriceRRAfterContractAttributeCode)) {
            log.warn("Undefined Parameter {}", recoRevenueAfterContract);
        }

        WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
        // A missing entity fails with IngenicoBusinessException, not with the
        // MissingParameterException used for absent parameters.
        if (walletOperation == null) {
            log.error("WalletOperation not found from context");
            throw new IngenicoBusinessException("WalletOperation not found from context");
        }

        ServiceInstance serviceInstance = walletOperation.getServiceInstance();
        String attributeCode;
        String attributeCodeRR;
        // When the check returns true, both during-contract codes are used; otherwise both
        // after-contract codes are used. The unit price and recoRevenue codes always switch
        // together.
        if (subscriptionServiceIngenico.isSubscriptionOnTier1(serviceInstance.getSubscription())) {
            attributeCode = unitPriceDuringContractAttributeCode;
            attributeCodeRR = unitPriceRRDuringContractAttributeCode;
        } else {
            attributeCode = unitPriceAfterContractAttributeCode;
            attributeCodeRR = unitPriceRRAfterContractAttributeCode;
        }

        // A blank code skips the stream. Otherwise the first attribute instance whose attribute
        // code matches is taken, and no match yields null.
        AttributeInstance attributeInstance = StringUtils.isBlank(attributeCode)
            ? null
            : serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(attributeCode)).findFirst().orElse(null);
        Double unitPrice = attributeInstance == null ? null : attributeInstance.getDoubleValue();
        // The recoRevenue value is looked up only to decide whether its code is recorded; it is
        // never returned.
        AttributeInstance attributeInstanceRR = StringUtils.isBlank(attributeCodeRR)
            ? null
            : serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals(attributeCodeRR)).findFirst().orElse(null);
        Double unitPriceRR = attributeInstanceRR == null ? null : attributeInstanceRR.getDoubleValue();

        // Codes are recorded only when the unit price was found. For example, a null price with a
        // recoRevenue value of 4.0 leaves both wallet fields untouched.
        if (unitPrice != null) {
            // remember which attribute provided the unit price
            walletOperation.setParameterExtra(attributeCode);
            if (unitPriceRR != null) {
                // remember which attribute provided the RR unit price
                walletOperation.setParameter1(attributeCodeRR);
            }
        }
        // The result is null when no matching attribute exists, and it is put into the context as
        // is.
        methodContext.put("RESULT_VALUE", unitPrice);
    }

}
