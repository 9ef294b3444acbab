package org.cyberix.dto.terminalreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One licence of a reported terminal: licence name and quantity. Unknown JSON properties are ignored.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportLicensesRequestDTO {
    private String license;
    /**
     * A boxed Integer: null when the JSON omits quantity; unknown keys are skipped.
     */
    private Integer quantity;
}
