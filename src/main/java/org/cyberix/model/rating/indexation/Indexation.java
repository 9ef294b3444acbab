/*
 * Maps a rating index row: a status kept as its enum name, short and long descriptions held as
 * language-keyed maps in jsonb columns, and the dated values that point back to it, loaded as a
 * list sorted by id.
 */
package org.cyberix.model.rating.indexation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.CustomFieldEntity;

/**
 * A price index (for example a published cost index), found by code, with its dated values.
 */
@Entity
@Table(name = "rating_indexation", uniqueConstraints = @UniqueConstraint(columnNames = { "code" }))
@CustomFieldEntity(cftCodePrefix = "Indexation")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "rating_indexation_seq"),
        @Parameter(name = SequenceStyleGenerator.INCREMENT_PARAM, value = "1") })
public class Indexation extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    // Stored by enum name; new indexations start as DRAFT.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @NotNull
    private IndexationStatusEnum status = IndexationStatusEnum.DRAFT;

    // Map from language key to text, converted to and from jsonb through the Hibernate type
    // registered as json.
    @Type(type = "json")
    @Column(name = "description_i18n", columnDefinition = "jsonb")
    private Map<String, String> descriptionI18n;

    // Same storage as descriptionI18n, for the longer text.
    @Type(type = "json")
    @Column(name = "long_description_i18n", columnDefinition = "jsonb")
    private Map<String, String> longDescriptionI18n;

    // Inverse side: IndexationValue.indexation owns the link.
    @OneToMany(mappedBy = "indexation")
    @OrderBy("id")
    private List<IndexationValue> indexationValues = new ArrayList<>();

    public IndexationStatusEnum getStatus() {
        return status;
    }

    // Accepts null, but the NotNull constraint and the non-null status column reject it when the
    // entity is validated or written.
    public void setStatus(IndexationStatusEnum status) {
        this.status = status;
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

    // Returns the live list, sorted by id only as loaded; values added in memory keep their
    // insertion order, and adding one here does not link it unless its indexation field is set.
    public List<IndexationValue> getIndexationValues() {
        return indexationValues;
    }

    // Swapping the list writes nothing by itself, since the link columns belong to the values.
    public void setIndexationValues(List<IndexationValue> indexationValues) {
        this.indexationValues = indexationValues;
    }
}
