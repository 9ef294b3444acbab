// Stand-in for the billing platform's PagingAndFiltering DTO: only the members this project uses.
package org.cyberix.api.dto.response;

import java.io.Serializable;

public class PagingAndFiltering implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Field (or column) to value the listed records must match. */
    private java.util.Map<String, Object> filters;

    public java.util.Map<String, Object> getFilters() {
        return filters;
    }

    public void setFilters(java.util.Map<String, Object> filters) {
        this.filters = filters;
    }

    public enum SortOrder {
        ASCENDING, DESCENDING
    }
}
