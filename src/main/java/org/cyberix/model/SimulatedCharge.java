/*
 * Maps rows of ct_simulated_charges to a JPA entity holding a charge code, an rt code, a
 * description and five Boolean flags, and declares one cached lookup by rt code. The class stores
 * values only. Its chargeCode is the key that the SimulatedOperation queries join on, and those
 * queries keep a charge only when simulated is true.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Cacheable
@NamedQueries({
	// Returns each charge whose rtCode is in the bound collection, so rtsCodesParam must be bound
	// as a collection. The org.hibernate.cacheable hint lets Hibernate answer repeated calls with
	// the same codes from its query cache when that cache is enabled.
	@NamedQuery(name = "SimulatedCharge.findByRtsCodes", 
	query = "select sc from SimulatedCharge sc where rtCode in (:rtsCodesParam)", 
	hints = { @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") })
})
@Table(name = "ct_simulated_charges")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ct_simulated_charges_seq") })
public class SimulatedCharge implements IEntity {

	// Property access on the id alone makes Hibernate go through getId and setId for this column
	// while the rest keep field access. The value comes from the ct_simulated_charges_seq
	// sequence.
	@Id
	@GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
	@Column(name = "id")
	@Access(AccessType.PROPERTY)
	@JsonProperty
	private Long id;

	@Column(name = "charge_code", length = 100)
	private String chargeCode;

	@Column(name = "rt_code", length = 100)
	private String rtCode;

	// A boxed Boolean can be null, and the SimulatedOperation queries test simulated = true, so
	// null and false both keep this charge out of them.
	@Column(name = "simulated")
	private Boolean simulated;

	@Column(name = "description", length = 255)
	private String description;

	@Column(name = "simulation_amount")
	private Boolean simulationAmount;

	@Column(name = "simulation_quantity")
	private Boolean simulationQuantity;

	@Column(name = "simulation_day_number_abo")
	private Boolean simulationDayNumberAbo;

	@Column(name = "provision_report")
	private Boolean provisionReport;

	// Returns false for every instance, whatever the id holds.
	public boolean isTransient() {
		return false;
	}

	public SimulatedCharge() {
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public String getRtCode() {
		return rtCode;
	}

	public void setRtCode(String rtCode) {
		this.rtCode = rtCode;
	}

	public Boolean getSimulated() {
		return simulated;
	}

	public void setSimulated(Boolean simulated) {
		this.simulated = simulated;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getSimulationAmount() {
		return simulationAmount;
	}

	public void setSimulationAmount(Boolean simulationAmount) {
		this.simulationAmount = simulationAmount;
	}

	public Boolean getSimulationQuantity() {
		return simulationQuantity;
	}

	public void setSimulationQuantity(Boolean simulationQuantity) {
		this.simulationQuantity = simulationQuantity;
	}

	public Boolean getSimulationDayNumberAbo() {
		return simulationDayNumberAbo;
	}

	public void setSimulationDayNumberAbo(Boolean simulationDayNumberAbo) {
		this.simulationDayNumberAbo = simulationDayNumberAbo;
	}

	public Boolean getProvisionReport() {
		return provisionReport;
	}

	public void setProvisionReport(Boolean provisionReport) {
		this.provisionReport = provisionReport;
	}

}
