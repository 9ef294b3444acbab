/*
 * Four period statuses, stored by name in EreportingPeriod.status; getLabel builds keys like
 * "EreportingPeriodStatusEnum.ERROR".
 */
package org.cyberix.model.ereporting;

/**
 * Status of an e-reporting period.
 */
public enum EreportingPeriodStatusEnum {
    PENDING,
    GENERATED,
    AVAILABLE,
    ERROR;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + name();
    }
}
