/*
 * Plain response record with Lombok accessors, equals and hashCode, plus an empty constructor and
 * one taking all seven fields in declared order.
 */
package org.cyberix.dto.invoiceterm;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TerminalResponseDTO {

    private String nomClient;
    private String clientCode;
    private String subscriptionCode;
    private String produit;
    private String serialNumber;
    private String premierMoisActivation;
    private LocalDateTime dateDerniereConnexion;
}
