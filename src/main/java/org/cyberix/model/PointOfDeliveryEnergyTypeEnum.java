package org.cyberix.model;

/**
 * Energy delivered at a point of delivery.
 */
public enum PointOfDeliveryEnergyTypeEnum {

	/**
	 * Renaming a constant changes the message key that getLabel builds from name().
	 */
	ELEC, GAZ;

	/**
	 * Message key of the energy type, e.g. "PointOfDeliveryEnergyTypeEnum.elec".
	 */
	public String getLabel() {
		return getClass().getSimpleName() + "." + name().toLowerCase();
	}
}
