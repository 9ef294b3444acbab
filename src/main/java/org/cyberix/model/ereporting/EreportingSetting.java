/*
 * Maps a seller's e-reporting settings to ereporting_setting: the VAT regime, the output path, an
 * on/off flag, the fileNameEL string and the script used for generation. The unique constraint on
 * seller_id allows at most one row per seller, even though the link is mapped as many-to-one, so
 * inserting a second setting for the same seller fails.
 */
package org.cyberix.model.ereporting;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.annotations.Type;
import org.cyberix.model.AuditableEntity;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.scripts.ScriptInstance;

/**
 * Per-seller e-reporting generation settings and output path.
 */
@Entity
@Table(name = "ereporting_setting", uniqueConstraints = @UniqueConstraint(columnNames = "seller_id"))
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ereporting_setting_seq"),
        @Parameter(name = "increment_size", value = "1") })
public class EreportingSetting extends AuditableEntity {

    private static final long serialVersionUID = 7345678901234567890L;

    // Lazy like the other two links, so each one loads only when accessed inside an open session.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "vat_regime_id")
    private EreportingVatRegime vatRegime;

    // Holds up to 500 characters, the same limit as EreportingPeriod.generatedFilePath.
    @Column(name = "output_path", length = 500)
    private String outputPath;

    // Stored as 1 or 0 through numeric_boolean. As a Boolean it can also be null, and unboxing a
    // null value to boolean throws a NullPointerException, so check for null first.
    @Type(type = "numeric_boolean")
    @Column(name = "enabled")
    private Boolean enabled;

    // Free string of at most 500 characters; nothing in this class reads or checks it.
    @Column(name = "file_name_el", length = 500)
    private String fileNameEL;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "generation_script_id")
    private ScriptInstance generationScript;

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public EreportingVatRegime getVatRegime() {
        return vatRegime;
    }

    public void setVatRegime(EreportingVatRegime vatRegime) {
        this.vatRegime = vatRegime;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getFileNameEL() {
        return fileNameEL;
    }

    public void setFileNameEL(String fileNameEL) {
        this.fileNameEL = fileNameEL;
    }

    public ScriptInstance getGenerationScript() {
        return generationScript;
    }

    public void setGenerationScript(ScriptInstance generationScript) {
        this.generationScript = generationScript;
    }
}
