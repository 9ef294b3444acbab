// Stand-in for the billing platform's entity-to-DTO converter: only the members this project uses (custom field values of an entity as a DTO).
package org.cyberix.apiv3.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.crm.custom.CustomFieldValue;

@ApplicationScoped
public class EntityToDtoConverter {

    /** The entity's own custom field values (no inheritance in the stand-in), one DTO per stored value. */
    public CustomFieldsDto getCustomFieldsDTO(ICustomFieldEntity entity, CustomFieldInheritanceEnum inheritance) {
        if (entity == null || entity.getCfValues() == null || entity.getCfValues().getValuesByCode() == null) {
            return null;
        }
        List<CustomFieldDto> fields = new ArrayList<>();
        for (Map.Entry<String, List<CustomFieldValue>> entry : entity.getCfValues().getValuesByCode().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (CustomFieldValue value : entry.getValue()) {
                CustomFieldDto dto = new CustomFieldDto();
                dto.setCode(entry.getKey());
                if (value.getPeriod() != null) {
                    dto.setValuePeriodStartDate(value.getPeriod().getFrom());
                    dto.setValuePeriodEndDate(value.getPeriod().getTo());
                }
                Object v = value.getValue();
                if (v instanceof String) {
                    dto.setStringValue((String) v);
                } else if (v instanceof Date) {
                    dto.setDateValue((Date) v);
                } else if (v instanceof Long || v instanceof Integer) {
                    dto.setLongValue(((Number) v).longValue());
                } else if (v instanceof Number) {
                    dto.setDoubleValue(((Number) v).doubleValue());
                } else if (v instanceof Boolean) {
                    dto.setBooleanValue((Boolean) v);
                } else if (v != null) {
                    dto.setStringValue(v.toString());
                }
                fields.add(dto);
            }
        }
        if (fields.isEmpty()) {
            return null;
        }
        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.setCustomField(fields);
        return customFieldsDto;
    }
}
