package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;

/**
 * Updates custom fields of several sites: body {"sites": [{"code": site code, "customFields":
 * {custom field code: value}}]}. A null value removes the custom field.
 */
public class MassUpdateSitesCustomFieldsScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        for (Map<String, Object> item : getItems(context, body, "sites")) {
            Subscription site = findSite(context, getMandatoryString(context, item, "code"));
            for (Map.Entry<String, Object> customField : getCustomFields(item).entrySet()) {
                // A JSON null arrives as a null value and removes the custom field instead of
                // storing null.
                if (customField.getValue() == null) {
                    site.removeCfValue(customField.getKey());
                } else {
                    site.setCfValue(customField.getKey(), customField.getValue());
                }
            }
            // The update runs once per site, after all its custom fields are applied.
            subscriptionService.update(site);
        }
    }
}
