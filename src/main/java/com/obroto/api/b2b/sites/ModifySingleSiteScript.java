/*
 * Loads one site from the top-level body code, replaces its description when one is given, writes
 * the given custom fields and saves the site through subscriptionService.
 */
package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;

/**
 * Modifies one site: body {"code": site code, "description": new description (optional),
 * "customFields": {custom field code: value}}.
 */
public class ModifySingleSiteScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        Subscription site = findSite(context, getMandatoryString(context, body, "code"));
        // A null or missing description keeps the current one.
        if (body.get("description") != null) {
            site.setDescription(body.get("description").toString());
        }
        for (Map.Entry<String, Object> customField : getCustomFields(body).entrySet()) {
            site.setCfValue(customField.getKey(), customField.getValue());
        }
        // A single update after all changes saves the description and custom fields together.
        subscriptionService.update(site);
    }
}
