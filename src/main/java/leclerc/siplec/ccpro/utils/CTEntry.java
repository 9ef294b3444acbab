package leclerc.siplec.ccpro.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.custom.CustomTableService;

/**
 * One row of a custom table, held as its map of column values (the map the custom table service
 * reads and writes). Subclasses name the table and give typed accessors over {@link #fields}.
 */
public abstract class CTEntry {

    public static final String ID = "id";

    protected final CustomTableService customTableService;
    protected final Map<String, Object> fields;

    protected CTEntry(CustomTableService customTableService, Map<String, Object> fields) {
        this.customTableService = customTableService;
        // The map is kept as given, not copied. Writes through getFields() or save() are seen by
        // whoever holds it.
        this.fields = fields;
    }

    /**
     * @return code of the custom table this entry belongs to
     */
    public abstract String getCTName();

    public Map<String, Object> getFields() {
        return fields;
    }

    public BigInteger id() {
        return getBigInteger(ID);
    }

    /**
     * Writes the row: creates it when it has no id yet (the new id is then put in the fields), else
     * updates it.
     */
    public void save() throws BusinessException {
        // A missing id decides between create and update.
        if (fields.get(ID) == null) {
            Long id = customTableService.create(getCTName(), fields);
            // A null id from create leaves the row looking unsaved, so the next save creates it
            // again.
            fields.put(ID, id == null ? null : BigInteger.valueOf(id));
        } else {
            customTableService.update(getCTName(), fields);
        }
    }

    protected BigInteger getBigInteger(String key) {
        Object value = fields.get(key);
        if (value == null || value instanceof BigInteger) {
            return (BigInteger) value;
        }
        if (value instanceof BigDecimal) {
            // The fraction is dropped: 12.7 gives 12.
            return ((BigDecimal) value).toBigInteger();
        }
        if (value instanceof Number) {
            // longValue truncates: a Double 3.9 gives 3.
            return BigInteger.valueOf(((Number) value).longValue());
        }
        // Text is trimmed. Non-numeric text throws NumberFormatException.
        return new BigInteger(value.toString().trim());
    }

    protected BigDecimal getBigDecimal(String key) {
        Object value = fields.get(key);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Number) {
            // Going through toString keeps the printed digits. A Double 0.1 gives 0.1, not its
            // long binary expansion.
            return new BigDecimal(value.toString());
        }
        return new BigDecimal(value.toString().trim());
    }

    /**
     * Booleans are stored as booleans, as 1/0 numbers or as text ("true", "1").
     */
    protected Boolean getBoolean(String key) {
        Object value = fields.get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue can drop high bits: 0.5 gives 0, so false. A Long 4294967296 also gives 0,
            // so false.
            return ((Number) value).intValue() != 0;
        }
        String s = value.toString().trim();
        // Any other text, for example "yes", is false.
        return "1".equals(s) || Boolean.parseBoolean(s);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + fields;
    }
}
