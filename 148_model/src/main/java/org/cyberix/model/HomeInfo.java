/*
 * Persists a cacheable link between one customer account and one point of delivery, and both are
 * required and loaded lazily. Rows take their ids from the home_info_seq sequence. The named query
 * finds the links that point at a given delivery point.
 */
package org.cyberix.model;

import javax.persistence.Cacheable;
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
import org.cyberix.model.payments.CustomerAccount;

@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "HomeInfo")
@Table(name = "home_info")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
		@Parameter(name = "sequence_name", value = "home_info_seq") })
@NamedQueries({
    // Binds :pointOfDelivery to an entity, not an id. Many rows can share one delivery point, so
    // the result can hold several links or none.
    @NamedQuery(name = "HomeInfo.findByPointOfDelivery",
            query = "SELECT h FROM HomeInfo h" +
                    " WHERE h.pointOfDelivery = :pointOfDelivery")
})
public class HomeInfo extends BusinessCFEntity {

	private static final long serialVersionUID = 1L;

	// optional = false and @NotNull together make a link with no account fail validation before it
	// is written, and the same holds for the delivery point below.
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "customer_account_id")
	@NotNull
	private CustomerAccount customerAccount;

	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "point_of_delivery_id")
	@NotNull
	private PointOfDelivery pointOfDelivery;

	public CustomerAccount getCustomerAccount() {
		return customerAccount;
	}

	public void setCustomerAccount(CustomerAccount customerAccount) {
		this.customerAccount = customerAccount;
	}

	public PointOfDelivery getPointOfDelivery() {
		return pointOfDelivery;
	}

	public void setPointOfDelivery(PointOfDelivery pointOfDelivery) {
		this.pointOfDelivery = pointOfDelivery;
	}
	
}
