package org.cyberix.dto.terminal.action;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.api.dto.ActionStatusEnum;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Result of one terminal action (add, decommission, recommission): the terminal, its subscription,
 * the overall status and the messages of each check.
 */
@Data
@Accessors(chain = true)
public class TerminalActionResponseDTO {
    private String serialNumber;
    private String subscriptionCode;
    private ActionStatusEnum status;
    /**
     * Starts empty so messages can be added at once; the Lombok setter replaces the list and
     * accepts null.
     */
    private List<MessageResponseDTO> messageList = new ArrayList<>();
}
