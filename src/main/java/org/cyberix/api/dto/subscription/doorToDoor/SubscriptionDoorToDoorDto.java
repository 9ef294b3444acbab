/*
 * Receives a door-to-door subscription upload as multipart form parts and exposes its text parts
 * as strings. RESTEasy fills the byte-array fields from the named parts. Each string getter
 * decodes its byte array as UTF-8 on the first call and caches the result in a matching transient
 * field. Setters keep each pair consistent: a string setter re-encodes the bytes, and a byte
 * setter clears the cached string so the next getter decodes afresh. The file content and file
 * format are plain values with no such pairing.
 */
package org.cyberix.api.dto.subscription.doorToDoor;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.FormParam;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jboss.resteasy.annotations.providers.multipart.PartType;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubscriptionDoorToDoorDto implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * These are cached UTF-8 decodings of the byte parts below, marked transient so JAXB field
     * access leaves them out and binds only the byte arrays.
     */
    @XmlTransient
    private String fileName;
    
    @XmlTransient
    private String obrotoToken;
    
    @XmlTransient
    private String pod;
    
    @XmlTransient
    private String partner;
    
    @XmlTransient
    private String prospectName;

    // Multipart/form-data fields
    @FormParam("file")
    @PartType("application/octet-stream")
    private byte[] fileContent;

    /**
     * Declared as octet-stream, so the part arrives as raw bytes and becomes text only when
     * getFileName decodes it as UTF-8.
     */
    @FormParam("file_name")
    @PartType("application/octet-stream")
    private byte[] fileNameBytes;

    /**
     * Unlike the other text parts, this one is typed text/plain with UTF-8, so it is bound
     * straight to a String and has no byte twin or cache.
     */
    @FormParam("file_format")
    @PartType("text/plain; charset=UTF-8")
    private String fileFormat;

    @FormParam("obroto_token")
    @PartType("application/octet-stream")
    private byte[] obrotoTokenBytes;

    @FormParam("pod")
    @PartType("application/octet-stream")
    private byte[] podBytes;

    @FormParam("door_to_door_partner")
    @PartType("application/octet-stream")
    private byte[] partnerBytes;

    @FormParam("prospect_name")
    @PartType("application/octet-stream")
    private byte[] prospectNameBytes;

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileName() {
        // Decodes only while the cache is empty, so later calls return the same String, and the
        // result is null when both fields are null; for example, the bytes 0x61 0x2E 0x70 0x64
        // 0x66 give "a.pdf".
        if (fileName == null && fileNameBytes != null) {
            fileName = new String(fileNameBytes, StandardCharsets.UTF_8);
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // Re-encodes so that the byte field, which is what JAXB binds, matches the string; a null
        // name clears both fields.
        this.fileNameBytes = this.fileName != null ? this.fileName.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getObrotoToken() {
        if (obrotoToken == null && obrotoTokenBytes != null) {
            obrotoToken = new String(obrotoTokenBytes, StandardCharsets.UTF_8);
        }
        return obrotoToken;
    }

    public void setObrotoToken(String obrotoToken) {
        this.obrotoToken = obrotoToken;
        this.obrotoTokenBytes = this.obrotoToken != null ? this.obrotoToken.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getPod() {
        if (pod == null && podBytes != null) {
            pod = new String(podBytes, StandardCharsets.UTF_8);
        }
        return pod;
    }

    public void setPod(String pod) {
        this.pod = pod;
        this.podBytes = this.pod != null ? this.pod.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getPartner() {
        if (partner == null && partnerBytes != null) {
            partner = new String(partnerBytes, StandardCharsets.UTF_8);
        }
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
        this.partnerBytes = this.partner != null ? this.partner.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getProspectName() {
        if (prospectName == null && prospectNameBytes != null) {
            prospectName = new String(prospectNameBytes, StandardCharsets.UTF_8);
        }
        return prospectName;
    }

    public void setProspectName(String prospectName) {
        this.prospectName = prospectName;
        this.prospectNameBytes = this.prospectName != null ? this.prospectName.getBytes(StandardCharsets.UTF_8) : null;
    }

    public byte[] getFileNameBytes() {
        return fileNameBytes;
    }

    public void setFileNameBytes(byte[] fileNameBytes) {
        this.fileNameBytes = fileNameBytes;
        // Drops the cached string so getFileName decodes the new bytes; without this, after
        // setFileName("a") followed by setFileNameBytes with the bytes of "b", the getter would
        // still return "a". The other byte setters below do the same for their own fields.
        this.fileName = null;
    }

    public byte[] getObrotoTokenBytes() {
        return obrotoTokenBytes;
    }

    public void setObrotoTokenBytes(byte[] obrotoTokenBytes) {
        this.obrotoTokenBytes = obrotoTokenBytes;
        this.obrotoToken = null;
    }

    public byte[] getPodBytes() {
        return podBytes;
    }

    public void setPodBytes(byte[] podBytes) {
        this.podBytes = podBytes;
        this.pod = null;
    }

    public byte[] getPartnerBytes() {
        return partnerBytes;
    }

    public void setPartnerBytes(byte[] partnerBytes) {
        this.partnerBytes = partnerBytes;
        this.partner = null;
    }

    public byte[] getProspectNameBytes() {
        return prospectNameBytes;
    }

    public void setProspectNameBytes(byte[] prospectNameBytes) {
        this.prospectNameBytes = prospectNameBytes;
        this.prospectName = null;
    }
}
