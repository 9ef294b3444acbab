// Stand-in for the billing platform's CustomFieldInheritanceEnum.
package org.cyberix.model.crm.custom;

public enum CustomFieldInheritanceEnum {
    INHERIT_NONE, INHERIT_NO_MERGE, INHERIT_MERGE, ACCUMULATE_VALUES
}
