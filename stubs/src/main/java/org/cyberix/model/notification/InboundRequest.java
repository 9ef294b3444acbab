// Stand-in for the billing platform's InboundRequest entity (an HTTP request received by an inbound-request endpoint and the response the script sets): only the members this project uses.
package org.cyberix.model.notification;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;

@Entity
@Table(name = "inbound_request")
public class InboundRequest extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "body", columnDefinition = "text")
    private String body;

    @Column(name = "request_uri")
    private String requestURI;

    @Column(name = "resp_status")
    private Integer responseStatus;

    @Column(name = "resp_body", columnDefinition = "text")
    private String responseBody;

    @Column(name = "resp_content_type")
    private String responseContentType;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public Integer getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(Integer responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }
}
