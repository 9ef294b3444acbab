// Stand-in for the billing platform's Filter entity: only the members this project uses.
package org.cyberix.model.filter;

import javax.persistence.*;

@Entity
@Table(name = "filter")
public class Filter extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "query", columnDefinition = "TEXT")
    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
