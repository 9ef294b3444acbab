/*
 * Persists one weighted link between a formula and an indexation in table
 * rating_indexation_formula_cmp, with ids drawn from its own sequence in steps of one. Both links
 * are mandatory in the schema and in bean validation, and the factor is bounded to zero through
 * one inclusive. Equality uses the entity's own id when both sides have one and otherwise falls
 * back to the pair of linked ids, so unsaved components can still be compared by what they join.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import java.math.BigDecimal;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "rating_indexation_formula_cmp")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_indexation_formula_cmp_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
public class IndexationFormulaComponent extends BaseEntity {

    private static final long serialVersionUID = 1234567890123456789L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "formula_id", nullable = false)
    @NotNull
    private IndexationFormula formula;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "indexation_id", nullable = false)
    @NotNull
    private Indexation indexation;

    // Precision 23 with scale 12 leaves eleven integer digits in the column, but validation
    // narrows accepted values to 0.0 through 1.0 inclusive, so 1.0 passes and 1.000000000001 is
    // rejected.
    @Column(name = "factor", nullable = false, precision = 23, scale = 12)
    @NotNull
    @DecimalMin(value = "0.0", inclusive = true)
    @DecimalMax(value = "1.0", inclusive = true)
    private BigDecimal factor;

    public IndexationFormula getFormula() {
        return formula;
    }

    public void setFormula(IndexationFormula formula) {
        this.formula = formula;
    }

    public Indexation getIndexation() {
        return indexation;
    }

    public void setIndexation(Indexation indexation) {
        this.indexation = indexation;
    }

    public BigDecimal getFactor() {
        return factor;
    }

    public void setFactor(BigDecimal factor) {
        this.factor = factor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IndexationFormulaComponent other = (IndexationFormulaComponent) obj;
        // When both sides are persisted, only the ids decide, so two saved rows joining the same
        // formula and indexation under different ids are unequal.
        if (getId() != null && other.getId() != null) {
            return getId().equals(other.getId());
        }
        // From here the linked ids decide. If any of the four linked ids is missing, the result is
        // false, so two distinct new objects with unsaved links never compare equal.
        if (formula == null || formula.getId() == null || indexation == null || indexation.getId() == null) {
            return false;
        }
        if (other.formula == null || other.formula.getId() == null || other.indexation == null || other.indexation.getId() == null) {
            return false;
        }
        return formula.getId().equals(other.formula.getId()) && indexation.getId().equals(other.indexation.getId());
    }

    @Override
    public int hashCode() {
        // A saved component hashes by its id alone. Otherwise the hash starts at 31, and each
        // linked id that is present is folded in as 17 times the running value plus that id's
        // hash. For linked id hashes 5 and 7 this gives 17*31+5 = 532, then 17*532+7 = 9051. With
        // neither linked id present the hash stays 31.
        if (getId() != null) {
            return getId().hashCode();
        }
        int result = 31;
        if (formula != null && formula.getId() != null) {
            result = 17 * result + formula.getId().hashCode();
        }
        if (indexation != null && indexation.getId() != null) {
            result = 17 * result + indexation.getId().hashCode();
        }
        return result;
    }
}
