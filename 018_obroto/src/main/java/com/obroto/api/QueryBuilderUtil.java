package com.obroto.api;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.obroto.api.filter.NumberRangeFilter;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/**
 * Builds native SQL fragments that all start with " AND ", so the base query must already end in a
 * WHERE clause with at least one condition, for example "WHERE 1=1".
 */
public class QueryBuilderUtil {

    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Adds a LIKE (ILIKE) filter if filter is not null and has text
     * <p>
     * - Appends ILIKE condition with wildcard (%) - Adds value to params using provided parameter
     * name - Uses PostgreSQL native ILIKE for case-insensitive comparison
     *
     * @param sql    StringBuilder containing the SQL query
     * @param params Map to store query parameters
     * @param name   Parameter name to be used in query
     * @param field  Database field to apply filter on
     * @param filter LikeFilter containing search value
     */
    public static void addLikeFilter(StringBuilder sql,
                                     Map<String, Object> params,
                                     String name,
                                     String field,
                                     LikeFilter filter) {
        // A null filter or a blank search term adds no condition, so the query stays unfiltered on
        // this field.
        if (filter == null || StringUtils.isBlank(filter.getLike())) {
            return;
        }

        // The field name is appended verbatim into the SQL; only the search value goes through a
        // bound parameter.
        sql.append(" AND ")
                .append(field)
                .append(" ILIKE :")
                .append(name);

        // The term is trimmed, lowercased and wrapped in wildcards, so " Abc " binds as "%abc%".
        // Percent or underscore typed by the user still act as wildcards.
        params.put(name, "%" + filter.getLike().trim().toLowerCase() + "%");
    }

    /**
     * Adds equality filter if value is not blank
     * <p>
     * - Appends equality condition, or IS NULL when the value is "NULL" - Adds value to params if not blank
     *
     * @param sql    StringBuilder containing the SQL query
     * @param params Map to store query parameters
     * @param name   Parameter name to be used in query
     * @param field  Database field to apply filter on
     * @param value  String value to compare
     */
    public static void addEqualsFilter(StringBuilder sql,
                                       Map<String, Object> params,
                                       String name,
                                       String field,
                                       String value) {
        // A blank value adds nothing to the query and nothing to the parameter map.
        if (StringUtils.isBlank(value)) return;
        sql.append(" AND ").append(field);
        // The literal "NULL", in upper case only, becomes an IS NULL test instead of a comparison
        // with that text.
        if ("NULL".equals(value)) {
            sql.append(" IS NULL ");
        } else {
            sql.append(" = :").append(name);
        }

        // The value is stored even in the IS NULL case; applyParameters skips it there because
        // ":name" does not appear in the SQL.
        params.put(name, value);
    }

    /**
     * Adds boolean equality filter if value is not null
     * <p>
     * - Appends boolean equality condition - Adds value to params if not null
     *
     * @param sql    StringBuilder containing the SQL query
     * @param params Map to store query parameters
     * @param name   Parameter name to be used in query
     * @param field  Database field to apply filter on
     * @param value  Boolean value to compare
     */
    public static void addBooleanFilter(StringBuilder sql,
                                        Map<String, Object> params,
                                        String name,
                                        String field,
                                        Boolean value) {
        // Only a null value skips the filter; false is a real condition and still filters.
        if (value == null) return;

        sql.append(" AND ")
                .append(field)
                .append(" = :")
                .append(name);

        params.put(name, value);
    }

    /**
     * Adds date range filter if filter is not null
     * <p>
     * - Appends >= condition for start date (if provided) - Appends <= condition for end date (if
     * provided) - Uses LocalDate parsing and the end of the day for end date - Separate parameters for
     * from/to dates
     *
     * @param sql    StringBuilder containing the SQL query
     * @param params Map to store query parameters
     * @param name   Base parameter name (will append "From" or "To")
     * @param field  Database date field to apply filter on
     * @param filter DateRangeFilter containing from/to date strings
     */
    public static void addDateRangeFilter(StringBuilder sql,
                                          Map<String, Object> params,
                                          String name,
                                          String field,
                                          DateRangeFilter filter) {
        // Either bound may be given alone, which gives an open-ended range on that side.
        if (filter == null) return;

        if (StringUtils.isNotBlank(filter.getFrom())) {
            sql.append(" AND ")

                    .append(field)
                    .append(" >= :")
                    .append(name)
                    .append("From");

            // The parse throws DateTimeParseException on any text not in yyyy-MM-dd form, so
            // callers validate dates first.
            params.put(name + "From", LocalDate.parse(filter.getFrom(), DATE_FORMATTER));
        }

        if (StringUtils.isNotBlank(filter.getTo())) {
            sql.append(" AND ")

                    .append(field)
                    .append(" <= :")
                    .append(name)
                    .append("To");

            // The end date is widened to 23:59:59.999999999 of that day, so "2024-03-10" still
            // matches timestamps later that day. The lower bound stays a plain date.
            params.put(name + "To", LocalDate.parse(filter.getTo(), DATE_FORMATTER)
                    .atTime(LocalTime.MAX));
        }
    }

    /**
     * Adds numeric range filter if filter is not null
     * <p>
     * - Appends >= condition for minimum value (if provided) - Appends <= condition for maximum
     * value (if provided) - Separate parameters for min/max values
     *
     * @param sql    StringBuilder containing the SQL query
     * @param params Map to store query parameters
     * @param name   Base parameter name (will append "Min" or "Max")
     * @param field  Database field to apply filter on
     * @param filter NumberRangeFilter containing min/max values
     */
    public static void addNumberRangeFilter(StringBuilder sql,
                                            Map<String, Object> params,
                                            String name,
                                            String field,
                                            NumberRangeFilter filter) {
        // Bounds are inclusive and each is optional; a null filter adds nothing.
        if (filter == null) return;

        if (filter.getMin() != null) {
            sql.append(" AND ")

                    .append(field)
                    .append(" >= :")
                    .append(name)
                    .append("Min");

            params.put(name + "Min", filter.getMin());
        }

        if (filter.getMax() != null) {
            sql.append(" AND ")

                    .append(field)
                    .append(" <= :")
                    .append(name)
                    .append("Max");

            params.put(name + "Max", filter.getMax());
        }
    }

    /**
     * Applies query parameters to the query only if they are present in the SQL
     * <p>
     * - Iterates through parameters map - Sets parameter only if it is used in the SQL query
     *
     * @param query  Query object to set parameters on
     * @param params Map containing parameter names and values
     * @param sql    SQL query string to check for parameter usage
     */
    public static void applyParameters(Query query,
                                       Map<String, Object> params,
                                       String sql) {
        // Binding a name that is missing from the query makes JPA throw, so entries whose name was
        // never written into the SQL are skipped. The name must end there, so a key that is a
        // prefix of another used name, such as "date" next to ":dateFrom", is not bound.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (Pattern.compile(":" + Pattern.quote(e.getKey()) + "(?![A-Za-z0-9_])").matcher(sql).find()) {
                query.setParameter(e.getKey(), e.getValue());
            }
        }
    }

}
