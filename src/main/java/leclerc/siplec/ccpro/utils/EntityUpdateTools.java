package leclerc.siplec.ccpro.utils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.crm.custom.CustomFieldValue;

/**
 * Helpers to update the custom field values of an entity only when needed.
 */
public final class EntityUpdateTools {

    private EntityUpdateTools() {
    }

    /**
     * Adds a value of a versioned custom field for the period [from, to) only when the value in
     * force at {@code from} differs from it. The new period takes a priority above every period
     * already stored, so it outranks them.
     *
     * @return true when a value was added
     */
    public static boolean addValueIFRequired(ICustomFieldEntity entity, String cfCode, Object value, Date from, Date to) {
        // Comparing with the value in force at from means an unchanged value adds no period. Two
        // nulls count as equal.
        Object current = entity.getCfValue(cfCode, from);
        if (Objects.equals(current, value)) {
            return false;
        }
        int priority = 0;
        if (entity.getCfValues() != null && entity.getCfValues().getValuesByCode() != null) {
            List<CustomFieldValue> values = entity.getCfValues().getValuesByCode().get(cfCode);
            if (values != null && !values.isEmpty()) {
                // Stored priorities 0 and 3 give 4. With no stored values for the code, priority
                // stays 0.
                priority = values.stream().mapToInt(CustomFieldValue::getPriority).max().orElse(0) + 1;
            }
        }
        entity.setCfValue(cfCode, new DatePeriod(from, to), priority, value);
        return true;
    }
}
