/*
 * Persists one named numeric parameter in ao_nominations_parameters. Each parameter is tied to a
 * NominationsModel, a NominationsSubModel and a SubProfile, with an optional client string. Four
 * named queries look parameters up by these three parents. Two return every row for the scope and
 * two return a single parameter by name, and in each pair one matches a client while the other
 * takes only rows whose client is null. Audit columns record who created and last updated a row,
 * and isTransient tells a new instance from a stored one by its id.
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

@Table(name ="ao_nominations_parameters")
@Entity
@NamedQueries({
        // In every query the parent names and the client are upper-cased on the column side only,
        // so callers must pass upper-case arguments. Model and subModel use like, so a value such
        // as "BASE%" matches any name whose upper-cased form starts with BASE, while sp must match
        // exactly. The parameter name is compared as stored, without upper-casing. The client is
        // compared with = in this query but with like in findParameterWithClient, so wildcards
        // work only in the latter.
        @NamedQuery(name = "NominationsParameter.findByModelSubModelSubProfileAndClient",
                query = "select np from NominationsParameter np where " +
                        "upper(np.model.name) like :model " +
                        "and upper(np.subModel.name) like :subModel " +
                        "and upper(np.subProfile.name) = :sp " +
                        "and upper(np.client) = :client"),
        @NamedQuery(name = "NominationsParameter.findByModelSubModelSubProfile",
                query = "select np from NominationsParameter np where " +
                        "upper(np.model.name) like :model " +
                        "and upper(np.subModel.name) like :subModel " +
                        "and upper(np.subProfile.name) = :sp " +
                        "and np.client is null"),

        @NamedQuery(name = "NominationsParameter.findParameterWithClient",
                query = "select np from NominationsParameter np where " +
                        "upper(np.model.name) like :model " +
                        "and upper(np.subModel.name) like :subModel " +
                        "and upper(np.subProfile.name) = :sp " +
                        "and np.name = :parameter " +
                        "and upper(np.client) like :client"),

        @NamedQuery(name = "NominationsParameter.findParameter",
                query = "select np from NominationsParameter np where " +
                        "upper(np.model.name) like :model " +
                        "and upper(np.subModel.name) like :subModel " +
                        "and upper(np.subProfile.name) = :sp " +
                        "and np.name = :parameter " +
                        "and np.client is null")
})
public class NominationsParameter implements IEntity {
    // With allocationSize 1, each insert draws the next value from ao_nominations_parameters_seq
    // itself, so ids follow the database sequence with no block of ids reserved in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_nominations_parameters_seq_gen")
    @SequenceGenerator(name = "ao_nominations_parameters_seq_gen", sequenceName = "ao_nominations_parameters_seq", allocationSize = 1)
    @Column(name = "ape_id")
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

    @Column(name = "ape_value", nullable = false)
    private Double value;

    @Column(name = "ape_name", length = 100, nullable = false)
    private String name;

    // Rows with a null client are the only ones the two queries without a client argument return,
    // and the other two queries need a non-null client that matches.
    @Column(name = "ape_client")
    private String client;

    @Column(name = "ape_created_by", length = 100, nullable = false)
    private String createdBy;

    // Set to the moment the object is constructed, so a new entity meets the not-null column
    // without a caller setting it, while a loaded entity gets the stored value instead.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_created_at", nullable = false)
    private Date createdAt = new Date();

    @Column(name = "ape_updated_by", length = 100)
    private String updatedBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_updated_at")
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

    // This stays true until the sequence assigns an id on persist.
    public boolean isTransient() {
        return this.id == null;
    }


}
