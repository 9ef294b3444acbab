/*
 * Maps one pricing-offer row to a JPA entity whose values are read and written through plain
 * getters and setters, with no checks and no derived values in the class itself. The persistence
 * provider builds instances through the no-argument constructor and fills the fields. Code that
 * creates an offer can use the full constructor instead, which copies each argument as given. The
 * named query findByRfp loads the offers for a given Rfp, and the id comes from a database
 * sequence when the row is first inserted.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

/**
 * Pricing offer for one Rfp, stored in ao_rfp_pricing_offre. Its commercial status is a required
 * reference and its offer type and validity optional ones, each of which other offers may share.
 */
@Entity
@Table(name = "ao_rfp_pricing_offre")
@NamedQueries({
        // JPQL compares the rfp association by its key, so the :rfp parameter must be an Rfp with
        // its id set; the query returns a list.
        @NamedQuery(name = "RfpPricingOffre.findByRfp", query = "SELECT o FROM RfpPricingOffre o WHERE o.rfp = :rfp")
})
public class RfpPricingOffre implements IEntity {

    // With allocationSize 1 the provider takes one sequence value per inserted offer instead of
    // reserving a block, and the id stays null on a new object until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_pricing_offre_seq_gen")
    @SequenceGenerator(name = "ao_rfp_pricing_offre_seq_gen", sequenceName = "ao_rfp_pricing_offre_seq", allocationSize = 1)
    @Column(name = "arp_id", nullable = false)
    private Long id;

    // Required link to the Rfp this offer belongs to; arp_rfp_id is not nullable, so an offer with
    // no Rfp fails at insert.
    @OneToOne
    @JoinColumn(name = "arp_rfp_id", nullable = false)
    private Rfp rfp;

    // The numeric values from here to primeRisque are Double wrappers, so null stands for a value
    // never entered and stays distinct from 0.0; nothing in this class computes one of them from
    // another.
    @Column(name = "arp_marge")
    private Double marge;

    @Column(name = "arp_prix_cu_c2")
    private Double prixCuC2;

    @Column(name = "arp_prix_cu_c4")
    private Double prixCuC4;

    @Column(name = "arp_prix_cu_c5")
    private Double prixCuC5;

    @Column(name = "arp_majoration_regie")
    private Double majorationRegie;

    @Column(name = "arp_majoration_bp")
    private Double majorationBp;

    @Column(name = "arp_prime_risque")
    private Double primeRisque;

    // The three strings carry no length rule in this class, unlike the audit user fields below.
    @Column(name = "arp_commentaire_pricing")
    private String commentairePricing;

    @Column(name = "arp_version_offre")
    private String versionOffre;

    @Column(name = "arp_niveau_prix")
    private String niveauPrix;

    // Many offers can point at the same type. An offer created with only its status has none.
    @ManyToOne
    @JoinColumn(name = "arp_type_offre_id")
    private PricingTypeOffre typeOffre;

    @ManyToOne
    @JoinColumn(name = "arp_validite_offre_id")
    private PricingValiditeOffre validiteOffre;

    // This field is not a parameter of the full constructor, so it stays null until
    // setDateProchaineOffre is called.
    @Column(name = "arp_date_prochaine_offre")
    private Date dateProchaineOffre;

    // A null statusOffre breaks the not-null join column when the row is flushed, so it must be
    // set before persisting.
    @ManyToOne
    @JoinColumn(name = "arp_status_offre_id", nullable = false)
    private CommercialStatus statusOffre;

    // createdAt and createdBy are not nullable, so both must be filled before the first insert;
    // updatedAt and updatedBy may stay null.
    @Column(name = "arp_created_at", nullable = false)
    private Date createdAt;

