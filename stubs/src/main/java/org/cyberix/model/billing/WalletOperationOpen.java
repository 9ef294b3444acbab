// Stand-in for the billing platform's table billing_wallet_operation_open (wallet operations of the "open" partition, read by native SQL): the mapping that creates it.
package org.cyberix.model.billing;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "billing_wallet_operation_open")
public class WalletOperationOpen {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "code")
    private String code;

    @Column(name = "reject_reason")
    private String rejectReason;

    @Column(name = "cf_values", columnDefinition = "jsonb")
    private String cfValues;

    @Column(name = "edr_id")
    private Long edrId;
}
