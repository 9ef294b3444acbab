// Stand-in for the billing platform's CustomFieldMapKeyEnum.
package org.cyberix.model.crm.custom;

public enum CustomFieldMapKeyEnum {
    STRING, RON
}
