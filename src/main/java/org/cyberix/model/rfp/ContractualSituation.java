/*
 * Holds one contractual situation row: tariff formula, calendar, subscribed power, segment and
 * category, up to eight temporal-class codes, seven address lines, end-customer identification and
 * audit fields. It sits between a parent reached through cos_ecd_id and a list of
 * TurpeContractualSituation children that share its lifecycle through cascade and orphan removal.
 * Apart from setTemporalClass, which routes a code to one of eight slots by index, every method is
 * a plain accessor. Keeping both sides of the child relation consistent is therefore left to the
 * caller.
 */
package org.cyberix.model.rfp;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_contractual_situation. Each row belongs to exactly one
 * IxnebexContractualData and owns its TurpeContractualSituation rows.
 */
@Entity
@Table(name = "ao_contractual_situation")
public class ContractualSituation implements IEntity {

    /**
     * Sequence ao_contractual_situation_seq with allocationSize 1 supplies the id on first
     * persist. Until then getId returns null and isTransient returns true.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_contractual_situation_seq_gen")
    @SequenceGenerator(name = "ao_contractual_situation_seq_gen", sequenceName = "ao_contractual_situation_seq", allocationSize = 1)
    @Column(name = "cos_id")
    private Long id;

    /**
     * Owning side of the parent link. Its join column is not-null, so a situation must get its
     * parent through setIxnebexContractualData before it is flushed.
     */
    @ManyToOne
    @JoinColumn(name = "cos_ecd_id", nullable = false)
    private IxnebexContractualData ixnebexContractualData;

    @Column(name = "cos_contractual_status", length = 12)
    private String contractualStatus;

    /**
     * The not-null columns here have no defaults in this class: formula, calendar, power unit and
     * value, and further down segment and category. Each must be set before insert. Lengths are
     * upper bounds from the column definition; for example, a 13-character tariff formula does not
     * fit in 12.
     */
    @Column(name = "cos_transmission_tariff_formula", nullable = false, length = 12)
    private String transmissionTariffFormula;

    @Column(name = "cos_calendar", nullable = false, length = 10)
    private String calendar;

    @Column(name = "cos_subscribed_power_unit", nullable = false, length = 8)
    private String subscribedPowerUnit;

    /**
     * A boxed Double, so an unset value stays null and fails the not-null constraint instead of
     * being stored as 0.
     */
    @Column(name = "cos_subscribed_power_value", nullable = false)
    private Double subscribedPowerValue;

    @Column(name = "cos_usage_context", length = 6)
    private String usageContext;

    /**
     * A boxed Integer in a nullable column, so null means no plan value, which is distinct from
     * zero.
     */
    @Column(name = "cos_plan_value")
    private Integer planValue;

