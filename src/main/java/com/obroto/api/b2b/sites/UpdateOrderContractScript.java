package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.order.OrderItem;

/**
 * Updates the contract of an order: body {"orderCode": order code, "contractCode": contract code,
 * "contractualState": optional}. The contract code goes to the order's custom field
 * cf_orderit_contract_code and, when the order has its site, to the site's CF_SUB_CONTRACT_CODE.
 */
public class UpdateOrderContractScript extends AbstractOrderActionScript {

    private static final long serialVersionUID = 1L;

    private static final String CF_ORDERIT_CONTRACT_CODE = "cf_orderit_contract_code";
    private static final String CF_ORDERIT_CONTRACTUAL_STATE = "cf_orderit_contractual_state";
    private static final String CF_SUB_CONTRACT_CODE = "CF_SUB_CONTRACT_CODE";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        OrderItem orderItem = findOrder(context, body);
        // This is checked before any field is set, so a missing code leaves the order unchanged.
        String contractCode = getMandatoryString(context, body, "contractCode");
        orderItem.setCfValue(CF_ORDERIT_CONTRACT_CODE, contractCode);
        // This is optional, and when it is absent the previous state is kept. Non-text values are
        // stored through toString, so a number 3 becomes "3".
        if (body.get("contractualState") != null) {
            orderItem.setCfValue(CF_ORDERIT_CONTRACTUAL_STATE, body.get("contractualState").toString());
        }
        // Without a site, only the order's own fields change.
        if (orderItem.getSubscription() != null) {
            orderItem.getSubscription().setCfValue(CF_SUB_CONTRACT_CODE, contractCode);
        }
    }
}
