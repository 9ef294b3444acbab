// Stand-in for the billing platform's CyberixFunctionMapper (expression helper functions): only the members this project uses.
package org.cyberix.service.base;

import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;

public final class CyberixFunctionMapper {

    private CyberixFunctionMapper() {
    }

    /** Value of the service instance's attribute with the given attribute code, or null. */
    public static Object getProductAttributeValue(ServiceInstance serviceInstance, String attributeCode) {
        if (serviceInstance == null || serviceInstance.getAttributeInstances() == null) {
            return null;
        }
        for (AttributeInstance attributeInstance : serviceInstance.getAttributeInstances()) {
            if (attributeInstance.getAttribute() != null && attributeCode.equals(attributeInstance.getAttribute().getCode())) {
                return attributeInstance.getValue();
            }
        }
        return null;
    }
}
