/*
 * Describes one reported terminal with a single part number and serial number, its first and last
 * connection strings and its licenses. Every field has a hand-written setter that returns this for
 * chaining, so Lombok's @Setter generates none. Unknown JSON properties are skipped on input. The
 * getSn1 to getSn5 methods give the same five serial getter names that ReportTerminalRequestDTO_V2
 * has as fields, while @JsonIgnore keeps them out of the JSON.
 */
package org.cyberix.dto.terminalreport;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTerminalRequestDTO {
    private String firstConnection;
    private String lastConnection;
    private String pn;
    private String sn;
    /**
     * Starts as an empty list, so a new terminal reports no licenses rather than null, though
     * setLicenses(null) can still make it null.
     */
    private List<ReportLicensesRequestDTO> licenses = new ArrayList<>();

    public ReportTerminalRequestDTO setFirstConnection(String firstConnection) {
        this.firstConnection = firstConnection;
        return this;
    }

    public ReportTerminalRequestDTO setLastConnection(String lastConnection) {
        this.lastConnection = lastConnection;
        return this;
    }

    public ReportTerminalRequestDTO setPn(String pn) {
        this.pn = pn;
        return this;
    }

    public ReportTerminalRequestDTO setSn(String sn) {
        this.sn = sn;
        return this;
    }

    public ReportTerminalRequestDTO setLicenses(List<ReportLicensesRequestDTO> licenses) {
        this.licenses = licenses;
        return this;
    }

    /**
     * Five-slot serial number form read by the report validator: this terminal has one serial
     * number, in slot 1; the other slots are empty. Not part of the JSON.
     */
    @JsonIgnore
    public String getSn1() {
        return sn;
    }

    /**
     * Lombok builds equals, hashCode and toString from the fields, so these slot getters play no
     * part in them.
     */
    @JsonIgnore
    public String getSn2() {
        return null;
    }

    @JsonIgnore
    public String getSn3() {
        return null;
    }

    @JsonIgnore
    public String getSn4() {
        return null;
    }

    @JsonIgnore
    public String getSn5() {
        return null;
    }
}
