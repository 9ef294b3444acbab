/*
 * Chooses the sites to read, either from the listed codes or from a user account. Each site
 * becomes an ordered map of its code, description, status, offer code, formatted dates and custom
 * fields. The list is written as the JSON response body of the inbound request, and no site is
 * modified.
 */
package com.obroto.api.b2b.sites;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.notification.InboundRequest;

/**
 * Reads sites: the subscriptions listed under "sites" (codes), or all the subscriptions of the user
 * account "userAccountCode". Writes {"status":"success","total":n,"data":[...]} as the response of
 * the inbound request, one element per site with its code, status, offer, dates and custom fields.
 */
public class ReadSitesScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        List<String> siteCodes = getStrings(body, "sites");
        String userAccountCode = (String) body.get("userAccountCode");
        List<Subscription> sites;
        // Listed codes win: when "sites" has any entry, userAccountCode is ignored. Sites then
        // come back in the listed order, and a code listed twice gives two entries.
        if (!siteCodes.isEmpty()) {
            sites = new ArrayList<>();
            for (String siteCode : siteCodes) {
                sites.add(findSite(context, siteCode));
            }
        } else if (StringUtils.isNotBlank(userAccountCode)) {
            // For a user account, sites are ordered by code.
            sites = getEntityManager()
                    .createQuery("select s from Subscription s where s.userAccount.code = :code order by s.code", Subscription.class)
                    .setParameter("code", userAccountCode).getResultList();
        } else {
            // With neither selection, ERR_SITE_002 names both fields, and the method stops without
            // writing a response.
            fail(context, ERR_SITE_002, ERR_SITE_002_MSG + "sites or userAccountCode");
            return;
        }

        // A new formatter is made per call, since SimpleDateFormat is not thread-safe and must not
        // be shared.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Subscription site : sites) {
            // LinkedHashMap keeps keys in insertion order, so the JSON fields appear in the order
            // they are put.
            Map<String, Object> siteJson = new LinkedHashMap<>();
            siteJson.put("code", site.getCode());
            siteJson.put("description", site.getDescription());
            // A null status, offer or date becomes a JSON null rather than being left out.
            siteJson.put("status", site.getStatus() != null ? site.getStatus().name() : null);
            siteJson.put("offerCode", site.getOffer() != null ? site.getOffer().getCode() : null);
            siteJson.put("subscriptionDate", site.getSubscriptionDate() != null ? format.format(site.getSubscriptionDate()) : null);
            siteJson.put("terminationDate", site.getTerminationDate() != null ? format.format(site.getTerminationDate()) : null);
            Map<String, Object> customFields = new LinkedHashMap<>();
            if (site.getCfValues() != null) {
                // The codes come from the stored values, and each value is read back through
                // getCfValue for that code.
                for (String cfCode : site.getCfValues().getValuesByCode().keySet()) {
                    customFields.put(cfCode, site.getCfValue(cfCode));
                }
            }
            siteJson.put("customFields", customFields);
            data.add(siteJson);
        }

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", "success");
        // total is the number of elements in data, e.g. 3 for three listed sites.
        response.put("total", data.size());
        response.put("data", data);
        InboundRequest inboundRequest = getInboundRequest(context);
        try {
            inboundRequest.setResponseContentType("json");
            inboundRequest.setResponseBody(MAPPER.writeValueAsString(response));
        } catch (Exception e) {
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
    }
}
