/*
 * Maps ao_solidarite_type rows to a JPA entity that RfpSolidarite rows reference. Each row holds
 * one typeSolidarite string and audit fields. findByType looks rows up by their exact
 * typeSolidarite string.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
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
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_solidarite_type")
@NamedQueries({
        // JPQL = is an exact comparison, so case and spacing in :type must match the stored value;
        // nothing in this mapping marks typeSolidarite unique, and the result is a list.
        @NamedQuery(name = "SolidariteType.findByType", query = "SELECT o FROM SolidariteType o WHERE o.typeSolidarite = :type")
})
public class SolidariteType implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_solidarite_type_seq_gen")
    @SequenceGenerator(name = "ao_solidarite_type_seq_gen", sequenceName = "ao_solidarite_type_seq", allocationSize = 1)
    @Column(name = "ast_id", nullable = false)
    private Long id;

    // Capped at 100 characters by @Size when Bean Validation runs; @Size accepts null, so a
    // missing value fails only at the not-null column.
    @Column(name = "ast_type_solidarite", nullable = false)
    @Size(max = 100)
    private String typeSolidarite;

    // The creation fields are not nullable and are set only by the caller, through the constructor
    // or the setters.
    @Column(name = "ast_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "ast_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "ast_updated_at")
    private Date updatedAt;

    @Column(name = "ast_updated_by")
    @Size(max = 100)
    private String updatedBy;

    @Override
    public Serializable getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTransient() {
		return false;
    }

    public SolidariteType() {
    }

    // Stores each argument as given; a null typeSolidarite, createdAt or createdBy leaves an
    // object that cannot be inserted.
    public SolidariteType(Long id, String typeSolidarite, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.typeSolidarite = typeSolidarite;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public String getTypeSolidarite() {
        return typeSolidarite;
    }

    public void setTypeSolidarite(String typeSolidarite) {
        this.typeSolidarite = typeSolidarite;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
