// Stand-in for the billing platform's ICustomFieldEntity interface (entity holding custom-field values).
package org.cyberix.model;

import java.util.Date;

import org.cyberix.model.crm.custom.CustomFieldValues;

public interface ICustomFieldEntity {

    String getUuid();

    CustomFieldValues getCfValues();

    void setCfValues(CustomFieldValues cfValues);

    CustomFieldValues getCfAccumulatedValues();

    void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues);

    default CustomFieldValues getCfValuesNullSafe() {
        if (getCfValues() == null) {
            setCfValues(new CustomFieldValues());
        }
        return getCfValues();
    }

    default void clearCfValues() {
        setCfValues(null);
    }

    default boolean hasCfValue(String cfCode) {
        return getCfValues() != null && getCfValues().hasCfValue(cfCode);
    }

    default Object getCfValue(String cfCode) {
        return getCfValues() == null ? null : getCfValues().getValue(cfCode);
    }

    default Object getCfValue(String cfCode, Date date) {
        return getCfValues() == null ? null : getCfValues().getValue(cfCode, date);
    }

    default void setCfValue(String cfCode, Object value) {
        getCfValuesNullSafe().setValue(cfCode, value);
    }

    default void setCfValue(String cfCode, DatePeriod period, Integer priority, Object value) {
        getCfValuesNullSafe().setValue(cfCode, period, priority, value);
    }

    default void removeCfValue(String cfCode) {
        if (getCfValues() != null) {
            getCfValues().removeValue(cfCode);
            }
    }

    /** Removes the values of that field whose period has exactly these bounds. */
    default void removeCfValue(String cfCode, java.util.Date from, java.util.Date to) {
        if (getCfValues() != null && getCfValues().getValues(cfCode) != null) {
            getCfValues().getValues(cfCode).removeIf(value -> value.getPeriod() != null && java.util.Objects.equals(value.getPeriod().getFrom(), from)
                && java.util.Objects.equals(value.getPeriod().getTo(), to));
        }
    }

    default Object getLastCfValue(String cfCode) {
        return getCfValues() == null ? null : getCfValues().getLastValue(cfCode);
    }

    default ICustomFieldEntity[] getParentCFEntities() {
        return null;
    }
}
