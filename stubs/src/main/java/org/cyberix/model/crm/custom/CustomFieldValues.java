// Stand-in for the billing platform's CustomFieldValues (all custom-field values of an entity, stored as the jsonb column cf_values): only the members this project uses.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.EntityReferenceWrapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Values by custom-field code. The JSON form is the platform's:
 * {"CODE":[{"from":"...","to":"...","priority":1,"string":"value"}]}, the value kept under its type's key
 * (string, date, long, double, boolean, entity, listString, mapString, ...).
 */
public class CustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Map<String, List<CustomFieldValue>> valuesByCode = new LinkedHashMap<>();

    public CustomFieldValues() {
    }

    public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
        this.valuesByCode = valuesByCode != null ? valuesByCode : new LinkedHashMap<>();
    }

    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    public void setValuesByCode(Map<String, List<CustomFieldValue>> valuesByCode) {
        this.valuesByCode = valuesByCode;
    }

    public boolean isEmpty() {
        return valuesByCode == null || valuesByCode.isEmpty();
    }

    public boolean hasCfValue(String cfCode) {
        return valuesByCode.containsKey(cfCode);
    }

    /** The value without period if there is one, else the one valid now, else the first. */
    public Object getValue(String cfCode) {
        List<CustomFieldValue> values = valuesByCode.get(cfCode);
        if (values == null || values.isEmpty()) {
            return null;
        }
        for (CustomFieldValue value : values) {
            if (value.getPeriod() == null) {
                return value.getValue();
            }
        }
        CustomFieldValue atNow = find(values, new Date());
        return atNow != null ? atNow.getValue() : values.get(0).getValue();
    }

    /** The value valid on the date (highest priority first), or the value without period. */
    public Object getValue(String cfCode, Date date) {
        List<CustomFieldValue> values = valuesByCode.get(cfCode);
        if (values == null || values.isEmpty()) {
            return null;
        }
        CustomFieldValue found = find(values, date);
        return found != null ? found.getValue() : null;
    }

    private static CustomFieldValue find(List<CustomFieldValue> values, Date date) {
        CustomFieldValue best = null;
        for (CustomFieldValue value : values) {
            if (value.getPeriod() == null) {
                if (best == null) {
                    best = value;
                }
            } else if (value.getPeriod().isCorrespondsToPeriod(date)) {
                if (best == null || best.getPeriod() == null || priority(value) > priority(best)) {
                    best = value;
                }
            }
        }
        return best;
    }

    private static int priority(CustomFieldValue value) {
        return value.getPriority() == null ? 0 : value.getPriority();
    }

    public Object getLastValue(String cfCode) {
        List<CustomFieldValue> values = valuesByCode.get(cfCode);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1).getValue();
    }

    public List<CustomFieldValue> getValues(String cfCode) {
        return valuesByCode.get(cfCode);
    }

    /** Sets the single, unversioned value of the field. */
    public void setValue(String cfCode, Object value) {
        List<CustomFieldValue> values = new ArrayList<>();
        values.add(new CustomFieldValue(value));
        valuesByCode.put(cfCode, values);
    }

    /** Sets the value for a period, replacing the value of the same period. */
    public void setValue(String cfCode, DatePeriod period, Integer priority, Object value) {
        List<CustomFieldValue> values = valuesByCode.computeIfAbsent(cfCode, k -> new ArrayList<>());
        for (Iterator<CustomFieldValue> it = values.iterator(); it.hasNext();) {
            CustomFieldValue old = it.next();
            if (samePeriod(old.getPeriod(), period)) {
                it.remove();
            }
        }
        values.add(new CustomFieldValue(period, priority, value));
    }

    private static boolean samePeriod(DatePeriod a, DatePeriod b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        return b != null && a.isCorrespondsToPeriod(b.getFrom(), b.getTo(), true);
    }

    public void removeValue(String cfCode) {
        valuesByCode.remove(cfCode);
    }

    public String asJson() {
        return toJson();
    }

    // ---------------------------------------------------------------- JSON

    public String toJson() {
        ObjectNode root = JsonNodeFactory.instance.objectNode();
        for (Map.Entry<String, List<CustomFieldValue>> entry : valuesByCode.entrySet()) {
            ArrayNode array = root.putArray(entry.getKey());
            if (entry.getValue() == null) {
                continue;
            }
            for (CustomFieldValue cfv : entry.getValue()) {
                ObjectNode node = array.addObject();
                if (cfv.getPeriod() != null) {
                    if (cfv.getPeriod().getFrom() != null) {
                        node.put("from", formatDate(cfv.getPeriod().getFrom()));
                    }
                    if (cfv.getPeriod().getTo() != null) {
                        node.put("to", formatDate(cfv.getPeriod().getTo()));
                    }
                }
                if (cfv.getPriority() != null) {
                    node.put("priority", cfv.getPriority());
                }
                putValue(node, cfv.getValue());
            }
        }
        return root.toString();
    }

    private static void putValue(ObjectNode node, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            String kind = kindOf(map.values());
            ObjectNode mapNode = node.putObject("map" + kind);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                mapNode.set(String.valueOf(e.getKey()), single(e.getValue()));
            }
        } else if (value instanceof Collection) {
            Collection<?> list = (Collection<?>) value;
            ArrayNode listNode = node.putArray("list" + kindOf(list));
            for (Object o : list) {
                listNode.add(single(o));
            }
        } else {
            node.set(keyOf(value), single(value));
        }
    }

    private static String kindOf(Collection<?> values) {
        for (Object o : values) {
            if (o != null) {
                String key = keyOf(o);
                return Character.toUpperCase(key.charAt(0)) + key.substring(1);
            }
        }
        return "String";
    }

    private static String keyOf(Object value) {
        if (value instanceof Date) {
            return "date";
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return "long";
        } else if (value instanceof Number) {
            return "double";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof EntityReferenceWrapper) {
            return "entity";
        }
        return "string";
    }

    private static JsonNode single(Object value) {
        JsonNodeFactory f = JsonNodeFactory.instance;
        if (value == null) {
            return f.nullNode();
        } else if (value instanceof Date) {
            return f.textNode(formatDate((Date) value));
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return f.numberNode(((Number) value).longValue());
        } else if (value instanceof Number) {
            return f.numberNode(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            return f.booleanNode((Boolean) value);
        } else if (value instanceof EntityReferenceWrapper) {
            EntityReferenceWrapper e = (EntityReferenceWrapper) value;
            ObjectNode n = f.objectNode();
            n.put("classname", e.getClassname());
            n.put("classnameCode", e.getClassnameCode());
            n.put("code", e.getCode());
            if (e.getId() != null) {
                n.put("id", e.getId());
            }
            return n;
        }
        return f.textNode(value.toString());
    }

    public static CustomFieldValues fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonNode root = MAPPER.readTree(json);
            Map<String, List<CustomFieldValue>> byCode = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> entry = it.next();
                List<CustomFieldValue> values = new ArrayList<>();
                for (JsonNode node : entry.getValue()) {
                    CustomFieldValue cfv = new CustomFieldValue();
                    if (node.has("from") || node.has("to")) {
                        cfv.setPeriod(new DatePeriod(parseDate(node.get("from")), parseDate(node.get("to"))));
                    }
                    if (node.hasNonNull("priority")) {
                        cfv.setPriority(node.get("priority").asInt());
                    }
                    for (Iterator<Map.Entry<String, JsonNode>> fs = node.fields(); fs.hasNext();) {
                        Map.Entry<String, JsonNode> f = fs.next();
                        String key = f.getKey();
                        if (key.equals("from") || key.equals("to") || key.equals("priority")) {
                            continue;
                        }
                        cfv.setValue(readValue(key, f.getValue()));
                    }
                    values.add(cfv);
                }
                byCode.put(entry.getKey(), values);
            }
            return new CustomFieldValues(byCode);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid custom field values JSON: " + json, e);
        }
    }

    private static Object readValue(String key, JsonNode node) throws ParseException {
        if (key.startsWith("map")) {
            String kind = key.substring(3).toLowerCase();
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                map.put(e.getKey(), readSingle(kind, e.getValue()));
            }
            return map;
        } else if (key.startsWith("list")) {
            String kind = key.substring(4).toLowerCase();
            List<Object> list = new ArrayList<>();
            for (JsonNode n : node) {
                list.add(readSingle(kind, n));
            }
            return list;
        }
        return readSingle(key, node);
    }

    private static Object readSingle(String kind, JsonNode node) throws ParseException {
        if (node == null || node.isNull()) {
            return null;
        }
        switch (kind) {
        case "date":
            return parseDate(node);
        case "long":
            return node.asLong();
        case "double":
            return node.asDouble();
        case "boolean":
            return node.asBoolean();
        case "entity":
            EntityReferenceWrapper e = new EntityReferenceWrapper(text(node, "classname"), text(node, "classnameCode"), text(node, "code"));
            if (node.hasNonNull("id")) {
                e.setId(node.get("id").asLong());
            }
            return e;
        default:
            return node.isTextual() ? node.asText() : node.toString();
        }
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    private static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    private static Date parseDate(JsonNode node) throws ParseException {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isNumber()) {
            return new Date(node.asLong());
        }
        String s = node.asText();
        return new SimpleDateFormat(s.length() <= 10 ? "yyyy-MM-dd" : DATE_FORMAT).parse(s);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
