package com.obroto.api.b2b.sites;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.order.OrderItem;

/**
 * Updates the contacts of an order: body {"orderCode": order code, "contacts": [{"role": ...,
 * "name": ..., "email": ..., "phone": ...}]}. The list replaces the order's contacts, stored as
 * JSON in the custom field cf_orderit_contacts.
 */
public class UpdateOrderContactsScript extends AbstractOrderActionScript {

    private static final long serialVersionUID = 1L;

    private static final String CF_ORDERIT_CONTACTS = "cf_orderit_contacts";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        OrderItem orderItem = findOrder(context, body);
        // An empty list skips the checks and is stored as an empty list, clearing the contacts.
        List<Map<String, Object>> contacts = getItems(context, body, "contacts");
        for (Map<String, Object> contact : contacts) {
            // The returned values are discarded, so only role and name are required. Email, phone
            // and any extra keys are stored as sent.
            getMandatoryString(context, contact, "role");
            getMandatoryString(context, contact, "name");
        }
        try {
            orderItem.setCfValue(CF_ORDERIT_CONTACTS, MAPPER.writeValueAsString(contacts));
        } catch (Exception e) {
            // A serialization failure surfaces as a BusinessException with the same message.
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
    }
}
