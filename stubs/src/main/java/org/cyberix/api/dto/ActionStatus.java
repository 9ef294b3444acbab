// Stand-in for the billing platform's ActionStatus (status, error code and message of an API call): only the members this project uses.
package org.cyberix.api.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.CyberixApiErrorCodeEnum;

@XmlRootElement(name = "ActionStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private ActionStatusEnum status;

    private CyberixApiErrorCodeEnum errorCode;

    private String message;

    private Long entityId;

    private String entityCode;

    public ActionStatus() {
        this.status = ActionStatusEnum.SUCCESS;
    }

    public ActionStatus(ActionStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

    public ActionStatus(ActionStatusEnum status, CyberixApiErrorCodeEnum errorCode, String message) {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
    }

    public ActionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ActionStatusEnum status) {
        this.status = status;
    }

    public CyberixApiErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(CyberixApiErrorCodeEnum errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    @Override
    public String toString() {
        return "ActionStatus [status=" + status + ", errorCode=" + errorCode + ", message=" + message + "]";
    }
}
