package com.obroto.rfp.api.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Search request of the RFP API: filters by field name (a date field takes a map with "from" and
 * "to"), with paging and sorting.
 */
public class RfpFilterDto {

    /**
     * Starts as an empty map, so a request without filters gives an empty map, not null, unless
     * setFilters is given null.
     */
    private Map<String, Object> filters = new HashMap<>();
    /**
     * Paging and sort fields stay null when not sent; this class applies no defaults and no range
     * checks.
     */
    private Integer offset;
    private Integer limit;
    private String sortBy;
    private String sortOrder;

    public Map<String, Object> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, Object> filters) {
        this.filters = filters;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
