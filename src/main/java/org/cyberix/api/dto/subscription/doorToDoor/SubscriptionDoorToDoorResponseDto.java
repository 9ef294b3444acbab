/*
 * Reports the result of a door-to-door upload as one object filled by its constructor: status,
 * pod, file name and path, document id and a created value. With JAXB field access, the fields
 * bind under their own snake_case names, such as file_name and document_id, rather than under the
 * getter names.
 */
package org.cyberix.api.dto.subscription.doorToDoor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubscriptionDoorToDoorResponseDto {

    private static final long serialVersionUID = 1L;

    private SubscriptionDoorToDoorStatusEnum status;
    private String pod;
    private String file_name;
    private String file_path;
    /**
     * A boxed Long, so it can be null when no document id is supplied.
     */
    private Long document_id;
    /**
     * Kept as a String, so its format is whatever the caller passes in.
     */
    private String created;

    /**
     * Arguments follow the order status, pod, file_name, file_path, document_id, created; the
     * order of the assignments inside makes no difference.
     */
    public SubscriptionDoorToDoorResponseDto(SubscriptionDoorToDoorStatusEnum status, String pod, String file_name, String file_path, Long document_id, String created) {
        this.pod = pod;
        this.status = status;
        this.file_name = file_name;
        this.file_path = file_path;
        this.document_id = document_id;
        this.created = created;
    }

    public SubscriptionDoorToDoorStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SubscriptionDoorToDoorStatusEnum status) {
        this.status = status;
    }

    public String getPod() {
        return pod;
    }

    public void setPod(String pod) {
        this.pod = pod;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public Long getDocument_id() {
        return document_id;
    }

    public void setDocument_id(Long document_id) {
        this.document_id = document_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
