/*
 * Maps one re_log_ixnebex row that carries only a sequence-generated id and audit fields: who
 * created or updated it and when, as LocalDateTime. Nothing in the class fills these fields, and
 * they are null on a new instance until a caller sets them.
 */
package org.cyberix.model.rfp;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table re_log_ixnebex: a log row of the Ixnebex exchanges.
 */
@Entity
@Table(name = "re_log_ixnebex")
public class ReLogIxnebex implements IEntity {

    /**
     * Takes one value from re_log_ixnebex_seq per new row, because allocationSize is 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_log_ixnebex_seq_gen")
    @SequenceGenerator(name = "re_log_ixnebex_seq_gen", sequenceName = "re_log_ixnebex_seq", allocationSize = 1)
    @Column(name = "rli_id")
    private Long id;
    @Column(name = "rli_created_by")
    private String createdBy;
    @Column(name = "rli_created_at")
    private LocalDateTime createdAt;
    @Column(name = "rli_updated_by")
    private String updatedBy;
    @Column(name = "rli_updated_at")
    private LocalDateTime updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True before persist, while the provider has not yet assigned an id. Because equals is not
     * overridden, two loads of the same row are different objects unless they come from one
     * persistence context.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
