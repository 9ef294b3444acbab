package org.cyberix.model;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.crm.Customer;

/**
 * Persisted to the home_info table, with ids taken from the home_info_seq sequence.
 */
@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix="HomeInfo")
@Table(name = "home_info")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = { @Parameter(name = "sequence_name", value = "home_info_seq") })
public class HomeInfo extends BusinessCFEntity {
	
	// Required: optional=false and @NotNull both reject a missing customer. Loaded lazily, so the
	// getter may return an uninitialised proxy.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "customer_id")
    @NotNull
    private Customer customer;

    // Required like customer; the delivery point must be set before persisting. Lazily fetched as
    // well.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "point_of_delivery_id")
    @NotNull
    private PointOfDelivery pointOfDelivery;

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
    
    
}
