package com.obroto.api;

import com.obroto.api.filter.DateRangeFilter;
import com.obroto.api.filter.LikeFilter;
import com.obroto.api.filter.NumberRangeFilter;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that append filter conditions to a SQL string and record the matching named
 * parameters; each condition starts with " AND ", so the caller's SQL must already end in a WHERE
 * clause (for example "WHERE 1=1") before any helper runs.
 */
public class QueryBuilderUtil {

  private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
  public static final LocalTime LOCAL_TIME_END_DATE = LocalTime.of(23, 59, 59);

  // --- String filtering ---

  /**
   * Add string filter to the builder.
   *
   * @param sql the sql to add filter to. It contains or not WHERE condition.
   * @param params the request params
   * @param paramName the param name to filter
   * @param column the db column to filter on
   * @param filter the string filter
   */
  public static void addLikeFilter(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, LikeFilter filter) {
    if (filter == null || StringUtils.isBlank(filter.getLike()))
      return;
    sql.append(" AND ")
        .append(column)
        .append(" ILIKE :")
        .append(paramName);
    // ILIKE already ignores case, so lower-casing is not needed for matching; the trim and the
    // surrounding % make "  Foo " match any value containing "foo".
    params.put(paramName, "%" + filter.getLike().trim().toLowerCase() + "%");
  }

  /**
   * Add like filter conditions as a composite OR group: e.g. (col ILIKE :p0 OR col ILIKE :p1).
   *
   * @param sql the SQL to append to
   * @param params the params map to populate
   * @param paramName base name for SQL parameters (index appended for each filter)
   * @param column the column to compare
   * @param filters list of string filters to include
   */
  public static void addLikeFilters(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, List<LikeFilter> filters) {
    if (filters == null || filters.isEmpty())
      return;
    List<String> conditions = new ArrayList<>();
    for (int i = 0; i < filters.size(); i++) {
      LikeFilter filter = filters.get(i);
      // A null or blank entry is skipped but its index is still used up, so filters [a, blank, c]
      // produce parameters p0 and p2, never p1.
      if (filter == null || org.apache.commons.lang3.StringUtils.isBlank(filter.getLike()))
        continue;
      // Each parameter gets the list index added to the base name so that several values for one
      // column do not overwrite each other in params.
      String paramNameKey = paramName + i;
      conditions.add(column + " ILIKE :" + paramNameKey);
      params.put(paramNameKey, "%" + filter.getLike().trim().toLowerCase() + "%");
    }
    // When every entry was blank nothing is appended, which keeps an empty "AND ()" out of the
    // SQL.
    if (!conditions.isEmpty()) {
      sql.append(" AND (").append(String.join(" OR ", conditions)).append(")");
    }
  }

  // --- Exact equals filtering ---

  /**
   * Add exact equals filter to the builder ("NULL" filters on IS NULL).
   *
   * @param sql the sql to add filter to. It contains or not WHERE condition.
   * @param params the request params
   * @param paramName the param name to filter
   * @param column the db column to filter on
   * @param value the exact value to filter on
   */
  public static void addEqualsFilter(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, String value) {
    if (StringUtils.isBlank(value))
      return;
    sql.append(" AND ").append(column);
    // The literal "NULL" turns into an IS NULL test that has no placeholder, yet the value is
    // still put in params; applyParameters only binds names that appear in the SQL, so the stray
    // entry is never set on the query.
    if ("NULL".equals(value)) {
      sql.append(" IS NULL ");
    } else {
      sql.append(" = :").append(paramName);
    }
    params.put(paramName, value);
  }

  // --- Boolean filtering ---

  /**
   * Add boolean filter to the builder.
   *
   * @param sql the sql to add filter to. It contains or not WHERE condition.
   * @param params the request params
   * @param paramName the param name to filter
   * @param column the db column to filter on
   * @param value the exact boolean value to filter on (can be null)
   */
  public static void addBooleanFilter(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, Boolean value) {
    if (value == null)
      return;
    sql.append(" AND ").append(column).append(" = :").append(paramName);
    params.put(paramName, value);
  }

  // --- DateRange filtering ---

  /**
   * Add date filter to the builder.
   *
   * @param sql the sql to add filter to. It contains or not WHERE condition.
   * @param params the request params
   * @param paramName the param name to filter
   * @param column the db column to filter on
   * @param filter the date range filter (from, to)
   */
  public static void addDateRangeFilter(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, DateRangeFilter filter) {
    if (filter == null)
      return;

    if (StringUtils.isNotBlank(filter.getFrom())) {
      sql.append(" AND ").append(column).append(" >= :").append(paramName).append("From");
      // The lower bound is a bare date, which the database compares as the start of that day.
      params.put(paramName + "From", LocalDate.parse(filter.getFrom(), DATE_FORMATTER));
    }

    if (StringUtils.isNotBlank(filter.getTo())) {
      sql.append(" AND ").append(column).append(" <= :").append(paramName).append("To");
      // Setting the upper bound to 23:59:59 on the "to" day makes timestamps from that whole day
      // count; for example to=2024-03-10 binds 2024-03-10T23:59:59.
      params.put(paramName + "To",
          LocalDate.parse(filter.getTo(), DATE_FORMATTER).atTime(LOCAL_TIME_END_DATE));
    }

  }

  /**
   * Add number filter to the builder.
   *
   * @param sql the sql to add filter to. It contains or not WHERE condition.
   * @param params the request params
   * @param paramName the param name to filter
   * @param column the db column to filter on
   * @param filter the number range filter (min, max)
   */
  public static void addNumberRangeFilter(StringBuilder sql, Map<String, Object> params, String paramName,
      String column, NumberRangeFilter filter) {
    if (filter == null)
      return;

    if (filter.getMin() != null) {
      sql.append(" AND ").append(column).append(" >= :").append(paramName).append("Min");
      params.put(paramName + "Min", filter.getMin());
    }
    if (filter.getMax() != null) {
      sql.append(" AND ").append(column).append(" <= :").append(paramName).append("Max");
      params.put(paramName + "Max", filter.getMax());
    }
  }

  /**
   * Apply parameters to the query.
   *
   * @param query the query to apply parameters to
   * @param params the params to apply
   * @param sql the sql to apply parameters to. Only parameters referenced in this sql will be applied
   *        to the query
   */
  public static void applyParameters(Query query, Map<String, Object> params, String sql) {
    // Binding a name that the query does not declare would make setParameter fail, so only keys
    // that appear as ":key" in the SQL are bound. The name must end there, so key "p1" does not
    // match ":p10".
    for (Map.Entry<String, Object> e : params.entrySet()) {
      // Values are not checked for emptiness; null values are still set
      if (Pattern.compile(":" + Pattern.quote(e.getKey()) + "(?![A-Za-z0-9_])").matcher(sql).find()) {
        query.setParameter(e.getKey(), e.getValue());
      }
    }
  }
}
