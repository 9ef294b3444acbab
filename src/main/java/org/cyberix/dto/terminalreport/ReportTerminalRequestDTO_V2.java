/*
 * Describes one reported terminal that can carry up to five part number and serial number pairs,
 * plus an id, connection strings and licenses. Pair k lives in pnk and snk, and nothing here
 * checks that pairs are filled in order or that a serial has a matching part number. No property
 * is hidden with @JsonIgnore, and unknown properties are skipped on input. Every field has a
 * chained setter returning this, so Lombok supplies only the getters and the equality, hash and
 * string methods over all fields.
 */
package org.cyberix.dto.terminalreport;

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
public class ReportTerminalRequestDTO_V2 {
    private String firstConnection;
    private String lastConnection;
    /**
     * Slot 1 lines up with ReportTerminalRequestDTO, whose getSn1 returns its one serial number.
     */
    private String pn1;
    private String sn1;
    private String pn2;
    private String sn2;
    private String pn3;
    private String sn3;
    private String pn4;
    private String sn4;
    private String pn5;
    private String sn5;

    /**
     * Included in equals and hashCode, so two reports with identical pairs but different ids are
     * not equal.
     */
    private String id;
    /**
     * Defaults to an empty list as in ReportTerminalRequestDTO, and a setLicenses(null) call
     * leaves it null.
     */
    private List<ReportLicensesRequestDTO> licenses = new ArrayList<>();

    public ReportTerminalRequestDTO_V2 setFirstConnection(String firstConnection) {
        this.firstConnection = firstConnection;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setLastConnection(String lastConnection) {
        this.lastConnection = lastConnection;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setPn1(String pn1) {
        this.pn1 = pn1;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setSn1(String sn1) {
        this.sn1 = sn1;
        return this;
    }
    public ReportTerminalRequestDTO_V2 setPn2(String pn2) {
        this.pn2 = pn2;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setSn2(String sn2) {
        this.sn2 = sn2;
        return this;
    }
    public ReportTerminalRequestDTO_V2 setPn3(String pn3) {
        this.pn3 = pn3;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setSn3(String sn3) {
        this.sn3 = sn3;
        return this;
    }
    public ReportTerminalRequestDTO_V2 setPn4(String pn4) {
        this.pn4 = pn4;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setSn4(String sn4) {
        this.sn4 = sn4;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setPn5(String pn5) {
        this.pn5 = pn5;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setSn5(String sn5) {
        this.sn5 = sn5;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setId(String id) {
        this.id = id;
        return this;
    }

    public ReportTerminalRequestDTO_V2 setLicenses(List<ReportLicensesRequestDTO> licenses) {
        this.licenses = licenses;
        return this;
    }
}
