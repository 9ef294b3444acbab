// Stand-in for the billing platform's CalendarYearly entity (a calendar of fixed days in the year): only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("YEARLY")
public class CalendarYearly extends Calendar {

    private static final long serialVersionUID = 1L;
}
