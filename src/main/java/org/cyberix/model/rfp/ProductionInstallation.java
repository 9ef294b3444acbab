/*
 * JPA entity for ao_production_installation holding a production sector code, a technology code
 * and audit fields for one installation.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * One production installation belonging to an IxnebexContractualData. It is created and deleted
 * through that parent's productionInstallations list, which cascades all operations and removes
 * orphans.
 */
@Entity
@Table(name = "ao_production_installation")
public class ProductionInstallation implements IEntity {

    /**
     * Each insert takes one value from ao_production_installation_seq. The id stays null, and
     * isTransient stays true, until persist.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_production_installation_seq_gen")
    @SequenceGenerator(name = "ao_production_installation_seq_gen", sequenceName = "ao_production_installation_seq", allocationSize = 1)
    @Column(name = "api_id")
    private Long id;

    /**
     * This field is the owning side and writes api_ecd_id. A child added to the parent's list
     * without calling this setter keeps a null parent, and its insert fails on the NOT NULL
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "api_ecd_id", nullable = false)
    private IxnebexContractualData ixnebexContractualData;

    /**
     * Both codes are optional and capped at 5 and 7 characters, so longer values do not fit their
     * columns.
     */
    @Column(name = "api_production_sector_code", length = 5)
    private String productionSectorCode;

    @Column(name = "api_technology_code", length = 7)
    private String technologyCode;

    /**
     * Defaults to construction time. createdBy has no default and must be set, because its column
     * is NOT NULL.
     */
    @Column(name = "api_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    @Column(name = "api_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * updatedAt and updatedBy stay null until a caller sets them, since nothing here maintains
     * them.
     */
    @Column(name = "api_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "api_updated_by", length = 100)
    private String updatedBy;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public IxnebexContractualData getIxnebexContractualData() {
        return ixnebexContractualData;
    }

    public void setIxnebexContractualData(IxnebexContractualData ixnebexContractualData) {
        this.ixnebexContractualData = ixnebexContractualData;
    }

    public String getProductionSectorCode() {
        return productionSectorCode;
    }

    public void setProductionSectorCode(String productionSectorCode) {
        this.productionSectorCode = productionSectorCode;
    }

    public String getTechnologyCode() {
        return technologyCode;
    }

    public void setTechnologyCode(String technologyCode) {
        this.technologyCode = technologyCode;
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

    /**
     * True while id is null, that is, before persist; false for any loaded row.
     */
    public boolean isTransient() {
        return id == null;
    }
}