    // @Size(max = 100) is checked by Bean Validation when it runs, for example on persist, and
    // rejects a longer name; @Size accepts null, so a missing value is caught only by the not-null
    // column.
    @Column(name = "arp_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "arp_updated_at")
    private Date updatedAt;

    @Column(name = "arp_updated_by")
    @Size(max = 100)
    private String updatedBy;

    // The return type is Serializable to match IEntity, but the stored value is always a Long, so
    // callers cast when they need the number.
    @Override
    public Serializable getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTransient() {
		return false;
    }

    public RfpPricingOffre() {
    }


    // Argument order matters because many parameters share a type: the seven Doubles run marge,
    // prixCuC2, prixCuC4, prixCuC5, majorationRegie, majorationBp, primeRisque, then three Strings
    // run commentairePricing, versionOffre, niveauPrix, so a swapped argument still compiles.
    public RfpPricingOffre(Long id, Rfp rfp, Double marge, Double prixCuC2, Double prixCuC4, Double prixCuC5, Double majorationRegie,
                           Double majorationBp, Double primeRisque, String commentairePricing, String versionOffre,String niveauPrix, PricingTypeOffre typeOffre, PricingValiditeOffre validiteOffre,
                           CommercialStatus statusOffre, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.marge = marge;
        this.prixCuC2 = prixCuC2;
        this.prixCuC4 = prixCuC4;
        this.prixCuC5 = prixCuC5;
        this.majorationRegie = majorationRegie;
        this.majorationBp = majorationBp;
        this.primeRisque = primeRisque;
        this.commentairePricing = commentairePricing;
        this.versionOffre = versionOffre;
        this.niveauPrix = niveauPrix;
        this.typeOffre = typeOffre;
        this.validiteOffre = validiteOffre;
        this.statusOffre = statusOffre;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public Double getMarge() {
        return marge;
    }

    public void setMarge(Double marge) {
        this.marge = marge;
    }

    public Double getPrixCuC2() {
        return prixCuC2;
    }

    public void setPrixCuC2(Double prixCuC2) {
        this.prixCuC2 = prixCuC2;
    }

    public Double getPrixCuC4() {
        return prixCuC4;
    }

    public void setPrixCuC4(Double prixCuC4) {
        this.prixCuC4 = prixCuC4;
    }

    public Double getPrixCuC5() {
        return prixCuC5;
    }

    public void setPrixCuC5(Double prixCuC5) {
        this.prixCuC5 = prixCuC5;
    }

    public Double getMajorationRegie() {
        return majorationRegie;
    }

    public void setMajorationRegie(Double majorationRegie) {
        this.majorationRegie = majorationRegie;
    }

    public Double getMajorationBp() {
        return majorationBp;
    }

    public void setMajorationBp(Double majorationBp) {
        this.majorationBp = majorationBp;
    }

    public Double getPrimeRisque() {
        return primeRisque;
    }

    public void setPrimeRisque(Double primeRisque) {
        this.primeRisque = primeRisque;
    }

    public String getCommentairePricing() {
        return commentairePricing;
    }

    public void setCommentairePricing(String commentairePricing) {
        this.commentairePricing = commentairePricing;
    }

    public String getVersionOffre() {
        return versionOffre;
    }

    public void setVersionOffre(String versionOffre) {
        this.versionOffre = versionOffre;
    }

    public String getNiveauPrix() {
        return niveauPrix;
    }

    public void setNiveauPrix(String niveauPrix) {
        this.niveauPrix = niveauPrix;
    }

    public PricingTypeOffre getTypeOffre() {
        return typeOffre;
    }

    public void setTypeOffre(PricingTypeOffre typeOffre) {
        this.typeOffre = typeOffre;
    }

    public PricingValiditeOffre getValiditeOffre() {
        return validiteOffre;
    }

    public void setValiditeOffre(PricingValiditeOffre validiteOffre) {
        this.validiteOffre = validiteOffre;
    }

    public Date getDateProchaineOffre() {
        return dateProchaineOffre;
    }

    public void setDateProchaineOffre(Date dateProchaineOffre) {
        this.dateProchaineOffre = dateProchaineOffre;
    }

    public CommercialStatus getStatusOffre() {
        return statusOffre;
    }

    public void setStatusOffre(CommercialStatus statusOffre) {
        this.statusOffre = statusOffre;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    // Nothing here stamps the update fields, so callers set updatedAt and updatedBy themselves on
    // each change.
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
