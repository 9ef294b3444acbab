// Stand-in for the billing platform's CustomFieldStorageTypeEnum.
package org.cyberix.model.crm.custom;

public enum CustomFieldStorageTypeEnum {
    SINGLE, LIST, MAP, MATRIX
}
