// Stand-in for the billing platform's PaymentScheduleInstance entity (a payment schedule of a service instance): only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.billing.ServiceInstance;

@Entity
@Table(name = "payment_schedule_instance")
public class PaymentScheduleInstance extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "service_instance_id")
    private ServiceInstance serviceInstance;

    @Column(name = "payment_day_in_month")
    private Integer paymentDayInMonth;

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public Integer getPaymentDayInMonth() {
        return paymentDayInMonth;
    }

    public void setPaymentDayInMonth(Integer paymentDayInMonth) {
        this.paymentDayInMonth = paymentDayInMonth;
    }
}
