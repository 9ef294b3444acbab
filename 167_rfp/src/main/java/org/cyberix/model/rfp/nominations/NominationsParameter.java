/*
 * Maps one row of ao_nominations_parameters: a named Double value attached to a model, a sub-model
 * and a sub-profile, optionally for one client, plus audit fields. The two named queries look a
 * parameter up by those three names. One query is for a given client and the other is for rows
 * with no client, so a caller looks for a client-specific row and a generic row separately.
 * createdAt is stamped when the object is built, and updatedBy and updatedAt stay null until they
 * are set.
 */
package org.cyberix.model.rfp.nominations;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_nominations_parameters")
@NamedQueries({
    // upper() is applied only to the stored side, so every parameter must already be uppercase.
    // For example, a sub-profile stored as Res1 matches :sp RES1 but not Res1. Model and sub-model
    // use like, so % wildcards in those parameters widen the match, while sub-profile and client
    // must match exactly.
    @NamedQuery(name = "NominationsParameter.findByModelSubModelSubProfileAndClient", query = "select np from NominationsParameter np " 
    		+ "where upper(np.model.name) like :model and upper(np.subModel.name) like :subModel and upper(np.subProfile.name) = :sp and upper(np.client) = :client"),
    @NamedQuery(name = "NominationsParameter.findByModelSubModelSubProfile", query = "select np from NominationsParameter np " 
    + "where upper(np.model.name) like :model and upper(np.subModel.name) like :subModel and upper(np.subProfile.name) = :sp and np.client is null")
})
public class NominationsParameter implements IEntity {

    // Stays null until the first persist, and isTransient depends on that. Each insert takes one
    // value from ao_nominations_parameters_seq.
    @Id
    @Column(name = "ape_id")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_nominations_parameters_seq_gen")
    @SequenceGenerator(name = "ao_nominations_parameters_seq_gen", sequenceName = "ao_nominations_parameters_seq", allocationSize = 1)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "ape_asm_id", nullable = false)
    private NominationsSubModel subModel;

    @ManyToOne
    @JoinColumn(name = "ape_amo_id", nullable = false)
    private NominationsModel model;

    @ManyToOne
    @JoinColumn(name = "ape_asp_id", nullable = false)
    private SubProfile subProfile;

    // Boxed, so it is null until set, even though the column is not null.
    @Column(name = "ape_value", nullable = false)
    private Double value;

    @Column(name = "ape_name", length = 100, nullable = false)
    private String name;

    // Nullable. A null client marks the generic row that the second query finds.
    @Column(name = "ape_client")
    private String client;

    @Column(name = "ape_created_by", length = 100, nullable = false)
    private String createdBy;

    // Set to the construction time. When a row is loaded, the persistence provider overwrites it
    // with the stored value, because the mapping annotations sit on the fields.
    @Column(name = "ape_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    @Column(name = "ape_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "ape_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public NominationsSubModel getSubModel() {
        return subModel;
    }

    public void setSubModel(NominationsSubModel subModel) {
        this.subModel = subModel;
    }

    public NominationsModel getModel() {
        return model;
    }

    public void setModel(NominationsModel model) {
        this.model = model;
    }

    public SubProfile getSubProfile() {
        return subProfile;
    }

    public void setSubProfile(SubProfile subProfile) {
        this.subProfile = subProfile;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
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

    public boolean isTransient() {
        // True until the provider assigns an id, or after setId(null).
        return id == null;
    }

}
