/*
 * Records one value of an indexation together with its validity period, lifecycle status,
 * publication date and publisher, in table rating_indexation_value with ids from a dedicated
 * sequence. It extends the auditable custom-field base and registers custom fields under the code
 * prefix "IndexationValue". Only the indexation link and the status are mandatory, and a new
 * instance starts in DRAFT. The value, period, publication date and publisher may all stay null.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.AuditableCFEntity;
import org.cyberix.model.CustomFieldEntity;
import org.cyberix.model.DatePeriod;

@Entity
@Table(name = "rating_indexation_value")
@CustomFieldEntity(cftCodePrefix = "IndexationValue")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_indexation_value_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
public class IndexationValue extends AuditableCFEntity {

    private static final long serialVersionUID = 8746532109876543210L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "indexation_id", nullable = false)
    @NotNull
    private Indexation indexation;

    // The overrides map the embedded period's from and to properties to valid_from and valid_to.
    // They replace whatever column names DatePeriod maps on its own, so this table's columns do
    // not depend on that class.
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "from", column = @Column(name = "valid_from")),
        @AttributeOverride(name = "to", column = @Column(name = "valid_to"))
    })
    private DatePeriod validity;

    // The status is stored by constant name in a 20-character column, so renaming a constant
    // orphans existing rows. Setting it to null fails validation.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @NotNull
    private IndexationValueStatusEnum status = IndexationValueStatusEnum.DRAFT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "publication_date")
    private Date publicationDate;

    // The column length and the validation limit are both 200. An overlong publisher is therefore
    // rejected by validation before any insert is attempted.
    @Column(name = "publisher", length = 200)
    @Size(max = 200)
    private String publisher;

    // The value may be null. Validation allows at most twelve fractional digits, so
    // 1.0000000000001, with thirteen, is rejected.
    @Column(name = "value", precision = 23, scale = 12)
    @Digits(integer = 23, fraction = 12)
    private BigDecimal value;

    public Indexation getIndexation() {
        return indexation;
    }

    public void setIndexation(Indexation indexation) {
        this.indexation = indexation;
    }

    public DatePeriod getValidity() {
        return validity;
    }

    public void setValidity(DatePeriod validity) {
        this.validity = validity;
    }

    public IndexationValueStatusEnum getStatus() {
        return status;
    }

    public void setStatus(IndexationValueStatusEnum status) {
        this.status = status;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
