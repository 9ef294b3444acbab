/*
 * JPA entity, cached and observable, that ties one home to a required customer and point of
 * delivery, plus an optional user account. Two JSON maps, stored as jsonb columns, hold
 * string-keyed integer values, and four nullable Boolean flags record electricity-data consents.
 * Ids come from the home_info_seq sequence, and the two named queries fetch homes by delivery
 * point, optionally narrowed by user account. Accessors read and write the fields directly.
 */
package org.cyberix.model;

import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;

@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix="HomeInfo")
@Table(name = "home_info")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = { @Parameter(name = "sequence_name", value = "home_info_seq") })
@NamedQueries({
	// Matches on the delivery point's id through :podId; nothing shown makes that id unique per
	// home, so callers should expect a list. The second query adds a user account filter, bound
	// under the name userAccountId.
	@NamedQuery(name = "HomeInfo.findByPod", query = "select h from HomeInfo h where h.pointOfDelivery.id = :podId"),
	@NamedQuery(name = "HomeInfo.findByPodAndUsAcct", query = "select h from HomeInfo h where h.pointOfDelivery.id = :podId and h.userAccount = :userAccountId")
})
public class HomeInfo extends BusinessCFEntity {
	
	// optional=false and @NotNull together keep the customer required: bean validation rejects a
	// null before insert or update. It is loaded lazily, so it is fetched on first access.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "customer_id")
    @NotNull
    private Customer customer;

    // Required like the customer; both named queries filter on this association's id.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "point_of_delivery_id")
    @NotNull
    private PointOfDelivery pointOfDelivery;

    // The user account living at the delivery point; the services look homes up by it.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private UserAccount userAccount;

    // Updated CAR (consumption per time class) reported for the home.
    @Type(type = "json")
    @Column(name = "car_updated", columnDefinition = "jsonb")
    private Map<String, Integer> carUpdated;

    // CAR (consumption per time class) of the home, and the consents to collect its electricity data.
    @Type(type = "json")
    @Column(name = "car", columnDefinition = "jsonb")
    private Map<String, Integer> car;

    // Boxed Boolean, so null (never set) stays distinct from false.
    @Column(name = "consent_hourly_elec")
    private Boolean consentHourlyElec;

    // Same null-versus-false rule as the hourly consent.
    @Column(name = "consent_daily_elec")
    private Boolean consentDailyElec;

    @Column(name = "consent_monthly_elec")
    private Boolean consentMonthlyElec;

    @Column(name = "consent_maxpower_elec")
    private Boolean consentMaxpowerElec;

	/**
	 * @return the customer
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * @return the pointOfDelivery
	 */
	public PointOfDelivery getPointOfDelivery() {
		return pointOfDelivery;
	}

	/**
	 * @param pointOfDelivery the pointOfDelivery to set
	 */
	public void setPointOfDelivery(PointOfDelivery pointOfDelivery) {
		this.pointOfDelivery = pointOfDelivery;
	}

	// May be null, since this join has neither optional=false nor @NotNull.
	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	// Returns the held map itself, not a copy, so edits by the caller change this entity's state.
	public Map<String, Integer> getCarUpdated() {
		return carUpdated;
	}

	// Stores the caller's map by reference, without copying.
	public void setCarUpdated(Map<String, Integer> carUpdated) {
		this.carUpdated = carUpdated;
	}

	public Map<String, Integer> getCar() {
		return car;
	}

	public void setCar(Map<String, Integer> car) {
		this.car = car;
	}

	public Boolean getConsentHourlyElec() {
		return consentHourlyElec;
	}

	public void setConsentHourlyElec(Boolean consentHourlyElec) {
		this.consentHourlyElec = consentHourlyElec;
	}

	public Boolean getConsentDailyElec() {
		return consentDailyElec;
	}

	public void setConsentDailyElec(Boolean consentDailyElec) {
		this.consentDailyElec = consentDailyElec;
	}

	public Boolean getConsentMonthlyElec() {
		return consentMonthlyElec;
	}

	public void setConsentMonthlyElec(Boolean consentMonthlyElec) {
		this.consentMonthlyElec = consentMonthlyElec;
	}

	public Boolean getConsentMaxpowerElec() {
		return consentMaxpowerElec;
	}

	public void setConsentMaxpowerElec(Boolean consentMaxpowerElec) {
		this.consentMaxpowerElec = consentMaxpowerElec;
	}
}
