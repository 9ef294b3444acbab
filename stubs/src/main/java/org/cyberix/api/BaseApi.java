// Stand-in for the billing platform's BaseApi (common members of the API beans): only the members this project uses.
package org.cyberix.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldValueDto;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApi {

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    protected CustomFieldInstanceService customFieldInstanceService;

    protected List<String> missingParameters = new ArrayList<>();

    /** Throws a MissingParameterException naming the missing parameters, if any (and clears the list). */
    protected void handleMissingParameters() throws MissingParameterException {
        if (!missingParameters.isEmpty()) {
            MissingParameterException mpe = new MissingParameterException(new ArrayList<>(missingParameters));
            missingParameters.clear();
            throw mpe;
        }
    }

    protected void handleMissingParameters(List<String> missingParameters) throws MissingParameterException {
        if (missingParameters != null && !missingParameters.isEmpty()) {
            throw new MissingParameterException(new ArrayList<>(missingParameters));
        }
    }

    /** Sets the sent custom field values on the entity (a new entity starts from no values). */
    protected void populateCustomFields(CustomFieldsDto customFieldsDto, ICustomFieldEntity entity, boolean isNewEntity) {
        if (customFieldsDto == null || customFieldsDto.getCustomField() == null) {
            return;
        }
        for (CustomFieldDto cf : customFieldsDto.getCustomField()) {
            Object value = cf.getStringValue() != null ? cf.getStringValue()
                : cf.getDateValue() != null ? cf.getDateValue()
                : cf.getLongValue() != null ? cf.getLongValue()
                : cf.getDoubleValue() != null ? cf.getDoubleValue()
                : cf.getMapValue() != null ? mapValue(cf.getMapValue())
                : cf.getBooleanValue();
            if (cf.getValuePeriodStartDate() != null || cf.getValuePeriodEndDate() != null) {
                customFieldInstanceService.setCFValue(entity, cf.getCode(), value, cf.getValuePeriodStartDate(), cf.getValuePeriodEndDate(),
                    cf.getValuePeriodPriority());
            } else {
                customFieldInstanceService.setCFValue(entity, cf.getCode(), value);
            }
        }
    }

    private static Map<String, Object> mapValue(Map<String, CustomFieldValueDto> mapValue) {
        Map<String, Object> map = new LinkedHashMap<>();
        mapValue.forEach((key, value) -> map.put(key, value.getValue()));
        return map;
    }
}
