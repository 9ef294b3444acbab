// Stand-in for the billing platform's CustomFieldValueDto (one value inside a list or map custom field).
package org.cyberix.api.dto;

import java.io.Serializable;

public class CustomFieldValueDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    public CustomFieldValueDto() {
    }

    public CustomFieldValueDto(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
