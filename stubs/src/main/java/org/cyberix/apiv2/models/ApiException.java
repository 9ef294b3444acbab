// Stand-in for the billing platform's API v2 error body (documented in the OpenAPI annotations): only the members this project uses.
package org.cyberix.apiv2.models;

public class ApiException {

    private Integer status;
    private String details;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
