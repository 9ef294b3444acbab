package org.cyberix.dto.terminal.action.declostswap;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * GEMS daily request: terminals decommissioned, lost and swapped at one event date (yyyy-MM-dd).
 */
@Data
public class TerminalDecLostSwapRequestDTO {
    private String eventDate;
    /**
     * All three lists start empty, so absent JSON keys leave them empty, not null.
     */
    private List<DecomissionListSwapDTO> decomission = new ArrayList<>();
    private List<DecomissionListSwapDTO> lost = new ArrayList<>();
    private List<DecListSwapDTO> swap = new ArrayList<>();
}
