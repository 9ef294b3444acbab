package com.obroto.api.b2b.sites;

import java.util.Date;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.Subscription;

/**
 * Adds versions of custom field values to sites: body {"versions": [{"site": site code, "cfCode":
 * custom field code, "value": value, "startDate": yyyy-MM-dd, "endDate": yyyy-MM-dd or absent}]}.
 * Each version is stored for its period; the values of other periods stay.
 */
public class MassAddVersionsSitesScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        // Items are handled in order, and the first failing item stops the whole request.
        for (Map<String, Object> version : getItems(context, body, "versions")) {
            Subscription site = findSite(context, getMandatoryString(context, version, "site"));
            String cfCode = getMandatoryString(context, version, "cfCode");
            // The start date is mandatory and goes through getMandatoryString. The end date may be
            // absent, in which case parseDate gives null.
            Date startDate = parseDate(context, getMandatoryString(context, version, "startDate"));
            Date endDate = parseDate(context, version.get("endDate"));
            site.setCfValue(cfCode, new DatePeriod(startDate, endDate), 0, version.get("value"));
            // Each site is updated once per version entry, so a site named in several entries is
            // updated several times.
            subscriptionService.update(site);
        }
    }
}
