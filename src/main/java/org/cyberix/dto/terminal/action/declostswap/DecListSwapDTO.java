package org.cyberix.dto.terminal.action.declostswap;

import lombok.Data;

/**
 * One swap of one external reference: the old terminal serial number replaced by the new one.
 */
@Data
public class DecListSwapDTO {
    private String externalReference;
    /**
     * Old and new serial numbers are plain text; nothing here checks that they differ.
     */
    private String oldSN;
    private String newSN;
}
