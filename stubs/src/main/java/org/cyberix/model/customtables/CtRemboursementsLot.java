// Stand-in for the billing platform's custom table ct_remboursements_lot (refund lots of RefundGroupCustomerService): the mapping that creates it.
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
@Table(name = "ct_remboursements_lot")
public class CtRemboursementsLot {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "numero_fichier", columnDefinition = "text")
    private String numeroFichier;

    @Column(name = "total_amount", precision = 23, scale = 12)
    private BigDecimal totalAmount;

    @Column(name = "nombre_remboursements")
    private Long nombreRemboursements;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "due_date")
    private Date dueDate;

    @Column(name = "iban", columnDefinition = "text")
    private String iban;

    @Column(name = "bic", columnDefinition = "text")
    private String bic;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Column(name = "creator", columnDefinition = "text")
    private String creator;
}
