/*
 * JPA entity for the ereporting_setting table. Each row links a seller to a VAT regime, an output
 * path, an enabled flag and a file name. The unique constraint on seller_id allows at most one row
 * per seller, and ids are drawn one at a time from ereporting_setting_seq. The accessors read and
 * write the fields without checks.
 */
package org.cyberix.model.ereporting;

import java.io.Serial;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.type.NumericBooleanConverter;
import org.cyberix.model.AuditableEntity;
import org.cyberix.model.admin.Seller;

/**
 * Configuration de l'e-reporting pour un vendeur (Seller) avec son regime TVA et le chemin de sortie.
 */
@Entity
@Table(name = "ereporting_setting", uniqueConstraints = {@UniqueConstraint(columnNames = {"seller_id"})})
@GenericGenerator(name = "ID_GENERATOR", type = SequenceStyleGenerator.class,
        parameters = {
            @Parameter(name = "sequence_name", value = "ereporting_setting_seq"),
            @Parameter(name = "increment_size", value = "1")
        })
public class EreportingSetting extends AuditableEntity {

    @Serial
    private static final long serialVersionUID = 7345678901234567890L;

    // Loaded lazily, so the seller is fetched only on first access; reading it outside an open
    // persistence context can fail.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    // Also lazy; many settings may point at the same regime, and the join column accepts null.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "vat_regime_id")
    private EreportingVatRegime vatRegime;

    // The schema limits this column to 500 characters.
    @Column(name = "output_path", length = 500)
    private String outputPath;

    // Stored as a number: true becomes 1 and false becomes 0, while null stays null.
    @Convert(converter = NumericBooleanConverter.class)
    @Column(name = "enabled")
    private Boolean enabled;

    @Column(name = "file_name_el", length = 500)
    private String fileNameEL;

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

    // Returns the wrapper type, which is null when the column is empty, so check for null before
    // unboxing.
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
}
