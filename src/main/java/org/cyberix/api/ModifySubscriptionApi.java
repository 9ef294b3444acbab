/*
 * Looks up a subscription by the code in a VeModifyOrderDto, writes each custom field value sent
 * onto it through the custom field instance service, then saves it with
 * SubscriptionService.update. A missing DTO, a blank code and an unknown code are each answered
 * with a FAIL status and their own error code before anything is written. Any later exception is
 * logged and returned as FAIL with its message.
 */
package org.cyberix.api;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * Modification of the order of a subscription: the custom field values sent are set on the subscription.
 */
@Stateless
public class ModifySubscriptionApi extends BaseApi {

    @Inject
    private SubscriptionService subscriptionService;

    public ActionStatus modifyOrder(VeModifyOrderDto veModifyOrderDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            if (veModifyOrderDto == null || StringUtils.isBlank(veModifyOrderDto.getSubscriptionCode())) {
                return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.MISSING_PARAMETER, "subscriptionCode is required");
            }
            Subscription subscription = subscriptionService.findByCode(veModifyOrderDto.getSubscriptionCode());
            if (subscription == null) {
                return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION,
                        "No subscription of code " + veModifyOrderDto.getSubscriptionCode() + " found");
            }
            if (veModifyOrderDto.getCustomFields() != null && veModifyOrderDto.getCustomFields().getCustomField() != null) {
                for (CustomFieldDto cf : veModifyOrderDto.getCustomFields().getCustomField()) {
                    // Only one typed value per field is used, the first non-null in the order
                    // string, date, long, double, boolean. A field with longValue 5 and
                    // doubleValue 2.0 sets 5, and a field with none of the first four set passes
                    // the boolean value, possibly null.
                    Object value = cf.getStringValue() != null ? cf.getStringValue()
                            : cf.getDateValue() != null ? cf.getDateValue()
                            : cf.getLongValue() != null ? cf.getLongValue()
                            : cf.getDoubleValue() != null ? cf.getDoubleValue()
                            : cf.getBooleanValue();
                    customFieldInstanceService.setCFValue(subscription, cf.getCode(), value);
                }
            }
            // Runs even when no custom fields were sent.
            subscriptionService.update(subscription);
            result.setEntityId(subscription.getId());
            result.setEntityCode(subscription.getCode());
        } catch (Exception e) {
            log.error("Order modification of subscription failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
