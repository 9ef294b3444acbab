/*
 * Three heating kinds, each bound to an immutable label; the trailing comma is legal.
 */
package org.cyberix.model;

enum HomeHeatingSystemEnum {

	ELECTRICITY("ELECTRICITÈ"),
	NATURAL_GAZ("GAZ_NATUREL"),
	COLLECTIVE_HEATING("CHAUFFAGE_COLLECTIF"),;

	private final String label;

	HomeHeatingSystemEnum(String label) {
		this.label = label;
	}
}
