/*
 * Maps one row of ao_rfp, holding supply year, prospect name, reference, account manager, customer
 * SIREN, an archived flag and audit fields. Its RfpDetail rows are reached through a lazy list
 * owned by RfpDetail. findByReference retrieves rows by their reference. Bean Validation
 * annotations mark the fields that must be set before saving.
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
    // Compares the reference exactly. The 140-character reference has no uniqueness rule here, so
    // the query can yield several rows or none.
    @NamedQuery(
        name = "Rfp.findByReference",
        query = "SELECT r FROM Rfp r WHERE r.reference = :reference"
    )
})
public class Rfp implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_seq_gen")
    @SequenceGenerator(name = "ao_rfp_seq_gen", sequenceName = "ao_rfp_seq", allocationSize = 1)
    @Column(name = "rfp_id")
    private Long id;

    // Stored as a string of at most four characters, so a four-digit year fits, but no numeric
    // range is checked.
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
    
    // Only the schema length of 9 limits this column; without @Size, nothing checks it before the
    // database does.
    @Column(name = "rfp_siren_customer", length = 9)
    private String sirenCustomer;

    // A Boolean object rather than a primitive, so a new Rfp starts with null. It fails the
    // @NotNull check unless setArchived is called before validation runs.
    @NotNull
    @Column(name = "rfp_archived", nullable = false)
    private Boolean archived;

    // Both the column and @NotNull require the creation time and author, so the caller must set
    // them before the first save.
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

    // Owned by RfpDetail through its rfp field and loaded lazily. Replacing this list writes no
    // foreign keys, and reading it needs an open persistence context.
    @OneToMany(mappedBy = "rfp", fetch = FetchType.LAZY)
    private List<RfpDetail> rfpDetails;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // True while id is null, that is, before persist draws a value from ao_rfp_seq.
    public boolean isTransient() {
        return id == null;
    }
    
    public String getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(String accountManager) {
        this.accountManager = accountManager;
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
