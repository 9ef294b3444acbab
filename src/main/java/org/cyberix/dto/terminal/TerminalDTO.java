/*
 * Lombok data holder for one terminal's serial number, billing codes, connection dates, licence
 * and command post; chained accessors make each setter return this.
 */
package org.cyberix.dto.terminal;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TerminalDTO {
    private Long id;
    private String serialNumber;
    private String billingAccountCode;
    private String subscriptionCode;
    private String commentText;
    private Date firstConnection;
    private Date lastConnection;
    private TerminalLicenceDTO licenceDTO ;
    private String commandPost;
}
