// Stand-in for the billing platform's CustomFieldTypeEnum.
package org.cyberix.model.crm.custom;

public enum CustomFieldTypeEnum {
    STRING, DATE, LONG, DOUBLE, BOOLEAN, LIST, CHECKBOX_LIST, ENTITY, TEXT_AREA, CHILD_ENTITY, MULTI_VALUE, EMBEDDED_ENTITY, URL
}
