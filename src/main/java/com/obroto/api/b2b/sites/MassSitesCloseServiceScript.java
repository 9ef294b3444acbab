/*
 * For each entry of "services", finds the site, loads every active service instance of the
 * requested code on it and marks each one terminated at the given date. An entry whose site has no
 * such active instance is reported with ERR_SITE_007.
 */
package com.obroto.api.b2b.sites;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;

/**
 * Closes a service on sites: body {"services": [{"site": site code, "serviceCode": service code,
 * "terminationDate": yyyy-MM-dd}]}. Each active service of that code on the site is terminated at
 * that date.
 */
public class MassSitesCloseServiceScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    private static final String ERR_SITE_007 = "ERR_SITE_007";
    /**
     * Filled with the service code first, then the site code: service S on site A gives "No active
     * service S on site A".
     */
    private static final String ERR_SITE_007_MSG = "No active service %s on site %s";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        for (Map<String, Object> item : getItems(context, body, "services")) {
            // The site code is kept in its own variable because the error message needs it as well
            // as the lookup.
            String siteCode = getMandatoryString(context, item, "site");
            Subscription site = findSite(context, siteCode);
            String serviceCode = getMandatoryString(context, item, "serviceCode");
            // Unlike subscriptionDate on creation, terminationDate is mandatory here.
            Date terminationDate = parseDate(context, getMandatoryString(context, item, "terminationDate"));
            List<ServiceInstance> serviceInstances = getEntityManager()
                    .createQuery("select si from ServiceInstance si where si.subscription = :site and si.code = :code and si.status = :status", ServiceInstance.class)
                    .setParameter("site", site).setParameter("code", serviceCode).setParameter("status", InstanceStatusEnum.ACTIVE)
                    .getResultList();
            if (serviceInstances.isEmpty()) {
                fail(context, ERR_SITE_007, String.format(ERR_SITE_007_MSG, serviceCode, siteCode));
            }
            // Every matching instance is closed, not just the first; the termination date and the
            // TERMINATED status are set together on each.
            for (ServiceInstance serviceInstance : serviceInstances) {
                serviceInstance.setTerminationDate(terminationDate);
                serviceInstance.setStatus(InstanceStatusEnum.TERMINATED);
            }
        }
    }
}
