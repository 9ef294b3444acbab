package org.cyberix.dto.terminal.action.declostswap;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Terminals of one external reference that are decommissioned (or lost).
 */
@Data
public class DecomissionListSwapDTO {
    private String externalReference;
    /**
     * Starts empty, so a missing JSON key leaves an empty list, not null.
     */
    private List<String> serialNumbers = new ArrayList<>();
}
