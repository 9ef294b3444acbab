package org.cyberix.dto.terminal.action;

import org.cyberix.api.dto.ActionStatusEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One message of a terminal action result, with the status of the check that produced it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageResponseDTO {
    private String message;
    private ActionStatusEnum status;
}
