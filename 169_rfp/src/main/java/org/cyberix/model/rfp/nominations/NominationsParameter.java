package org.cyberix.model.rfp.nominations;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * <p>
 * Nominations parameter entity class.
 * </p>
 * 
 * @see org.cyberix.model.IEntity
 */
@Entity
@Table(name = "ao_nominations_parameters")
@NamedQuery(name = "NominationsParameter.findByModelSubModelSubProfile", query = "select np from NominationsParameter np where upper(np.model.name) like :model and upper(np.subModel.name) like :subModel and upper(np.subProfile.name) = :sp and np.clientConfPercentage = :conf")
public class NominationsParameter implements IEntity {

    /**
     * Ids are drawn one at a time from ao_nominations_parameters_seq because allocationSize is 1,
     * so the database sequence must increment by 1. isTransient depends on the id staying null
     * before persistence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_nominations_parameters_seq_gen")
    @SequenceGenerator(name = "ao_nominations_parameters_seq_gen", sequenceName = "ao_nominations_parameters_seq", allocationSize = 1)
    @Column(name = "ape_id")
    private Long id;

    /**
     * Mandatory and eagerly fetched by default for a many-to-one. The named query filters on
     * upper(subModel.name) with LIKE, so callers must pass an upper-cased pattern, with wildcards
     * if partial matches are wanted.
     */
    @ManyToOne
    @JoinColumn(name = "ape_asm_id", nullable = false)
    private NominationsSubModel subModel;

    /**
     * Mandatory model link, eagerly fetched. The lookup query matches upper(model.name) using
     * LIKE, so the :model argument has to be upper case to ever match.
     */
    @ManyToOne
    @JoinColumn(name = "ape_amo_id", nullable = false)
    private NominationsModel model;

    /**
     * Mandatory link. Unlike model and sub model, the query compares upper(subProfile.name) by
     * exact equality, so :sp must be the full upper-cased name with no wildcards.
     */
    @ManyToOne
    @JoinColumn(name = "ape_asp_id", nullable = false)
    private SubProfile subProfile;

    /**
     * Boxed but the column is not nullable, so a null value fails at flush time rather than when
     * set.
     */
    @Column(name = "ape_value", nullable = false)
    private Double value;

    /**
     * Required and limited to 100 characters by the column definition.
     */
    @Column(name = "ape_name", length = 100, nullable = false)
    private String name;
    
    /**
     * The only optional reference. The named query tests it with equality, and in JPQL comparing
     * against a null parameter yields no rows, so parameters without a client conf percentage
     * cannot be found by that query.
     */
    @ManyToOne
    @JoinColumn(name = "ape_acp_id")
    private ClientConfPercentage clientConfPercentage;

    /**
     * Must be supplied before saving; the column is not nullable, 100 characters at most.
     */
    @Column(name = "ape_created_by", length = 100, nullable = false)
    private String createdBy;

    /**
     * Initialised when the object is constructed, so the stored timestamp reflects creation of the
     * Java object rather than the insert.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_created_at", nullable = false)
    private Date createdAt = new Date();

    /**
     * Stays null until some caller records an update; the class never sets it itself.
     */
    @Column(name = "ape_updated_by", length = 100)
    private String updatedBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_updated_at")
    private Date updatedAt;

    /**
     * <p>
     * Retrieve the id.
     * </p>
     * 
     * @return id value
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * <p>
     * Set the id.
     * </p>
     * 
     * @param id
     *            id value to set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Gets the sub model.
     * 
     * @return the sub model
     */
    public NominationsSubModel getSubModel() {
        return subModel;
    }

    /**
     * Sets the sub model.
     * 
     * @param subModel
     *            the sub model
     */
    public void setSubModel(NominationsSubModel subModel) {
        this.subModel = subModel;
    }

    /**
     * Gets the model.
     * 
     * @return the model
     */
    public NominationsModel getModel() {
        return model;
    }

    /**
     * Sets the model.
     * 
     * @param model
     *            the model
     */
    public void setModel(NominationsModel model) {
        this.model = model;
    }

    /**
     * Gets the sub profile.
     * 
     * @return the sub profile
     */
    public SubProfile getSubProfile() {
        return subProfile;
    }

    /**
     * Sets the sub profile.
     * 
     * @param subProfile
     *            the sub profile
     */
    public void setSubProfile(SubProfile subProfile) {
        this.subProfile = subProfile;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     */
    public Double getValue() {
        return value;
    }

    /**
     * Sets the value.
     * 
     * @param value
     *            the value
     */
    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the client conf percentage.
     *
     * @return the client conf percentage
     */
    public ClientConfPercentage getClientConfPercentage() {
        return clientConfPercentage;
    }

    /**
     * Sets the client conf percentage.
     *
     * @param clientConfPercentage the client conf percentage
     */
    public void setClientConfPercentage(ClientConfPercentage clientConfPercentage) {
        this.clientConfPercentage = clientConfPercentage;
    }

    /**
     * <p>
     * Retrieve the createdBy.
     * </p>
     * 
     * @return createdBy value
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * <p>
     * Set the createdBy.
     * </p>
     * 
     * @param createdBy
     *            createdBy value to set.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * <p>
     * Retrieve the createdAt.
     * </p>
     * 
     * @return createdAt value
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * <p>
     * Set the createdAt.
     * </p>
     * 
     * @param createdAt
     *            createdAt value to set.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * <p>
     * Retrieve the updatedBy.
     * </p>
     * 
     * @return updatedBy value
     */
    public String getUpdatedBy() {
        return updatedBy;
    }

    /**
     * <p>
     * Set the updatedBy.
     * </p>
     * 
     * @param updatedBy
     *            updatedBy value to set.
     */
    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * <p>
     * Retrieve the updatedAt.
     * </p>
     * 
     * @return updatedAt value
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * <p>
     * Set the updatedAt.
     * </p>
     * 
     * @param updatedAt
     *            updatedAt value to set.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Tells whether the entity has not been persisted yet.
     * 
     * @return true if no id is set
     */
    public boolean isTransient() {
        // True only while id is null, which holds until the sequence value is assigned on persist.
        return id == null;
    }

}
