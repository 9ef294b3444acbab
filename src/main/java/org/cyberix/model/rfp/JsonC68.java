/*
 * Queues C68 JSON payloads in ao_json_c68. Each row holds the raw payload text and a processed
 * flag, and the named query returns the rows still flagged false in id order. Setting processed to
 * true and saving the row takes it out of that list. Unlike the sibling entities, the two dates
 * are mapped as timestamps, getId returns Long directly, and the id column is not declared
 * non-null.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_json_c68: a C68 JSON payload waiting to be processed.
 */
@Entity
@Table(name = "ao_json_c68")
@NamedQueries({
        // Only rows whose processed column is false are returned; a row holding NULL there does
        // not satisfy = false and is skipped. Ordering by id returns rows in the order their ids
        // were drawn from the sequence.
        @NamedQuery(name = "JsonC68.listJsonToProcess", query = "SELECT j FROM JsonC68 j WHERE j.processed = false ORDER BY j.id")
})
public class JsonC68 implements IEntity {

    // allocationSize 1 takes one sequence value per inserted payload.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_json_c68_seq_gen")
    @SequenceGenerator(name = "ao_json_c68_seq_gen", sequenceName = "ao_json_c68_seq", allocationSize = 1)
    @Column(name = "jc68_id")
    private Long id;
    // A text column, so a large payload is not cut to the default String column length.
    @Column(name = "jc68_payload", columnDefinition = "text")
    private String payload;
    // As a primitive boolean, a new instance starts as false, so once saved it shows up in
    // listJsonToProcess until set to true.
    @Column(name = "jc68_processed")
    private boolean processed;
    @Column(name = "jc68_created_by")
    private String createdBy;
    // TIMESTAMP keeps both the date and the time of day when storing the java.util.Date.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "jc68_created_at")
    private Date createdAt;
    @Column(name = "jc68_updated_by")
    private String updatedBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "jc68_updated_at")
    private Date updatedAt;

    // Narrows the IEntity return type to Long, so callers need no cast here, unlike the entities
    // that return Serializable.
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    // True only while id is null, meaning the payload row has not been persisted.
    public boolean isTransient() {
        return this.id == null;
    }
}
