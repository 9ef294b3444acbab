// Stand-in for the billing platform's CustomFieldValue (one value of a custom field, optionally for a period): only the members this project uses.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.cyberix.model.DatePeriod;

public class CustomFieldValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private DatePeriod period;

    private Integer priority;

    private Object value;

    public CustomFieldValue() {
    }

    public CustomFieldValue(Object value) {
        setValue(value);
    }

    public CustomFieldValue(DatePeriod period, Integer priority, Object value) {
        this.period = period;
        this.priority = priority;
        setValue(value);
    }

    public DatePeriod getPeriod() {
        return period;
    }

    public void setPeriod(DatePeriod period) {
        this.period = period;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Object getValue() {
        return value;
    }

    /** Keeps the value as the platform stores it: integers as Long, decimals as Double. */
    public void setValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        } else if (value instanceof BigDecimal || value instanceof Float) {
            value = ((Number) value).doubleValue();
        }
        this.value = value;
    }

    /** The value when it is a text, else null. */
    public String getStringValue() {
        return value instanceof String ? (String) value : null;
    }

    public boolean isValueEmpty() {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    public boolean isCorrespondsToPeriod(Date date) {
        return period == null || period.isCorrespondsToPeriod(date);
    }

    @Override
    public String toString() {
        return "CustomFieldValue[period=" + period + ", priority=" + priority + ", value=" + value + "]";
    }

    /** The value as a Double when it is a number, else null. */
    public Double getDoubleValue() {
        Object value = getValue();
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}