    /**
     * Inverse side: mappedBy names TurpeContractualSituation.contractualSituation, which owns the
     * foreign key. Adding an item to this list alone writes nothing; each child also needs its
     * contractualSituation set. CascadeType.ALL carries persist, merge and remove down to the
     * children, and orphanRemoval deletes a child row once it leaves the list. The list is null
     * until it is loaded or set. On a managed entity, the provider may refuse a replacement list
     * passed through the setter, so changing the existing list is the usual path.
     */
    @OneToMany(mappedBy = "contractualSituation", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TurpeContractualSituation> turpeContractualSituations;

    @Column(name = "cos_segment", nullable = false, length = 5)
    private String segment;

    @Column(name = "cos_category", nullable = false, length = 5)
    private String category;

    /**
     * Eight fixed slots for temporal-class codes, each up to 120 characters. setTemporalClass
     * addresses them by a 1-based index.
     */
    @Column (name = "cos_temporal_class_1", length = 120)
    private String temporalClass1;
    
    @Column (name = "cos_temporal_class_2", length = 120)
    private String temporalClass2;
    
    @Column (name = "cos_temporal_class_3", length = 120)
    private String temporalClass3;
    
    @Column (name = "cos_temporal_class_4", length = 120)
    private String temporalClass4;
    
    @Column (name = "cos_temporal_class_5", length = 120)
    private String temporalClass5;
    
    @Column (name = "cos_temporal_class_6", length = 120)
    private String temporalClass6;
    
    @Column (name = "cos_temporal_class_7", length = 120)
    private String temporalClass7;
    
    @Column (name = "cos_temporal_class_8", length = 120)
    private String temporalClass8;
    
    /**
     * Seven address lines of up to 180 characters each, stored as separate columns.
     */
    @Column (name = "cos_adresse_line_1", length = 180)
    private String adresseLine1;
    
    @Column (name = "cos_adresse_line_2", length = 180)
    private String adresseLine2;
    
    @Column (name = "cos_adresse_line_3", length = 180)
    private String adresseLine3;
    
    @Column (name = "cos_adresse_line_4", length = 180)
    private String adresseLine4;
    
    @Column (name = "cos_adresse_line_5", length = 180)
    private String adresseLine5;
    
    @Column (name = "cos_adresse_line_6", length = 180)
    private String adresseLine6;
    
    @Column (name = "cos_adresse_line_7", length = 180)
    private String adresseLine7;

    @Column (name = "cos_ixnebex_email", length = 180)
    private String ixnebexEmail;

    /**
     * The end-customer and activity fields are all optional strings. The siret and siren numbers
     * are kept as text of up to 30 characters, so no numeric conversion happens and leading zeros
     * are preserved.
     */
    @Column(name = "cos_end_customer_company_name", length = 140)
	private String endCustomerCompanyName;

    @Column(name = "cos_end_customer_trade_name", length = 140)
	private String endCustomerTradeName;

    @Column(name = "cos_naf_code_ixnebex", length = 50)
	private String nafCodeIxnebex;

    @Column(name = "cos_activity_sector_ixnebex", length = 100)
	private String activitySectorIxnebex;

    @Column(name = "cos_siret_number_ixnebex", length = 30)
	private String siretNumberIxnebex;

    @Column(name = "cos_siren_number_ixnebex", length = 30)
	private String sirenNumberIxnebex;

    /**
     * Initialised when the Java object is constructed, so the not-null column is satisfied even if
     * no caller sets it. An object built long before it is persisted keeps that earlier time.
     * TemporalType.TIMESTAMP stores the time of day as well as the date.
     */
    @Column (name = "cos_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * Unlike createdAt, createdBy has no default, so it must be set before insert.
     */
    @Column (name = "cos_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * The update audit fields are nullable and stay null until a caller fills them; nothing in
     * this class updates them when other fields change.
     */
    @Column (name = "cos_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "cos_updated_by", length = 100)
    private String updatedBy;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<TurpeContractualSituation> getTurpeContractualSituations() {
		return turpeContractualSituations;
	}

	public void setTurpeContractualSituations(List<TurpeContractualSituation> turpeContractualSituations) {
		this.turpeContractualSituations = turpeContractualSituations;
	}


	public String getContractualStatus() {
		return contractualStatus;
	}

	public void setContractualStatus(String contractualStatus) {
		this.contractualStatus = contractualStatus;
	}

	public String getTransmissionTariffFormula() {
		return transmissionTariffFormula;
	}

	public void setTransmissionTariffFormula(String transmissionTariffFormula) {
		this.transmissionTariffFormula = transmissionTariffFormula;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getSubscribedPowerUnit() {
		return subscribedPowerUnit;
	}

	public void setSubscribedPowerUnit(String subscribedPowerUnit) {
		this.subscribedPowerUnit = subscribedPowerUnit;
	}

	public Double getSubscribedPowerValue() {
		return subscribedPowerValue;
	}

	public void setSubscribedPowerValue(Double subscribedPowerValue) {
		this.subscribedPowerValue = subscribedPowerValue;
	}

	public String getUsageContext() {
		return usageContext;
	}

	public void setUsageContext(String usageContext) {
		this.usageContext = usageContext;
	}

	public Integer getPlanValue() {
		return planValue;
	}

	public void setPlanValue(Integer planValue) {
		this.planValue = planValue;
	}

	public IxnebexContractualData getIxnebexContractualData() {
		return ixnebexContractualData;
	}

	public void setIxnebexContractualData(IxnebexContractualData ixnebexContractualData) {
		this.ixnebexContractualData = ixnebexContractualData;
	}

	public String getTemporalClass1() {
		return temporalClass1;
	}

	public void setTemporalClass1(String temporalClass1) {
		this.temporalClass1 = temporalClass1;
	}

	/**
	 * Writes code into the slot matching index, from 1 for temporalClass1 to 8 for temporalClass8.
	 * Any other index, such as 0 or 9, matches no case, and the call does nothing and throws
	 * nothing. A caller looping from 0 must therefore pass i + 1. Otherwise the first code is
	 * dropped and each later code lands one slot lower than intended.
	 */
	public void setTemporalClass (String code, int index) {
		switch (index) {
			case 1 : this.temporalClass1=code; break;
			case 2 : this.temporalClass2=code; break;
			case 3 : this.temporalClass3=code; break;
			case 4 : this.temporalClass4=code; break;
			case 5 : this.temporalClass5=code; break;
			case 6 : this.temporalClass6=code; break;
			case 7 : this.temporalClass7=code; break;
			case 8 : this.temporalClass8=code; break;
		} ;
	}

	public String getTemporalClass2() {
		return temporalClass2;
	}

	public void setTemporalClass2(String temporalClass2) {
		this.temporalClass2 = temporalClass2;
	}

	public String getTemporalClass3() {
		return temporalClass3;
	}

	public void setTemporalClass3(String temporalClass3) {
		this.temporalClass3 = temporalClass3;
	}

	public String getTemporalClass4() {
		return temporalClass4;
	}

	public void setTemporalClass4(String temporalClass4) {
		this.temporalClass4 = temporalClass4;
	}

	public String getTemporalClass5() {
		return temporalClass5;
	}

	public void setTemporalClass5(String temporalClass5) {
		this.temporalClass5 = temporalClass5;
	}

	public String getTemporalClass6() {
		return temporalClass6;
	}

	public void setTemporalClass6(String temporalClass6) {
		this.temporalClass6 = temporalClass6;
	}

	public String getTemporalClass7() {
		return temporalClass7;
	}

	public void setTemporalClass7(String temporalClass7) {
		this.temporalClass7 = temporalClass7;
	}

	public String getTemporalClass8() {
		return temporalClass8;
	}

	public void setTemporalClass8(String temporalClass8) {
		this.temporalClass8 = temporalClass8;
	}

	public String getAdresseLine1() {
		return adresseLine1;
	}

	public void setAdresseLine1(String adresseLine1) {
		this.adresseLine1 = adresseLine1;
	}

	public String getAdresseLine2() {
		return adresseLine2;
	}

	public void setAdresseLine2(String adresseLine2) {
		this.adresseLine2 = adresseLine2;
	}

	public String getAdresseLine3() {
		return adresseLine3;
	}

	public void setAdresseLine3(String adresseLine3) {
		this.adresseLine3 = adresseLine3;
	}

	public String getAdresseLine4() {
		return adresseLine4;
	}

	public void setAdresseLine4(String adresseLine4) {
		this.adresseLine4 = adresseLine4;
	}

	public String getAdresseLine5() {
		return adresseLine5;
	}

	public void setAdresseLine5(String adresseLine5) {
		this.adresseLine5 = adresseLine5;
	}

	public String getAdresseLine6() {
		return adresseLine6;
	}

	public void setAdresseLine6(String adresseLine6) {
		this.adresseLine6 = adresseLine6;
	}

	public String getAdresseLine7() {
		return adresseLine7;
	}

	public void setAdresseLine7(String adresseLine7) {
		this.adresseLine7 = adresseLine7;
	}

	public String getIxnebexEmail() {
		return ixnebexEmail;
	}

	public void setIxnebexEmail(String ixnebexEmail) {
		this.ixnebexEmail = ixnebexEmail;
	}

	public String getEndCustomerCompanyName() {
		return endCustomerCompanyName;
	}

	public void setEndCustomerCompanyName(String endCustomerCompanyName) {
		this.endCustomerCompanyName = endCustomerCompanyName;
	}

	public String getEndCustomerTradeName() {
		return endCustomerTradeName;
	}

	public void setEndCustomerTradeName(String endCustomerTradeName) {
		this.endCustomerTradeName = endCustomerTradeName;
	}

	public String getNafCodeIxnebex() {
		return nafCodeIxnebex;
	}

	public void setNafCodeIxnebex(String nafCodeIxnebex) {
		this.nafCodeIxnebex = nafCodeIxnebex;
	}

	public String getActivitySectorIxnebex() {
		return activitySectorIxnebex;
	}

	public void setActivitySectorIxnebex(String activitySectorIxnebex) {
		this.activitySectorIxnebex = activitySectorIxnebex;
	}

	public String getSiretNumberIxnebex() {
		return siretNumberIxnebex;
	}

	public void setSiretNumberIxnebex(String siretNumberIxnebex) {
		this.siretNumberIxnebex = siretNumberIxnebex;
	}

	public String getSirenNumberIxnebex() {
		return sirenNumberIxnebex;
	}

	public void setSirenNumberIxnebex(String sirenNumberIxnebex) {
		this.sirenNumberIxnebex = sirenNumberIxnebex;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * The entity counts as new while its id is null; once persist assigns the sequence value, this
	 * returns false.
	 */
	public boolean isTransient() {
		return id==null;
	}

}
