/*
 * Maps rows of ao_saison: a named season bounded by a start day and month and an end day and
 * month, with no year. Audit fields are stored as full timestamps. Values pass through the setters
 * unchecked, so any check on valid days or on order of start and end falls to callers.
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

/**
 * JPA entity for table ao_saison: a named season, from a start day and month to an end day and month.
 */
@Entity
@Table(name = "ao_saison")
public class Saison implements IEntity {

    /**
     * One value from ao_saison_seq per insert; the id stays null before persist.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_saison_seq_gen")
    @SequenceGenerator(name = "ao_saison_seq_gen", sequenceName = "ao_saison_seq", allocationSize = 1)
    @Column(name = "asa_id")
    private Long id;
    @Column(name = "asa_name")
    private String name;
    /**
     * Integer fields may be null, and nothing here checks the range: startDay 31 with startMonth 2
     * is stored as given.
     */
    @Column(name = "asa_start_day")
    private Integer startDay;
    @Column(name = "asa_start_month")
    private Integer startMonth;
    @Column(name = "asa_end_day")
    private Integer endDay;
    @Column(name = "asa_end_month")
    private Integer endMonth;
    @Column(name = "asa_created_by")
    private String createdBy;
    /**
     * TemporalType.TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "asa_created_at")
    private Date createdAt;
    @Column(name = "asa_updated_by")
    private String updatedBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "asa_updated_at")
    private Date updatedAt;

    /**
     * Unlike several sibling entities, this getter returns Long directly instead of Serializable.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStartDay() {
        return startDay;
    }

    public void setStartDay(Integer startDay) {
        this.startDay = startDay;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndDay() {
        return endDay;
    }

    public void setEndDay(Integer endDay) {
        this.endDay = endDay;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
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
     * Tests the id only; the name and dates play no part.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
