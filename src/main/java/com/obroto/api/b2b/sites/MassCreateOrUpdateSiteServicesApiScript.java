/*
 * For each entry of "services", finds the site and looks for an active service instance with the
 * requested code. If one exists, its quantity is set; otherwise a new active instance is built
 * from the service template of the same code. Lookups are JPQL queries on the entity manager. The
 * base class supplies body reading, site lookup, mandatory fields, date parsing and error
 * reporting.
 */
package com.obroto.api.b2b.sites;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.catalog.ServiceTemplate;

/**
 * Creates or updates services of sites: body {"services": [{"site": site code, "serviceCode":
 * service template code, "quantity": number, "subscriptionDate": yyyy-MM-dd}]}. A site that already
 * has an active service of that code gets the new quantity; otherwise the service is created,
 * active, from the subscription date (today when absent).
 */
public class MassCreateOrUpdateSiteServicesApiScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    private static final String ERR_SITE_006 = "ERR_SITE_006";
    /**
     * Followed by the code that was not found, e.g. "Unknown service: X".
     */
    private static final String ERR_SITE_006_MSG = "Unknown service: ";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        for (Map<String, Object> item : getItems(context, body, "services")) {
            Subscription site = findSite(context, getMandatoryString(context, item, "site"));
            String serviceCode = getMandatoryString(context, item, "serviceCode");
            // The quantity is read through toString, so both JSON numbers and numeric text work: 3
            // gives 3 and "2.5" gives 2.5. An absent or null quantity gives 1, and text that is
            // not a number makes the BigDecimal constructor throw NumberFormatException.
            BigDecimal quantity = item.get("quantity") != null ? new BigDecimal(item.get("quantity").toString()) : BigDecimal.ONE;
            // Only the first active instance of the code is used. The query has no ordering, so
            // when there are several matches, which one gets the quantity is not fixed.
            ServiceInstance serviceInstance = getEntityManager()
                    .createQuery("select si from ServiceInstance si where si.subscription = :site and si.code = :code and si.status = :status", ServiceInstance.class)
                    .setParameter("site", site).setParameter("code", serviceCode).setParameter("status", InstanceStatusEnum.ACTIVE)
                    .getResultList().stream().findFirst().orElse(null);
            if (serviceInstance == null) {
                // The template is looked up only when a new instance is needed, by the same code
                // as the service.
                ServiceTemplate serviceTemplate = getEntityManager()
                        .createQuery("select st from ServiceTemplate st where st.code = :code", ServiceTemplate.class)
                        .setParameter("code", serviceCode).getResultList().stream().findFirst().orElse(null);
                if (serviceTemplate == null) {
                    fail(context, ERR_SITE_006, ERR_SITE_006_MSG + serviceCode);
                }
                Date subscriptionDate = parseDate(context, item.get("subscriptionDate"));
                serviceInstance = new ServiceInstance();
                serviceInstance.setCode(serviceCode);
                serviceInstance.setDescription(serviceTemplate.getDescription());
                serviceInstance.setServiceTemplate(serviceTemplate);
                serviceInstance.setSubscription(site);
                serviceInstance.setStatus(InstanceStatusEnum.ACTIVE);
                // A missing subscriptionDate falls back to the current date and time.
                serviceInstance.setSubscriptionDate(subscriptionDate != null ? subscriptionDate : new Date());
                serviceInstance.setQuantity(quantity);
                getEntityManager().persist(serviceInstance);
                // The new instance is also added to the site's collection, so the in-memory site
                // lists it without reloading.
                site.getServiceInstances().add(serviceInstance);
            } else {
                // An existing active instance keeps all its other fields; only its quantity
                // changes.
                serviceInstance.setQuantity(quantity);
            }
        }
    }
}
