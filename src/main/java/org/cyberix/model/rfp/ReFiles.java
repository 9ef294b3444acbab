/*
 * Maps one re_files row holding an API code and a status string, with audit stamps as
 * LocalDateTime. The id is drawn from re_files_seq on persist. The class has no behaviour beyond
 * its accessors and isTransient.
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
 * JPA entity for table re_files: a file received from an API, with its processing status.
 */
@Entity
@Table(name = "re_files")
public class ReFiles implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_files_seq_gen")
    @SequenceGenerator(name = "re_files_seq_gen", sequenceName = "re_files_seq", allocationSize = 1)
    @Column(name = "ref_id")
    private Long id;
    /**
     * No uniqueness is declared, so the same API code can appear on several rows.
     */
    @Column(name = "ref_code_api")
    private String codeApi;
    /**
     * Plain string with no enum or check, so any value, null included, is stored as given.
     */
    @Column(name = "ref_status")
    private String status;
    @Column(name = "ref_created_by")
    private String createdBy;
    /**
     * No callback in this class fills the audit fields, so they are null on a new instance until a
     * caller sets them.
     */
    @Column(name = "ref_created_at")
    private LocalDateTime createdAt;
    @Column(name = "ref_updated_by")
    private String updatedBy;
    @Column(name = "ref_updated_at")
    private LocalDateTime updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodeApi() {
        return codeApi;
    }

    public void setCodeApi(String codeApi) {
        this.codeApi = codeApi;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
     * True while id is null, that is, before persist assigns one from the sequence.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
