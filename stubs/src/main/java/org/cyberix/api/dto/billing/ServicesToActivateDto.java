// Stand-in for the billing platform's ServicesToActivateDto (the products to activate): only the members this project uses.
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicesToActivateDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ServiceToActivateDto> service = new ArrayList<>();

    public List<ServiceToActivateDto> getService() {
        return service;
    }

    public void setService(List<ServiceToActivateDto> service) {
        this.service = service;
    }

    public void addService(ServiceToActivateDto serviceToActivateDto) {
        service.add(serviceToActivateDto);
    }
}
