/*
 * Carries one command post value and the list of five-slot terminal reports under it, ignoring
 * unknown JSON properties. With no @Setter, only the two chained setters write the fields, each
 * returning this.
 */
package org.cyberix.dto.terminalreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.List;

@Getter
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostSapDTO {
    private String commandPost;
    /**
     * Null until setTerminals is called, since no default list is assigned.
     */
    private List<ReportTerminalRequestDTO_V2> terminals;

    public PostSapDTO setCommandPost(String commandPost) {
        this.commandPost = commandPost;
        return this;
    }

    public PostSapDTO setTerminals(List<ReportTerminalRequestDTO_V2> terminals) {
        this.terminals = terminals;
        return this;
    }

}
