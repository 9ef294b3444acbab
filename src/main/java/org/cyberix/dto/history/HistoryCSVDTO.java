package org.cyberix.dto.history;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * One history item exported as a file: its name, type and Base64-encoded content.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class HistoryCSVDTO {
    private Long id;
    private String fileName;
    private String fileType;
    /**
     * Base64 text, not raw bytes; decode it before writing the file.
     */
    private String fileContent;
}
