/*
 * Builds one batch request that activates the given products on a subscription, then sends it
 * through the injected subscription API in a single call. Each product map supplies a code and a
 * date. Every service is requested with quantity one.
 */
package leclerc.siplec.ccpro.beans.mdd;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.billing.ActivateServicesRequestDto;
import org.cyberix.api.dto.billing.ServiceToActivateDto;
import org.cyberix.api.dto.billing.ServicesToActivateDto;
import org.cyberix.service.base.BaseService;

@Stateless
public class ActivateService extends BaseService {

    @Inject
    protected SubscriptionApi subscriptionApi;

    public void activateProducts(String subscriptionCode, List<Map<String, Object>> products) {

        ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();
        for (Map<String, Object> product : products) {
            ServiceToActivateDto serviceToActivate = new ServiceToActivateDto();
            serviceToActivate.setQuantity(BigDecimal.ONE);
            serviceToActivate.setCode((String) product.get("code"));
            serviceToActivate.setSubscriptionDate((Date) product.get("date"));
            // The rate-until date is the product date plus one day, so a date of 5 March gives 6
            // March. A product without a date fails here with an exception.
            serviceToActivate.setRateUntilDate(DateUtils.addDays((Date) product.get("date"), 1));
            servicesToActivateDto.addService(serviceToActivate);
        }

        ActivateServicesRequestDto activateServicesRequestDto = new ActivateServicesRequestDto();
        activateServicesRequestDto.setSubscription(subscriptionCode);
        activateServicesRequestDto.setServicesToActivateDto(servicesToActivateDto);

        // An empty product list still sends a request, with no services in it.
        subscriptionApi.activateServices(activateServicesRequestDto);

    }

}
