// Stand-in for the billing platform's Country entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "adm_country")
public class Country extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "country_code", length = 10)
    private String countryCode;

    @Column(name = "description")
    private String description;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
