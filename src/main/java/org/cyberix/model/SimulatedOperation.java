/*
 * Maps rows of ct_simulated_operation to a JPA entity of amounts, quantities, dates and many coded
 * strings, and declares the named queries that read it back. Each query joins operations to
 * SimulatedCharge rows whose chargeCode equals the operation's code and keeps only simulated
 * charges. It filters by subscription and by overlap with a date window, optionally narrowed by
 * charge code and creation date. Results come back as positional Object[] rows rather than
 * entities, so callers depend on the select-list order. The class computes nothing; each setter
 * stores its argument as given.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Cacheable
@NamedQueries({
        // Each row is an Object[] running from startDate at index 0 through endDate, quantity,
        // amountWithTax, amountWithoutTax, creationDate, simulationQuantity, simulationAmount and
        // simulationDayNumberAbo to unitAmountWithoutTax at index 9. The date tests keep
        // operations whose day span overlaps the window, both ends inclusive. For example, day 5
        // to day 20 matches a window of day 15 to day 31, since 5 <= 31 and 20 >= 15. An operation
        // whose code matches several charge rows returns once per match, and rows sharing a start
        // day have no set order.
        @NamedQuery(name = "SimulatedBilling.basic",query = "SELECT so.startDate, so.endDate, so.quantity, so.amountWithTax, so.amountWithoutTax, so.creationDate, sc.simulationQuantity, sc.simulationAmount, sc.simulationDayNumberAbo, so.unitAmountWithoutTax FROM SimulatedOperation so JOIN SimulatedCharge sc ON so.code = sc.chargeCode WHERE so.subscription = :subscription AND date(so.startDate) <= :maxToDate AND date(so.endDate) >= :minFromDate AND sc.simulated = true ORDER BY date(so.startDate) ASC",hints = {
                    @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") }),
        @NamedQuery(name = "SimulatedBilling.basicByCharge",query = "SELECT so.startDate, so.endDate, so.quantity, so.amountWithTax, so.amountWithoutTax, so.creationDate, sc.simulationQuantity, sc.simulationAmount, sc.simulationDayNumberAbo, so.unitAmountWithoutTax FROM SimulatedOperation so JOIN SimulatedCharge sc ON so.code = sc.chargeCode WHERE so.subscription = :subscription AND date(so.startDate) <= :maxToDate AND date(so.endDate) >= :minFromDate AND sc.simulated = true and sc.chargeCode=:chargeCode ORDER BY date(so.startDate) ASC",hints = {
                    @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") }),
        @NamedQuery(name = "SimulatedBilling.basicByChargeAndCreationDate",query = "SELECT so.startDate, so.endDate, so.quantity, so.amountWithTax, so.amountWithoutTax, so.creationDate, sc.simulationQuantity, sc.simulationAmount, sc.simulationDayNumberAbo, so.unitAmountWithoutTax FROM SimulatedOperation so JOIN SimulatedCharge sc ON so.code = sc.chargeCode WHERE so.subscription = :subscription AND date(so.startDate) <= :maxToDate AND date(so.endDate) >= :minFromDate AND sc.simulated = true and sc.chargeCode=:chargeCode and date(so.creationDate) <= :creationDate ORDER BY date(so.startDate) ASC",hints = {
                    @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") }),
         @NamedQuery(name = "SimulatedBilling.basicByChargesAndCreationDate",query = "SELECT so.startDate, so.endDate, so.quantity, so.amountWithTax, so.amountWithoutTax, so.creationDate, sc.simulationQuantity, sc.simulationAmount, sc.simulationDayNumberAbo, so.unitAmountWithoutTax , sc.chargeCode FROM SimulatedOperation so JOIN SimulatedCharge sc ON so.code = sc.chargeCode WHERE so.subscription = :subscription AND date(so.startDate) <= :maxToDate AND date(so.endDate) >= :minFromDate AND sc.simulated = true and sc.chargeCode in (:chargeCode) and date(so.creationDate) <= :creationDate ORDER BY date(so.startDate) ASC",hints = {
                @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") }),
        @NamedQuery(name = "SimulatedBilling.basicByCreationDate",query = "SELECT so.startDate, so.endDate, so.quantity, so.amountWithTax, so.amountWithoutTax, so.creationDate, sc.simulationQuantity, sc.simulationAmount, sc.simulationDayNumberAbo, so.unitAmountWithoutTax FROM SimulatedOperation so JOIN SimulatedCharge sc ON so.code = sc.chargeCode WHERE so.subscription = :subscription AND date(so.startDate) <= :maxToDate AND date(so.endDate) >= :minFromDate AND sc.simulated = true and date(so.creationDate) <= :creationDate ORDER BY date(so.startDate) ASC",hints = {
                @QueryHint(name = "org.hibernate.cacheable", value = "TRUE") })})
@Table(name = "ct_simulated_operation")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ct_simulated_charges_seq") })
public class SimulatedOperation implements IEntity {
	// As in SimulatedCharge, property access sends Hibernate through getId and setId for this
	// column only. The generator names ct_simulated_charges_seq, the same sequence SimulatedCharge
	// uses, so ids for both tables are drawn from one counter.
	@Id
	@GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
	@Column(name = "id")
	@Access(AccessType.PROPERTY)
	@JsonProperty
	private Long id;
	// Stored with its time of day, but the named queries compare only its date part with
	// :minFromDate.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "end_date")
	private Date endDate;
	// This value is the join key to SimulatedCharge.chargeCode in every named query. An operation
	// whose code has no charge row, or only non-simulated ones, never appears in their results.
	// @Size rejects an empty string at validation time but lets null pass, and the setter itself
	// checks nothing.
	@Column(name = "code", length = 255)
	@Size(max = 255, min = 1)
	@JsonProperty
	private String code;
	@Column(name = "ps")
	private BigDecimal ps;
	// The length values only shape generated DDL. The setters accept longer strings, which the
	// database may then reject on flush.
	@Column(name = "code_insee", length = 50)
	private String codeInsee;
	@Column(name = "description", length = 255)
	private String description;
	@Column(name = "prix_unitaire_annuel")
	private BigDecimal prixUnitaireAnnuel;
	@Column(name = "prix_composante_comptage")
	private BigDecimal prixComposanteComptage;
	// Matched by equality against :subscription in every named query, so a row with a null
	// subscription is never returned.
	@Column(name = "subscription", length = 50)
	private String subscription;
	@Column(name = "energy_type", length = 50)
	private String energyType;
	// amountWithTax, amountWithoutTax, amountTax and taxPercent are separate columns. Nothing here
	// derives one from another or checks them against each other.
	@Column(name = "amount_with_tax")
	private BigDecimal amountWithTax;
	@Column(name = "prix_composante_soutirage")
	private BigDecimal prixComposanteSoutirage;
	@Column(name = "id_cadran", length = 50)
	private String idCadran;
	@Column(name = "tax_percent")
	private BigDecimal taxPercent;
	@Column(name = "code_prix", length = 50)
	private String codePrix;
	@Column(name = "fta", length = 50)
	private String fta;
	@Column(name = "amount_tax")
	private BigDecimal amountTax;
	@Column(name = "index_debut")
	private Long indexDebut;
	@Column(name = "prix_unitaire_mensuel")
	private BigDecimal prixUnitaireMensuel;
	@Column(name = "id_prm", length = 100)
	private String idPrm;
	@Column(name = "type_operation", length = 50)
	private String typeOperation;
	@Column(name = "billing_account", length = 50)
	private String billingAccount;
	// Both the window test and the ORDER BY of the named queries use only the day of this
	// timestamp.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_date")
	private Date startDate;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_fin_operation")
	private Date dateFinOperation;
	@Column(name = "customer_account", length = 50)
	private String customerAccount;
	@Column(name = "version_offre", length = 50)
	private String versionOffre;
	@Column(name = "amount_without_tax")
	private BigDecimal amountWithoutTax;
	// Projected at index 2 of every named query row.
	@Column(name = "quantity")
	private BigDecimal quantity;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_debut_operation")
	private Date dateDebutOperation;
	@Column(name = "option_tarifaire_fournisseur", length = 50)
	private String optionTarifaireFournisseur;
	@Column(name = "origine_elec_verte", length = 50)
	private String origineElecVerte;
	@Column(name = "niveau_prix", length = 50)
	private String niveauPrix;
	@Column(name = "coefficient_cta")
	private BigDecimal coefficientCta;
	@Column(name = "nb_jours_sous_periode")
	private Long nbJoursSousPeriode;
	@Column(name = "techno_elec_verte", length = 50)
	private String technoElecVerte;
	@Column(name = "id_operation_de_traitement", length = 50)
	private String idOperationDeTraitement;
	@Column(name = "niveau_prix_elec_verte", length = 50)
	private String niveauPrixElecVerte;
	@Column(name = "niveau_elec_verte", length = 50)
	private String niveauElecVerte;
	@Column(name = "index_fin")
	private Long indexFin;
	@Column(name = "version_offre_elec_verte", length = 50)
	private String versionOffreElecVerte;
	@Column(name = "prix_composante_gestion")
	private BigDecimal prixComposanteGestion;
	// Stored as a bare Long column, not a JPA association, so loading an operation loads nothing
	// through it.
	@Column(name = "wallet_operation_id")
	private Long walletOperationId;
	// Nothing in this class sets it. The creation-date queries compare its day with :creationDate
	// inclusively, so an operation created late on the bound day still passes, while a null
	// creation date is excluded.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creation_date")
	private Date creationDate;
	@Column(name = "unit_amount_tax")
	private BigDecimal unitAmountTax;
	// Last column, at index 9, of each select list, except in basicByChargesAndCreationDate, where
	// chargeCode follows at index 10.
	@Column(name = "unit_amount_without_tax")
	private BigDecimal unitAmountWithoutTax;
	@Column(name = "unit_amount_with_tax")
	private BigDecimal unitAmountWithTax;

	// JPA needs this no-argument constructor to build instances when loading rows; every field
	// starts null.
	public SimulatedOperation() {
	}

	@Override
	public Long getId() {
		return id;
	}

	// Because of property access, Hibernate calls this with the generated id on persist, so any
	// logic added here runs during persistence too.
	public void setId(Long id) {
		this.id = id;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BigDecimal getPs() {
		return ps;
	}

	public void setPs(BigDecimal ps) {
		this.ps = ps;
	}

	public String getCodeInsee() {
		return codeInsee;
	}

	public void setCodeInsee(String codeInsee) {
		this.codeInsee = codeInsee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getPrixUnitaireAnnuel() {
		return prixUnitaireAnnuel;
	}

	public void setPrixUnitaireAnnuel(BigDecimal prixUnitaireAnnuel) {
		this.prixUnitaireAnnuel = prixUnitaireAnnuel;
	}

	public BigDecimal getPrixComposanteComptage() {
		return prixComposanteComptage;
	}

	public void setPrixComposanteComptage(BigDecimal prixComposanteComptage) {
		this.prixComposanteComptage = prixComposanteComptage;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getEnergyType() {
		return energyType;
	}

	public void setEnergyType(String energyType) {
		this.energyType = energyType;
	}

	public BigDecimal getAmountWithTax() {
		return amountWithTax;
	}

	public void setAmountWithTax(BigDecimal amountWithTax) {
		this.amountWithTax = amountWithTax;
	}

	public BigDecimal getPrixComposanteSoutirage() {
		return prixComposanteSoutirage;
	}

	public void setPrixComposanteSoutirage(BigDecimal prixComposanteSoutirage) {
		this.prixComposanteSoutirage = prixComposanteSoutirage;
	}

	public String getIdCadran() {
		return idCadran;
	}

	public void setIdCadran(String idCadran) {
		this.idCadran = idCadran;
	}

	public BigDecimal getTaxPercent() {
		return taxPercent;
	}

	public void setTaxPercent(BigDecimal taxPercent) {
		this.taxPercent = taxPercent;
	}

	public String getCodePrix() {
		return codePrix;
	}

	public void setCodePrix(String codePrix) {
		this.codePrix = codePrix;
	}

	public String getFta() {
		return fta;
	}

	public void setFta(String fta) {
		this.fta = fta;
	}

	public BigDecimal getAmountTax() {
		return amountTax;
	}

	public void setAmountTax(BigDecimal amountTax) {
		this.amountTax = amountTax;
	}

	public Long getIndexDebut() {
		return indexDebut;
	}

	public void setIndexDebut(Long indexDebut) {
		this.indexDebut = indexDebut;
	}

	public BigDecimal getPrixUnitaireMensuel() {
		return prixUnitaireMensuel;
	}

	public void setPrixUnitaireMensuel(BigDecimal prixUnitaireMensuel) {
		this.prixUnitaireMensuel = prixUnitaireMensuel;
	}

	public String getIdPrm() {
		return idPrm;
	}

	public void setIdPrm(String idPrm) {
		this.idPrm = idPrm;
	}

	public String getTypeOperation() {
		return typeOperation;
	}

	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	public String getBillingAccount() {
		return billingAccount;
	}

	public void setBillingAccount(String billingAccount) {
		this.billingAccount = billingAccount;
	}

	// Returns the stored Date object itself, so a caller that mutates it changes this entity's
	// state.
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getDateFinOperation() {
		return dateFinOperation;
	}

	public void setDateFinOperation(Date dateFinOperation) {
		this.dateFinOperation = dateFinOperation;
	}

	public String getCustomerAccount() {
		return customerAccount;
	}

	public void setCustomerAccount(String customerAccount) {
		this.customerAccount = customerAccount;
	}

	public String getVersionOffre() {
		return versionOffre;
	}

	public void setVersionOffre(String versionOffre) {
		this.versionOffre = versionOffre;
	}

	public BigDecimal getAmountWithoutTax() {
		return amountWithoutTax;
	}

	public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
		this.amountWithoutTax = amountWithoutTax;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public Date getDateDebutOperation() {
		return dateDebutOperation;
	}

	public void setDateDebutOperation(Date dateDebutOperation) {
		this.dateDebutOperation = dateDebutOperation;
	}

	public String getOptionTarifaireFournisseur() {
		return optionTarifaireFournisseur;
	}

	public void setOptionTarifaireFournisseur(String optionTarifaireFournisseur) {
		this.optionTarifaireFournisseur = optionTarifaireFournisseur;
	}

	public String getOrigineElecVerte() {
		return origineElecVerte;
	}

	public void setOrigineElecVerte(String origineElecVerte) {
		this.origineElecVerte = origineElecVerte;
	}

	public String getNiveauPrix() {
		return niveauPrix;
	}

	public void setNiveauPrix(String niveauPrix) {
		this.niveauPrix = niveauPrix;
	}

	public BigDecimal getCoefficientCta() {
		return coefficientCta;
	}

	public void setCoefficientCta(BigDecimal coefficientCta) {
		this.coefficientCta = coefficientCta;
	}

	public Long getNbJoursSousPeriode() {
		return nbJoursSousPeriode;
	}

	public void setNbJoursSousPeriode(Long nbJoursSousPeriode) {
		this.nbJoursSousPeriode = nbJoursSousPeriode;
	}

	public String getTechnoElecVerte() {
		return technoElecVerte;
	}

	public void setTechnoElecVerte(String technoElecVerte) {
		this.technoElecVerte = technoElecVerte;
	}

	public String getIdOperationDeTraitement() {
		return idOperationDeTraitement;
	}

	public void setIdOperationDeTraitement(String idOperationDeTraitement) {
		this.idOperationDeTraitement = idOperationDeTraitement;
	}

	public String getNiveauPrixElecVerte() {
		return niveauPrixElecVerte;
	}

	public void setNiveauPrixElecVerte(String niveauPrixElecVerte) {
		this.niveauPrixElecVerte = niveauPrixElecVerte;
	}

	public String getNiveauElecVerte() {
		return niveauElecVerte;
	}

	public void setNiveauElecVerte(String niveauElecVerte) {
		this.niveauElecVerte = niveauElecVerte;
	}

	public Long getIndexFin() {
		return indexFin;
	}

	public void setIndexFin(Long indexFin) {
		this.indexFin = indexFin;
	}

	public String getVersionOffreElecVerte() {
		return versionOffreElecVerte;
	}

	public void setVersionOffreElecVerte(String versionOffreElecVerte) {
		this.versionOffreElecVerte = versionOffreElecVerte;
	}

	public BigDecimal getPrixComposanteGestion() {
		return prixComposanteGestion;
	}

	public void setPrixComposanteGestion(BigDecimal prixComposanteGestion) {
		this.prixComposanteGestion = prixComposanteGestion;
	}

	public Long getWalletOperationId() {
		return walletOperationId;
	}

	public void setWalletOperationId(Long walletOperationId) {
		this.walletOperationId = walletOperationId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public BigDecimal getUnitAmountTax() {
		return unitAmountTax;
	}

	public void setUnitAmountTax(BigDecimal unitAmountTax) {
		this.unitAmountTax = unitAmountTax;
	}

	public BigDecimal getUnitAmountWithoutTax() {
		return unitAmountWithoutTax;
	}

	public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) {
		this.unitAmountWithoutTax = unitAmountWithoutTax;
	}

	public BigDecimal getUnitAmountWithTax() {
		return unitAmountWithTax;
	}

	public void setUnitAmountWithTax(BigDecimal unitAmountWithTax) {
		this.unitAmountWithTax = unitAmountWithTax;
	}

	// Returns false for every instance, including one not yet persisted whose id is still null.
	public boolean isTransient() {
		return false;
	}

}
