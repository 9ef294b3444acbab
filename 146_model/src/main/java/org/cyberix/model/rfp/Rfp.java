/*
 * Maps one row of ao_rfp as a JPA entity with supply year, prospect, reference, account manager
 * and customer SIREN. It also holds a commercial status stored as a numeric id, an archive flag
 * and audit columns. Bean Validation annotations limit lengths and require the mandatory fields.
 * The inverse one-to-many to RfpDetail, owned by RfpDetail.rfp, is loaded lazily. The commercial
 * status can be read and written either as the raw id or through RfpCommercialStatusEnum, and both
 * are backed by the same field.
 */
package org.cyberix.model.rfp;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_rfp")
@NamedQueries({
        // Returns each Rfp with the given reference, since uniqueness is not declared in this
        // mapping.
        @NamedQuery(name = "Rfp.findByReference", query = "SELECT r FROM Rfp r WHERE r.reference = :reference")
})
public class Rfp implements IEntity {


    // Null until persist, then one value per insert from ao_rfp_seq.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_seq_gen")
    @SequenceGenerator(name = "ao_rfp_seq_gen", sequenceName = "ao_rfp_seq", allocationSize = 1)
    @Column(name = "rfp_id")
    private Long id;

    @NotNull
    @Size(max = 4)
    @Column(name = "rfp_supply_year", nullable = false)
    private String supplyYear;

    @NotNull
    @Size(max = 120)
    @Column(name = "rfp_prospect_name", nullable = false)
    private String prospectName;

    @NotNull
    @Size(max = 140)
    @Column(name = "rfp_reference", nullable = false)
    private String reference;

    @Size(max = 100)
    @Column(name = "rfp_account_manager")
    private String accountManager;

    // Single storage for the commercial status. The id accessors and the enum accessors both read
    // and write it, so the last write wins.
    @Column(name = "rfp_commercial_status_id")
    private Long commercialStatusId;

    @Column(name = "rfp_siren_customer", length = 9)
    private String sirenCustomer;

    // A boxed Boolean with @NotNull starts null, unlike a primitive, so a new Rfp fails validation
    // until archived is set explicitly.
    @NotNull
    @Column(name = "rfp_archived", nullable = false)
    private Boolean archived;

    @NotNull
    @Column(name = "rfp_created_at", nullable = false)
    private Date createdAt;

    @NotNull
    @Size(max = 100)
    @Column(name = "rfp_created_by", nullable = false)
    private String createdBy;

    @Column(name = "rfp_updated_at")
    private Date updatedAt;

    @Size(max = 100)
    @Column(name = "rfp_updated_by")
    private String updatedBy;

    // Inverse side owned by RfpDetail.rfp: details are linked by setting their rfp field. The list
    // loads on first access inside an open persistence context.
    @OneToMany(mappedBy = "rfp", fetch = FetchType.LAZY)
    private List<RfpDetail> rfpDetails;


    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTransient() {
        return id == null;
    }

    public String getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(String accountManager) {
        this.accountManager = accountManager;
    }

    public Long getCommercialStatusId() {
        return commercialStatusId;
    }

    public void setCommercialStatusId(Long commercialStatusId) {
        this.commercialStatusId = commercialStatusId;
    }

    // Stores status.getId(). A null status throws NullPointerException, so clearing the status
    // goes through setCommercialStatusId(null).
    public void setCommercialStatus(RfpCommercialStatusEnum status) {
        this.commercialStatusId = status.getId();
    }

    // A null id short-circuits to null before fromId is called. Any other id is handed to
    // RfpCommercialStatusEnum.fromId as is.
    public RfpCommercialStatusEnum getCommercialStatus() {
        return commercialStatusId == null ? null : RfpCommercialStatusEnum.fromId(commercialStatusId);
    }

    public String getSupplyYear() {
        return supplyYear;
    }

    public void setSupplyYear(String supplyYear) {
        this.supplyYear = supplyYear;
    }

    public String getProspectName() {
        return prospectName;
    }

    public void setProspectName(String prospectName) {
        this.prospectName = prospectName;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }


    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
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

    public List<RfpDetail> getRfpDetails() {
        return rfpDetails;
    }

    public void setRfpDetails(List<RfpDetail> rfpDetails) {
        this.rfpDetails = rfpDetails;
    }

    public String getSirenCustomer() {
        return sirenCustomer;
    }

    public void setSirenCustomer(String sirenCustomer) {
        this.sirenCustomer = sirenCustomer;
    }
}
