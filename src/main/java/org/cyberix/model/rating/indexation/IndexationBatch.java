/*
 * Maps an indexation batch: descriptive text, a status stored by enum name with an optional
 * message, two calendar dates that drive when it runs and which index values it uses, an in-memory
 * link to its last job run, and the price indexations that reference it, loaded in id order.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.AuditableCFEntity;
import org.cyberix.model.CustomFieldEntity;
import org.cyberix.model.jobs.JobExecutionResultImpl;

/**
 * A batch of contract item price indexations, scheduled for an execution date and computed with
 * the index values of a target date.
 */
@Entity
@Table(name = "rating_indexation_batch")
@CustomFieldEntity(cftCodePrefix = "IndexationBatch")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_indexation_batch_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
public class IndexationBatch extends AuditableCFEntity {

    private static final long serialVersionUID = 1L;

    // Up to 255 characters in the column; the setter does not check the length.
    @Column(name = "description", length = 255)
    private String description;

    // Stored by enum name; new batches start as DRAFT.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @NotNull
    private IndexationBatchStatusEnum status = IndexationBatchStatusEnum.DRAFT;

    // A text column, so the message has no declared length limit.
    @Column(name = "status_message", columnDefinition = "text")
    private String statusMessage;

    // DATE keeps only year, month and day; a time of day set on the Date is not stored, so a value
    // set at 14:30 reads back at midnight.
    @Temporal(TemporalType.DATE)
    @Column(name = "scheduled_execution_date")
    private Date scheduledExecutionDate;

    // Stored the same way as the scheduled execution date, with the time of day dropped.
    @Temporal(TemporalType.DATE)
    @Column(name = "target_index_value_date")
    private Date targetIndexValueDate;

    // The last run of the job that processed this batch; job runs are not stored by this program,
    // so the reference lives only in memory.
    @Transient
    private JobExecutionResultImpl lastJobExecution;

    // Inverse side: PriceIndexation.indexationBatch owns the link.
    @OneToMany(mappedBy = "indexationBatch")
    @OrderBy("id")
    private List<PriceIndexation> priceIndexations = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public IndexationBatchStatusEnum getStatus() {
        return status;
    }

    // Null is not refused here; the NotNull constraint and the non-null column reject it on
    // validation or write.
    public void setStatus(IndexationBatchStatusEnum status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Date getScheduledExecutionDate() {
        return scheduledExecutionDate;
    }

    public void setScheduledExecutionDate(Date scheduledExecutionDate) {
        this.scheduledExecutionDate = scheduledExecutionDate;
    }

    public Date getTargetIndexValueDate() {
        return targetIndexValueDate;
    }

    public void setTargetIndexValueDate(Date targetIndexValueDate) {
        this.targetIndexValueDate = targetIndexValueDate;
    }

    // Null for any batch loaded from the database until a caller sets it.
    public JobExecutionResultImpl getLastJobExecution() {
        return lastJobExecution;
    }

    public void setLastJobExecution(JobExecutionResultImpl lastJobExecution) {
        this.lastJobExecution = lastJobExecution;
    }

    // Sorted by id only when loaded; a price indexation joins this list in the database only
    // through its own indexationBatch field.
    public List<PriceIndexation> getPriceIndexations() {
        return priceIndexations;
    }

    // Replacing the list changes no rows, because the link is written from the price indexation
    // side.
    public void setPriceIndexations(List<PriceIndexation> priceIndexations) {
        this.priceIndexations = priceIndexations;
    }
}
