/*
 * Lombok data holder grouping terminal report requests under a single command post.
 */
package org.cyberix.dto.terminalreport;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PostSapDTO {
    private String commandPost;
    private List<ReportTerminalRequestDTO> terminals;
}
