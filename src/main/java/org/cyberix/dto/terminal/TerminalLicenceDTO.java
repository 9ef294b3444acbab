package org.cyberix.dto.terminal;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Licence reported for a terminal: the licence (material) name and its quantity.
 */
@Data
@Accessors(chain = true)
public class TerminalLicenceDTO {
    private String license;
    /**
     * A boxed Integer; null when no quantity was set, not 0.
     */
    private Integer quantity;
}
