// Stand-in for the billing platform's ActivateServicesRequestDto (products to activate on a subscription): only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;

public class ActivateServicesRequestDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Code of the subscription. */
    private String subscription;
    private ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public ServicesToActivateDto getServicesToActivateDto() {
        return servicesToActivateDto;
    }

    public void setServicesToActivateDto(ServicesToActivateDto servicesToActivateDto) {
        this.servicesToActivateDto = servicesToActivateDto;
    }
}
