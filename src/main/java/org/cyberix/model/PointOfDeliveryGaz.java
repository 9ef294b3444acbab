/*
 * Maps gas points of delivery: construction fixes the energy type to GAZ, a pre-persist callback
 * makes sure the uuid column is filled, and the custom field accessors read and write this table's
 * own columns instead of the parent's.
 */
package org.cyberix.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Type;
import org.cyberix.model.crm.custom.CustomFieldValues;

/**
 * Gas subtype of PointOfDelivery. Rows carry discriminator GAZ, and the subtype fields live in
 * point_of_delivery_gaz. The inherited code holds the PCE identifier.
 */
@Entity
@CustomFieldEntity(cftCodePrefix = "PointOfDeliveryGaz")
@DiscriminatorValue(value = "GAZ")
@Table(name = "point_of_delivery_gaz")
public class PointOfDeliveryGaz extends PointOfDelivery implements ICustomFieldEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Custom field values
	 */
	@Type(type = "cfjson")
	@Column(name = "cf_values", columnDefinition = "text")
	private CustomFieldValues cfValues;

	/**
	 * Accumulated custom field values
	 */
	@Type(type = "cfjson")
	@Column(name = "cf_values_accum", columnDefinition = "text")
	private CustomFieldValues cfAccumulatedValues;

	/**
	 * Unique identifier
	 */
	@Column(name = "uuid", nullable = false, updatable = false, length = 60)
	@Size(max = 60)
	@NotNull
	private String uuid;

	/**
	 * Sets the inherited energyType so it agrees with the GAZ discriminator from the moment of
	 * creation.
	 */
	public PointOfDeliveryGaz() {
		super();
		energyType = PointOfDeliveryEnergyTypeEnum.GAZ;
	}

	/**
	 * Runs before the first insert; the uuid column is non-null and not updatable, so a value set
	 * here or earlier is the one that stays in the row.
	 */
	@PrePersist
	public void setUUIDIfNull() {
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
		}
	}

	/**
	 * Fills the uuid on first read, so a transient instance returns the same value before and
	 * after it is persisted.
	 */
	public String getUuid() {
		setUUIDIfNull();
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public ICustomFieldEntity[] getParentCFEntities() {
		return null;
	}

	public CustomFieldValues getCfValues() {
		return cfValues;
	}

	public void setCfValues(CustomFieldValues cfValues) {
		this.cfValues = cfValues;
	}

	public CustomFieldValues getCfAccumulatedValues() {
		return cfAccumulatedValues;
	}

	public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
		this.cfAccumulatedValues = cfAccumulatedValues;
	}
}
