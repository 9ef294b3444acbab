// Stand-in for the billing platform's DayInYear entity (a month and day of a yearly calendar): only the members this project uses.
package org.cyberix.model.catalog;

import javax.persistence.*;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "cat_day_in_year")
public class DayInYear extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Upper-case English month name, e.g. JANUARY. */
    @Column(name = "month")
    private String month;

    @Column(name = "day")
    private Integer day;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }
}
