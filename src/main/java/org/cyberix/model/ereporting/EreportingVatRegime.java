/*
 * Maps a VAT reporting regime, found by its unique code, to ereporting_vat_regime, with ids from
 * its own sequence. The entity is second-level cacheable. The getByCode named query loads the
 * cadence calendar in the same select and marks its results cacheable, so repeated lookups by code
 * can be served from cache. Descriptions per language are kept in one JSON map.
 */
package org.cyberix.model.ereporting;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.AuditableEntity;
import org.cyberix.model.CustomFieldEntity;
import org.cyberix.model.ExportIdentifier;
import org.cyberix.model.catalog.CalendarYearly;

/**
 * VAT reporting regime for e-reporting: its {@link CalendarYearly} cadence calendar and the schema version
 * the regime is pinned to.
 */
@Entity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "EreportingVatRegime")
@ExportIdentifier("code")
@Table(name = "ereporting_vat_regime", uniqueConstraints = @UniqueConstraint(columnNames = { "code" }))
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ereporting_vat_regime_seq"),
        @Parameter(name = "increment_size", value = "1") })
@NamedQuery(name = "EreportingVatRegime.getByCode", query = "select e from EreportingVatRegime e left join fetch e.cadenceCalendar where e.code=:code", hints = {
        @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
})
public class EreportingVatRegime extends AuditableEntity {

    private static final long serialVersionUID = 8234567890123456789L;

    // Required, at most 50 characters, and unique across all regimes; it is also the identifier
    // used when the entity is exported.
    @Column(name = "code", length = 50, nullable = false)
    private String code;

    // Stored as a single jsonb value through the json type. Keys are whatever strings callers put
    // in, and nothing here checks them.
    @Type(type = "json")
    @Column(name = "description_i18n", columnDefinition = "jsonb")
    private Map<String, String> descriptionI18n;

    // Lazy, but the left join fetch in getByCode loads it eagerly and still returns regimes that
    // have no calendar.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cadence_calendar_id")
    private CalendarYearly cadenceCalendar;

    /**
     * Schema version the regime is pinned to.
     */
    @Column(name = "pinned_schema_version", length = 50)
    private String pinnedSchemaVersion;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    public void setDescriptionI18n(Map<String, String> descriptionI18n) {
        this.descriptionI18n = descriptionI18n;
    }

    // Unlike getDescriptionI18n, this method never returns null. A null map is replaced by a new
    // empty HashMap that is stored in the field, so entries a caller puts into the returned map
    // stay on the entity and later calls return that same map.
    public Map<String, String> getDescriptionI18nNullSafe() {
        if (descriptionI18n == null) {
            descriptionI18n = new HashMap<>();
        }
        return descriptionI18n;
    }

    public CalendarYearly getCadenceCalendar() {
        return cadenceCalendar;
    }

    public void setCadenceCalendar(CalendarYearly cadenceCalendar) {
        this.cadenceCalendar = cadenceCalendar;
    }

    public String getPinnedSchemaVersion() {
        return pinnedSchemaVersion;
    }

    public void setPinnedSchemaVersion(String pinnedSchemaVersion) {
        this.pinnedSchemaVersion = pinnedSchemaVersion;
    }
}
