/*
 * Maps rows of ao_fixed_period_value in the same shape as FixedDateValue: a sequence-generated id
 * plus a sub-profile kept as text. The named query selects rows by that text. The id stays null
 * until the object is persisted, and isTransient relies on that.
 */
package org.cyberix.model.rfp.nominations;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_fixed_period_value: a fixed period value of a sub-profile.
 */
@Entity
@Table(name = "ao_fixed_period_value")
@NamedQueries({
        // Matches fpv_sub_profile by exact string equality. The field is plain text, not a
        // relation, so the query never joins.
        @NamedQuery(name = "FixedPeriodValue.findBySubProfile", query = "SELECT f FROM FixedPeriodValue f WHERE f.subProfile = :subProfile")
})
public class FixedPeriodValue implements IEntity {

    // With allocationSize 1, the provider fetches one value from ao_fixed_period_value_seq per
    // insert instead of caching a range.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_fixed_period_value_seq_gen")
    @SequenceGenerator(name = "ao_fixed_period_value_seq_gen", sequenceName = "ao_fixed_period_value_seq", allocationSize = 1)
    @Column(name = "fpv_id")
    private Long id;
    @Column(name = "fpv_sub_profile")
    private String subProfile;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubProfile() {
        return subProfile;
    }

    public void setSubProfile(String subProfile) {
        this.subProfile = subProfile;
    }

    // Tests only whether the id is null. A hand-set id therefore makes an unsaved object report as
    // stored.
    public boolean isTransient() {
        return this.id == null;
    }
}
