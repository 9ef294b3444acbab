/*
 * Maps one row of ao_nominations_sub_model_complementarity. Each row pairs a key word and a period
 * string with an equivalent key word and a flag for public holidays, and carries audit fields. The
 * id comes from a sequence on persist. createdAt is filled at construction, so createdBy is the
 * only required audit field a caller must supply.
 */
package org.cyberix.model.rfp.nominations;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_nominations_sub_model_complementarity")
public class NominationsSubModelComplementarity implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_nominations_sub_model_complementarity_seq_gen")
    @SequenceGenerator(name = "ao_nominations_sub_model_complementarity_seq_gen", sequenceName = "ao_nominations_sub_model_complementarity_seq", allocationSize = 1)
    @Column(name = "aoc_id")
    private Long id;

    /**
     * keyWord and keyWordEquivalence are capped at 10 characters and period at 13. Lengths are not
     * checked in this class, so oversize values reach the database as is.
     */
    @Column(name = "aoc_key_word", length = 10, nullable = false)
    private String keyWord;

    @Column(name = "aoc_period", length = 13, nullable = false)
    private String period;

    /**
     * Boxed and non-nullable in the column, so a null left here passes in memory but fails at
     * insert.
     */
    @Column(name = "aoc_apply_on_public_holidays", nullable = false)
    private Boolean applyOnPublicHolidays;

    @Column(name = "aoc_key_word_equivalence", length = 10, nullable = false)
    private String keyWordEquivalence;

    @Column(name = "aoc_created_by", length = 100, nullable = false)
    private String createdBy;

    /**
     * Defaults to the time the instance is constructed, not the time it is persisted. For loaded
     * rows the provider overwrites it with the stored timestamp. TIMESTAMP keeps the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "aoc_created_at", nullable = false)
    private Date createdAt = new Date();

    @Column(name = "aoc_updated_by", length = 100)
    private String updatedBy;

    /**
     * The update fields stay null until a caller sets them. Nothing in this class fills them on
     * change.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "aoc_updated_at")
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Boolean getApplyOnPublicHolidays() {
        return applyOnPublicHolidays;
    }

    public void setApplyOnPublicHolidays(Boolean applyOnPublicHolidays) {
        this.applyOnPublicHolidays = applyOnPublicHolidays;
    }

    public String getKeyWordEquivalence() {
        return keyWordEquivalence;
    }

    public void setKeyWordEquivalence(String keyWordEquivalence) {
        this.keyWordEquivalence = keyWordEquivalence;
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

    /**
     * True until the provider assigns an id from ao_nominations_sub_model_complementarity_seq, one
     * value per row because allocationSize is 1.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
