/*
 * Tracks the price adjustment of one contract item within one indexation batch, in table
 * rating_price_indexation with ids from its own sequence. Each row holds a status with an optional
 * message, the reference price choice and date, a computed and an applied adjustment factor, and
 * links to reference, source and target price plan matrix versions. Two named queries fetch and
 * count the rows of a batch whose status is PENDING. A new row starts in DRAFT, so neither query
 * sees it until its status is changed to PENDING.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.AuditableEntity;
import org.cyberix.model.catalog.PricePlanMatrixVersion;
import org.cyberix.model.cpq.contract.ContractItem;

@Entity
@Table(name = "rating_price_indexation")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_price_indexation_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
@NamedQueries({
    // The JOIN FETCH loads each row's batch in the same query instead of one lazy load per row,
    // and ordering by id gives a repeatable processing order. Both queries match the status
    // against the literal 'PENDING', which works only because the status is stored by name.
    // Renaming that constant makes both queries find nothing. The count query uses the same
    // filter, so its total equals the number of rows the fetch returns.
    @NamedQuery(
        name = "PriceIndexation.findPendingByBatch",
        query = "SELECT pi FROM PriceIndexation pi JOIN FETCH pi.indexationBatch " +
                "WHERE pi.indexationBatch.id = :batchId AND pi.status = 'PENDING' ORDER BY pi.id ASC"),
    @NamedQuery(
        name = "PriceIndexation.countPendingByBatch",
        query = "SELECT COUNT(pi) FROM PriceIndexation pi " +
                "WHERE pi.indexationBatch.id = :batchId AND pi.status = 'PENDING'")
})
public class PriceIndexation extends AuditableEntity {

    private static final long serialVersionUID = 2845739201847563829L;

    // Every row belongs to exactly one batch, and the link is required in both the schema and
    // validation.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "indexation_batch_id", nullable = false)
    @NotNull
    private IndexationBatch indexationBatch;

    // Stored by constant name, matching the string literal used in the named queries. New rows
    // default to DRAFT.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @NotNull
    private PriceIndexationStatusEnum status = PriceIndexationStatusEnum.DRAFT;

    // A text column places no length limit on the message.
    @Column(name = "status_message", columnDefinition = "text")
    private String statusMessage;

    // The contract item is mandatory and loaded only when first accessed.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contract_item_id", nullable = false)
    @NotNull
    private ContractItem contractItem;

    // The reference price choice is optional and stored by name, as INITIAL or LAST.
    @Enumerated(EnumType.STRING)
    @Column(name = "reference_price", length = 20)
    private ReferencePriceEnum referencePrice;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "reference_date")
    private Date referenceDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "reference_price_version_id")
    private PricePlanMatrixVersion referencePriceVersion;

    // The computed and applied factors are separate nullable columns with twelve fractional
    // digits, and nothing in this class keeps them equal.
    @Column(name = "computed_adjustment_factor", precision = 23, scale = 12)
    private BigDecimal computedAdjustmentFactor;

    @Column(name = "applied_adjustment_factor", precision = 23, scale = 12)
    private BigDecimal appliedAdjustmentFactor;

    // The source, reference and target versions are all optional lazy links to
    // PricePlanMatrixVersion, and any of them may point to the same version.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "source_price_version_id")
    private PricePlanMatrixVersion sourcePriceVersion;

    // The source version's end date is kept in its own column on this row rather than read through
    // the lazy link.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "source_price_version_end_date")
    private Date sourcePriceVersionEndDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "target_price_version_id")
    private PricePlanMatrixVersion targetPriceVersion;

    public IndexationBatch getIndexationBatch() {
        return indexationBatch;
    }

    public void setIndexationBatch(IndexationBatch indexationBatch) {
        this.indexationBatch = indexationBatch;
    }

    public PriceIndexationStatusEnum getStatus() {
        return status;
    }

    public void setStatus(PriceIndexationStatusEnum status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public ContractItem getContractItem() {
        return contractItem;
    }

    public void setContractItem(ContractItem contractItem) {
        this.contractItem = contractItem;
    }

    public ReferencePriceEnum getReferencePrice() {
        return referencePrice;
    }

    public void setReferencePrice(ReferencePriceEnum referencePrice) {
        this.referencePrice = referencePrice;
    }

    public Date getReferenceDate() {
        return referenceDate;
    }

    public void setReferenceDate(Date referenceDate) {
        this.referenceDate = referenceDate;
    }

    public PricePlanMatrixVersion getReferencePriceVersion() {
        return referencePriceVersion;
    }

    public void setReferencePriceVersion(PricePlanMatrixVersion referencePriceVersion) {
        this.referencePriceVersion = referencePriceVersion;
    }

    public BigDecimal getComputedAdjustmentFactor() {
        return computedAdjustmentFactor;
    }

    public void setComputedAdjustmentFactor(BigDecimal computedAdjustmentFactor) {
        this.computedAdjustmentFactor = computedAdjustmentFactor;
    }

    public BigDecimal getAppliedAdjustmentFactor() {
        return appliedAdjustmentFactor;
    }

    public void setAppliedAdjustmentFactor(BigDecimal appliedAdjustmentFactor) {
        this.appliedAdjustmentFactor = appliedAdjustmentFactor;
    }

    public PricePlanMatrixVersion getSourcePriceVersion() {
        return sourcePriceVersion;
    }

    public void setSourcePriceVersion(PricePlanMatrixVersion sourcePriceVersion) {
        this.sourcePriceVersion = sourcePriceVersion;
    }

    public Date getSourcePriceVersionEndDate() {
        return sourcePriceVersionEndDate;
    }

    public void setSourcePriceVersionEndDate(Date sourcePriceVersionEndDate) {
        this.sourcePriceVersionEndDate = sourcePriceVersionEndDate;
    }

    public PricePlanMatrixVersion getTargetPriceVersion() {
        return targetPriceVersion;
    }

    public void setTargetPriceVersion(PricePlanMatrixVersion targetPriceVersion) {
        this.targetPriceVersion = targetPriceVersion;
    }
}
