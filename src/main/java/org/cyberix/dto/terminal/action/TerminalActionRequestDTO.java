/*
 * Lombok data holder with chained setters describing an action over terminals picked by serial
 * number.
 */
package org.cyberix.dto.terminal.action;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TerminalActionRequestDTO {
    List<String> terminalSerialNumberList ;
    String billingAccountCode;
    /**
     * Held as text rather than boolean; readers must interpret its value.
     */
    String isSimulation;
    String billingSubscriptionCode;
}
