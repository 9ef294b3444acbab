// Stand-in for the billing platform's CustomTableService (records of custom tables, each a database table named by the table code): only the members this project uses.
package org.cyberix.service.custom;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.service.base.BaseService;
import org.cyberix.start.Jpa;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

@Stateless
public class CustomTableService extends BaseService {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    public EntityManager getEntityManager() {
        return Jpa.entityManager();
    }

    /** The custom table definition of that code (the stored one, else one named after the code). */
    public CustomEntityTemplate getCET(String code) {
        try {
            return getEntityManager().createQuery("select c from CustomEntityTemplate c where c.code = :code", CustomEntityTemplate.class)
                .setParameter("code", code).getSingleResult();
        } catch (NoResultException e) {
            CustomEntityTemplate cet = new CustomEntityTemplate();
            cet.setCode(code);
            return cet;
        }
    }

    /** Inserts the record and returns its new id. */
    public Long create(String tableName, Map<String, Object> values) throws BusinessException {
        Map<String, Object> row = new LinkedHashMap<>(values);
        row.remove("id");
        typedValues(tableName, row);
        List<String> columns = new ArrayList<>(row.keySet());
        StringBuilder sql = new StringBuilder("insert into ").append(name(tableName)).append(" (");
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(name(columns.get(i)));
            // a null value is written as SQL null (an untyped null parameter would be sent as bytea)
            params.append(i > 0 ? ", " : "").append(row.get(columns.get(i)) == null ? "null" : ":p" + i);
        }
        sql.append(") values (").append(params).append(") returning id");
        Query query = getEntityManager().createNativeQuery(sql.toString());
        for (int i = 0; i < columns.size(); i++) {
            if (row.get(columns.get(i)) != null) {
                query.setParameter("p" + i, row.get(columns.get(i)));
            }
        }
        return ((Number) query.getSingleResult()).longValue();
    }

    /** Updates the record whose id is in the values with the other values. */
    public void update(String tableName, Map<String, Object> values) throws BusinessException {
        update(tableName, values, false);
    }

    public void update(String tableName, Map<String, Object> values, boolean removeNullValues) throws BusinessException {
        Object id = values.get("id");
        if (id == null) {
            throw new BusinessException("No id to update a record of " + tableName);
        }
        Map<String, Object> row = new LinkedHashMap<>(values);
        row.remove("id");
        typedValues(tableName, row);
        if (removeNullValues) {
            row.values().removeIf(v -> v == null);
        }
        if (row.isEmpty()) {
            return;
        }
        List<String> columns = new ArrayList<>(row.keySet());
        StringBuilder sql = new StringBuilder("update ").append(name(tableName)).append(" set ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(name(columns.get(i))).append(row.get(columns.get(i)) == null ? " = null" : " = :p" + i);
        }
        sql.append(" where id = :id");
        Query query = getEntityManager().createNativeQuery(sql.toString());
        for (int i = 0; i < columns.size(); i++) {
            if (row.get(columns.get(i)) != null) {
                query.setParameter("p" + i, row.get(columns.get(i)));
            }
        }
        query.setParameter("id", ((Number) (id instanceof Number ? id : Long.valueOf(id.toString()))).longValue());
        query.executeUpdate();
    }

    /** Sets one field of the record. */
    public void updateValue(String tableName, Long id, String fieldName, Object value) throws BusinessException {
        Map<String, Object> values = new HashMap<>();
        values.put("id", id);
        values.put(fieldName, value);
        update(tableName, values);
    }

    /** Returns the number of records deleted (0 or 1). */
    public int remove(String tableName, Long id) throws BusinessException {
        return getEntityManager().createNativeQuery("delete from " + name(tableName) + " where id = :id").setParameter("id", id).executeUpdate();
    }

    /** Updates each record of the list (each map holds its "id"). */
    public void update(String tableName, List<Map<String, Object>> values) throws BusinessException {
        for (Map<String, Object> record : values) {
            update(tableName, record);
        }
    }

    /** The record of that id as a map of column values, or null. */
    public Map<String, Object> findById(String tableName, Long id) {
        List<Map<String, Object>> rows = rows("select * from " + name(tableName) + " where id = :id", Map.of("id", id), null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<Map<String, Object>> list(String tableName) {
        return list(tableName, new PaginationConfiguration(new HashMap<>()));
    }

    /** The records matching the filters of the configuration, in its order and page. */
    public List<Map<String, Object>> list(String tableName, PaginationConfiguration config) {
        Map<String, Object> params = new HashMap<>();
        String sql = "select * from " + name(tableName) + where(config, params) + orderBy(config);
        return rows(sql, params, config == null ? null : config.getFirstRow(), config == null ? null : config.getNumberOfRows());
    }

    public long count(String tableName, PaginationConfiguration config) {
        Map<String, Object> params = new HashMap<>();
        Query query = getEntityManager().createNativeQuery("select count(*) from " + name(tableName) + where(config, params));
        params.forEach(query::setParameter);
        return ((Number) query.getSingleResult()).longValue();
    }

    /** The given fields of the first record matching the filters, or null. */
    public Map<String, Object> getValues(String tableName, String[] fields, Map<String, Object> filters) {
        Map<String, Object> params = new HashMap<>();
        StringBuilder select = new StringBuilder();
        for (String field : fields) {
            select.append(select.length() > 0 ? ", " : "").append(name(field));
        }
        List<Map<String, Object>> rows = rows("select " + select + " from " + name(tableName) + where(new PaginationConfiguration(filters), params),
            params, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean containsRecordOfTableByColumn(String tableName, String columnName, Object value) {
        Query query = getEntityManager()
            .createNativeQuery("select count(*) from " + name(tableName) + " where " + name(columnName) + " = :value")
            .setParameter("value", value);
        return ((Number) query.getSingleResult()).longValue() > 0;
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    private List<Map<String, Object>> rows(String sql, Map<String, Object> params, Integer first, Integer max) {
        Query query = getEntityManager().createNativeQuery(sql);
        params.forEach(query::setParameter);
        if (first != null) {
            query.setFirstResult(first);
        }
        if (max != null) {
            query.setMaxResults(max);
        }
        query.unwrap(org.hibernate.query.NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : query.getResultList()) {
            Map<String, Object> map = new HashMap<>((Map<String, Object>) row);
            Object id = map.get("id");
            if (id instanceof BigInteger) {
                map.put("id", ((BigInteger) id).longValue());
            }
            rows.add(map);
        }
        return rows;
    }

    /**
     * Filters: "field" equal to the value (null: is null), "inList field" in a collection, "ne field" not equal,
     * "fromRange field" at least, "toRange field" below, "toRangeInclusive field" at most, "SQL" a condition as is.
     */
    private String where(PaginationConfiguration config, Map<String, Object> params) {
        if (config == null || config.getFilters().isEmpty()) {
            return "";
        }
        List<String> conditions = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Object> filter : config.getFilters().entrySet()) {
            String key = filter.getKey().trim();
            Object value = filter.getValue();
            String p = "f" + i++;
            if ("SQL".equals(key)) {
                conditions.add("(" + value + ")");
                continue;
            }
            String[] parts = key.split("\\s+");
            String field = name(parts[parts.length - 1]);
            String op = parts.length > 1 ? parts[0] : "";
            if (value == null || "IS_NULL".equals(value) || "IS_NOT_NULL".equals(value)) {
                // the platform's markers "IS_NULL" / "IS_NOT_NULL" filter on a null column
                conditions.add(field + ("ne".equals(op) == "IS_NOT_NULL".equals(value) ? " is null" : " is not null"));
                continue;
            }
            switch (op) {
            case "inList":
                if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
                    conditions.add("1 = 0");
                    continue;
                }
                conditions.add(field + " in (:" + p + ")");
                break;
            case "ne":
                conditions.add(field + " <> :" + p);
                break;
            case "fromRange":
                conditions.add(field + " >= :" + p);
                break;
            case "toRange":
                conditions.add(field + " < :" + p);
                break;
            case "toRangeInclusive":
                conditions.add(field + " <= :" + p);
                break;
            default:
                conditions.add(field + " = :" + p);
            }
            params.put(p, value);
        }
        return " where " + String.join(" and ", conditions);
    }

    private String orderBy(PaginationConfiguration config) {
        Object[] orderings = config == null ? null : config.getOrderings();
        if (orderings == null || orderings.length == 0 || orderings[0] == null) {
            return "";
        }
        StringBuilder order = new StringBuilder(" order by ");
        for (int i = 0; i < orderings.length; i += 2) {
            order.append(i > 0 ? ", " : "").append(name(orderings[i].toString()))
                .append(i + 1 < orderings.length && PaginationConfiguration.isDescending(orderings[i + 1]) ? " desc" : " asc");
        }
        return order.toString();
    }

    /**
     * As the platform converts record values to their fields' types: a text value given for a number, boolean or date
     * column becomes that type (dates as yyyy-MM-dd['T'HH:mm:ss], yyyy-MM-dd HH:mm:ss or dd/MM/yyyy).
     */
    @SuppressWarnings("unchecked")
    private void typedValues(String tableName, Map<String, Object> row) {
        if (row.values().stream().noneMatch(v -> v instanceof String)) {
            return;
        }
        Map<String, String> types = new HashMap<>();
        for (Object[] column : (List<Object[]>) getEntityManager()
            .createNativeQuery("select column_name, data_type from information_schema.columns where table_name = :t and table_schema = current_schema()")
            .setParameter("t", name(tableName)).getResultList()) {
            types.put((String) column[0], (String) column[1]);
        }
        row.replaceAll((column, value) -> value instanceof String ? typed(types.get(name(column)), ((String) value).trim(), (String) value) : value);
    }

    private static Object typed(String type, String value, String original) {
        if (type == null || value.isEmpty()) {
            return type == null || type.contains("char") || type.equals("text") ? original : null;
        }
        switch (type) {
        case "bigint":
        case "integer":
        case "smallint":
            return new java.math.BigDecimal(value).longValue();
        case "double precision":
        case "real":
            return Double.valueOf(value);
        case "numeric":
            return new java.math.BigDecimal(value);
        case "boolean":
            return Boolean.valueOf(value);
        case "date":
        case "timestamp without time zone":
        case "timestamp with time zone":
            for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy" }) {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                java.util.Date date = new java.text.SimpleDateFormat(pattern).parse(value, position);
                if (date != null && position.getIndex() == value.length()) {
                    return date;
                }
            }
            throw new BusinessException("Invalid date " + value);
        default:
            return original;
        }
    }

    private static String name(String name) {
        if (!NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid table or column name " + name);
        }
        return name.toLowerCase();
    }
}
