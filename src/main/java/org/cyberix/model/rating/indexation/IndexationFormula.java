/*
 * Maps an indexation formula: a status stored by enum name, a fixed invariant amount, rounding
 * settings, language-keyed descriptions in jsonb, and a set of components whose life follows the
 * formula. Components are kept in a HashSet, so which ones count as duplicates depends on the
 * component's equals and hashCode.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.CustomFieldEntity;

/**
 * Indexation formula found by code: an invariant part plus weighted indexation components, rounded
 * with the given mode and precision (0 to 12 decimals).
 */
@Entity
@Table(name = "rating_indexation_formula", uniqueConstraints = @UniqueConstraint(columnNames = { "code" }))
@CustomFieldEntity(cftCodePrefix = "IndexationFormula")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_indexation_formula_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
public class IndexationFormula extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    // Stored by enum name; new formulas start as DRAFT.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @NotNull
    private IndexationFormulaStatusEnum status = IndexationFormulaStatusEnum.DRAFT;

    // Precision 23 with scale 12 leaves 11 digits before the decimal point and 12 after it.
    @Column(name = "invariant", precision = 23, scale = 12)
    private BigDecimal invariant;

    // Stored by constant name, such as HALF_UP; the longest java.math.RoundingMode name,
    // UNNECESSARY, has 11 characters and fits the 20 allowed.
    @Enumerated(EnumType.STRING)
    @Column(name = "rounding_mode", length = 20)
    private RoundingMode roundingMode;

    // Number of decimals to round to with roundingMode; for example HALF_UP at 2 takes 1.005 to
    // 1.01.
    @Column(name = "rounding_precision")
    private Integer roundingPrecision;

    // Language key to text, read and written as jsonb through the Hibernate type named json.
    @Type(type = "json")
    @Column(name = "description_i18n", columnDefinition = "jsonb")
    private Map<String, String> descriptionI18n;

    @Type(type = "json")
    @Column(name = "long_description_i18n", columnDefinition = "jsonb")
    private Map<String, String> longDescriptionI18n;

    // Owned components: saved and deleted with the formula, and removing one from the set deletes
    // its row.
    @OneToMany(mappedBy = "formula", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<IndexationFormulaComponent> components = new HashSet<>();

    public IndexationFormulaStatusEnum getStatus() {
        return status;
    }

    public void setStatus(IndexationFormulaStatusEnum status) {
        this.status = status;
    }

    public BigDecimal getInvariant() {
        return invariant;
    }

    public void setInvariant(BigDecimal invariant) {
        this.invariant = invariant;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public Integer getRoundingPrecision() {
        return roundingPrecision;
    }

    public void setRoundingPrecision(Integer roundingPrecision) {
        this.roundingPrecision = roundingPrecision;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    public void setDescriptionI18n(Map<String, String> descriptionI18n) {
        this.descriptionI18n = descriptionI18n;
    }

    public Map<String, String> getLongDescriptionI18n() {
        return longDescriptionI18n;
    }

    public void setLongDescriptionI18n(Map<String, String> longDescriptionI18n) {
        this.longDescriptionI18n = longDescriptionI18n;
    }

    // Returns the managed set itself; change its contents rather than replacing it, since
    // Hibernate tracks that collection for orphan removal, and set each new component's formula
    // field, because that field writes the link.
    public Set<IndexationFormulaComponent> getComponents() {
        return components;
    }

    // On a loaded formula, handing in a different set object can make Hibernate fail at flush with
    // a collection that is no longer referenced; clearing and refilling the existing set avoids
    // this.
    public void setComponents(Set<IndexationFormulaComponent> components) {
        this.components = components;
    }
}
