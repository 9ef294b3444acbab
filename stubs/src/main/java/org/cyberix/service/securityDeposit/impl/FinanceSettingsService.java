// Stand-in for the billing platform's FinanceSettingsService: only the members this project uses.
package org.cyberix.service.securityDeposit.impl;

import java.util.Arrays;

import javax.ejb.Stateless;

import org.cyberix.commons.utils.ParamBean;

@Stateless
public class FinanceSettingsService {

    /** Whether the entity is listed in the property "finance.hugeVolumeEntities" (comma-separated simple class names). */
    public boolean isEntityWithHugeVolume(String entityName) {
        String entities = ParamBean.getInstance().getProperty("finance.hugeVolumeEntities", "");
        return Arrays.stream(entities.split(",")).map(String::trim).anyMatch(entityName::equals);
    }
}
