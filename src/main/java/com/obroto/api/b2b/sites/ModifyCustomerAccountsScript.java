/*
 * For each entry of "customerAccounts", loads the customer account by code, replaces its
 * description when one is given and writes each given custom field value on it. Unknown codes are
 * reported with ERR_SITE_005.
 */
package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.CustomerAccount;

/**
 * Modifies the customer accounts of sites: body {"customerAccounts": [{"code": customer account
 * code, "description": optional, "customFields": {custom field code: value}}]}.
 */
public class ModifyCustomerAccountsScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    private static final String ERR_SITE_005 = "ERR_SITE_005";
    private static final String ERR_SITE_005_MSG = "Unknown customer account: ";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        for (Map<String, Object> item : getItems(context, body, "customerAccounts")) {
            String code = getMandatoryString(context, item, "code");
            // When several accounts share a code, the first row returned is used.
            CustomerAccount customerAccount = getEntityManager()
                    .createQuery("select ca from CustomerAccount ca where ca.code = :code", CustomerAccount.class)
                    .setParameter("code", code).getResultList().stream().findFirst().orElse(null);
            if (customerAccount == null) {
                fail(context, ERR_SITE_005, ERR_SITE_005_MSG + code);
            }
            // An absent or null description leaves the current one unchanged; any other value is
            // stored through toString.
            if (item.get("description") != null) {
                customerAccount.setDescription(item.get("description").toString());
            }
            // Each value, null included, is passed straight to setCfValue. Nothing is removed
            // here, unlike in the mass site custom field update.
            for (Map.Entry<String, Object> customField : getCustomFields(item).entrySet()) {
                customerAccount.setCfValue(customField.getKey(), customField.getValue());
            }
        }
    }
}
