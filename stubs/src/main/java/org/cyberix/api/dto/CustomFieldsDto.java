// Stand-in for the billing platform's CustomFieldsDto (the custom-field values of an entity in the API).
package org.cyberix.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomFieldsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CustomFieldDto> customField = new ArrayList<>();

    public List<CustomFieldDto> getCustomField() {
        return customField;
    }

    public void setCustomField(List<CustomFieldDto> customField) {
        this.customField = customField;
    }

    public CustomFieldDto getCF(String code) {
        for (CustomFieldDto cf : customField) {
            if (cf.getCode() != null && cf.getCode().equals(code)) {
                return cf;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return customField == null || customField.isEmpty();
    }
}
