// Stand-in for the billing platform's BillingCycle entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;
import org.cyberix.model.catalog.Calendar;

@Entity
@Table(name = "billing_cycle")
public class BillingCycle extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calendar")
    private Calendar calendar;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

}
