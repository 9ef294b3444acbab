// Stand-in for the billing platform's PaginationConfiguration (paging, filters and sorting of a list query): only the members this project uses.
package org.cyberix.admin.util.pagination;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.model.SortOrder;

public class PaginationConfiguration {

    private Integer firstRow;
    private Integer numberOfRows;
    /** Filters by field name; a key "inList field" matches any of a collection of values. */
    private Map<String, Object> filters;
    private String fullTextFilter;
    private List<String> fetchFields;
    /** Pairs of sort field and sort order (an enum or a text whose name starts with ASC or DESC). */
    private Object[] ordering;

    public PaginationConfiguration(Map<String, Object> filters) {
        this.filters = filters;
    }

    public PaginationConfiguration(Map<String, Object> filters, String sortField, SortOrder sortOrder) {
        this.filters = filters;
        this.ordering = sortField == null ? null : new Object[] { sortField, sortOrder };
    }

    public PaginationConfiguration(Integer firstRow, Integer numberOfRows, Map<String, Object> filters, String fullTextFilter, List<String> fetchFields,
            Object... sortFieldsAndOrder) {
        this.firstRow = firstRow;
        this.numberOfRows = numberOfRows;
        this.filters = filters;
        this.fullTextFilter = fullTextFilter;
        this.fetchFields = fetchFields;
        this.ordering = sortFieldsAndOrder;
    }

    public Integer getFirstRow() {
        return firstRow;
    }

    public Integer getNumberOfRows() {
        return numberOfRows;
    }

    public Map<String, Object> getFilters() {
        if (filters == null) {
            filters = new HashMap<>();
        }
        return filters;
    }

    public String getFullTextFilter() {
        return fullTextFilter;
    }

    public List<String> getFetchFields() {
        return fetchFields;
    }

    public Object[] getOrderings() {
        return ordering;
    }

    /** Whether the sort order at that place of the orderings is descending. */
    public static boolean isDescending(Object order) {
        return order != null && order.toString().toUpperCase().startsWith("DESC");
    }
}
