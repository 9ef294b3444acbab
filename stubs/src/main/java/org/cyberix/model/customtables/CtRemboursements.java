// Stand-in for the billing platform's custom table ct_remboursements (refund items of a refund lot): the mapping that creates it.
package org.cyberix.model.customtables;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ct_remboursements")
public class CtRemboursements {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "id_lot")
    private Long idLot;

    @Column(name = "amount", precision = 23, scale = 12)
    private BigDecimal amount;

    @Column(name = "iban", columnDefinition = "text")
    private String iban;

    @Column(name = "id_ao")
    private Long idAo;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Column(name = "creator", columnDefinition = "text")
    private String creator;
}
