/*
 * Stores one accounting provision line: an amount without tax and an amount with tax, an
 * accounting code and label, a tax rate kept as text, a day count, reporting dates and export
 * state. Each constructor starts the object as not positive and not exported, and stamps created
 * with the time of construction. equals and hashCode use every field, created included, so
 * instances are compared by value only after created has been aligned.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class CtAccountingProvisionDetailDto {



    private Long id;

    /**
     * Dto used to calculate the accounting provisions
     *
     * @param amountWithoutTax
     * @param postComptable
     * @param label
     * @param tauxTva
     * @param daysNumber
     */
    public CtAccountingProvisionDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva, Long daysNumber) {
		// amountWithoutTax is stored in amount. amountTax is left null by this constructor; only
		// the six-argument constructor or setAmountTax fills it.
		this.amount=amountWithoutTax;
		this.posteComptCode=postComptable;
		this.posteComptLabel=label;
		this.tax= tauxTva;
		this.dayNumber=daysNumber;
		// positive and exported are set to false here and in every other constructor, so a new
		// instance never holds null for them until a setter passes null.
		this.positive=false;
		this.exported=false;
		// created is taken from the clock when the object is built. This puts a different value in
		// equals and hashCode for each instance.
		this.created=new Date();

    }

    /**
     * Leaves every value field null apart from the three defaults set below. Callers are expected
     * to fill the rest through the setters.
     */
    public CtAccountingProvisionDetailDto() {
		this.positive=false;
		this.exported=false;
		this.created=new Date();
    }

	/**
	 * postComptCode and daysNumber are primitive longs, boxed when stored, so this path cannot
	 * store null for them. Having six parameters keeps it apart from the five-argument constructor
	 * that takes Long.
	 */
	public CtAccountingProvisionDetailDto(BigDecimal amount, long postComptCode, String label, String tauxTva, long daysNumber, BigDecimal amountWithTax) {
		this.amount=amount;
		this.amountTax=amountWithTax;
		this.posteComptCode=postComptCode;
		this.posteComptLabel=label;
		this.tax= tauxTva;
		this.dayNumber=daysNumber;
		this.positive=false;
		this.exported=false;
		this.created=new Date();
	}


	private String reportId;
    private Date startReportDate;
    private Date endReportDate;
    private Long dayNumber; //nbdays
	private String subscriptionCode; //billing account code (item1)
	private String monthly;
    private Long posteComptCode; //codeposecomptable item 9
	private String posteComptLabel; //label code
	private String offerVersion; //version offer
	private String priceLevel; //price level
	private Long ps;
	/**
	 * BigDecimal equality depends on scale, so 1.0 and 1.00 held here make equals return false.
	 */
	private BigDecimal amount; // montant ht item 5
  	private BigDecimal amountTax; //montant ttc
	/**
	 * The tax rate is kept as a String and not as a number. Comparisons on it are textual, so "20"
	 * and "20.0" differ.
	 */
	private String tax; // tau de tva item 7
	private String calculationType; // item 2
	private Date dueDate;
	private Date created;
    /**
     * positive and exported are Boolean wrappers, so setPositive(null) or setExported(null) is
     * accepted. equals handles the null through Objects.equals.
     */
    private Boolean positive;
    private Long clientAccount;
    private Boolean exported; //is equal to true if it is exported
	/**
	 * exportDate is never set by a constructor. It stays null until setExportDate is called.
	 */
	private Date exportDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Date getStartReportDate() {
        return startReportDate;
    }

    public void setStartReportDate(Date startReportDate) {
        this.startReportDate = startReportDate;
    }

    public Date getEndReportDate() {
        return endReportDate;
    }

    public void setEndReportDate(Date endReportDate) {
        this.endReportDate = endReportDate;
    }

    public Long getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(Long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    public Long getPosteComptCode() {
        return posteComptCode;
    }

    public void setPosteComptCode(Long posteComptCode) {
        this.posteComptCode = posteComptCode;
    }

    public String getPosteComptLabel() {
        return posteComptLabel;
    }

    public void setPosteComptLabel(String posteComptLabel) {
        this.posteComptLabel = posteComptLabel;
    }

    public String getOfferVersion() {
        return offerVersion;
    }

    public void setOfferVersion(String offerVersion) {
        this.offerVersion = offerVersion;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public Long getPs() {
        return ps;
    }

    public void setPs(Long ps) {
        this.ps = ps;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(String calculationType) {
        this.calculationType = calculationType;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Boolean getPositive() {
        return positive;
    }

    public void setPositive(Boolean positive) {
        this.positive = positive;
    }

    public Long getClientAccount() {
        return clientAccount;
    }

    public void setClientAccount(Long clientAccount) {
        this.clientAccount = clientAccount;
    }

    public Boolean getExported() {
        return exported;
    }

    public void setExported(Boolean exported) {
        this.exported = exported;
    }

    public Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(Date exportDate) {
        this.exportDate = exportDate;
    }

    @Override
    public String toString() {
        // amountTax is not printed, so two instances that differ only in it give the same text.
        // amount and tax appear in single quotes even though amount is a BigDecimal.
        return "CtAccountingProvisionDetailDto{" +
                "id=" + id +
                ", reportId='" + reportId + '\'' +
                ", startReportDate=" + startReportDate +
                ", endReportDate=" + endReportDate +
                ", dayNumber=" + dayNumber +
                ", subscriptionCode='" + subscriptionCode + '\'' +
                ", monthly='" + monthly + '\'' +
                ", posteComptCode=" + posteComptCode +
                ", posteComptLabel='" + posteComptLabel + '\'' +
                ", offerVersion='" + offerVersion + '\'' +
                ", priceLevel='" + priceLevel + '\'' +
                ", ps=" + ps +
                ", amount='" + amount + '\'' +
                ", tax='" + tax + '\'' +
                ", calculationType='" + calculationType + '\'' +
                ", dueDate=" + dueDate +
                ", created=" + created +
                ", positive=" + positive +
                ", clientAccount=" + clientAccount +
                ", exported=" + exported +
                ", exportDate=" + exportDate +
                '}';
    }

    /**
     * Every field takes part in equality. Because each constructor sets created
     * to the current time, two instances built with the same values at different moments usually
     * compare unequal unless created is reset.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance compare equal to this class when all getter
        // values match.
        if (!(o instanceof CtAccountingProvisionDetailDto)) return false;
        CtAccountingProvisionDetailDto that = (CtAccountingProvisionDetailDto) o;
        // Each pair goes through Objects.equals, so two nulls count as equal. Date and BigDecimal
        // use their own equals: Dates must match to the millisecond, and BigDecimals must match in
        // both value and scale. For example, amount 5.0 against 5.00 returns false.
        return Objects.equals(getId(), that.getId()) &&
                Objects.equals(getReportId(), that.getReportId()) &&
                Objects.equals(getStartReportDate(), that.getStartReportDate()) &&
                Objects.equals(getEndReportDate(), that.getEndReportDate()) &&
                Objects.equals(getDayNumber(), that.getDayNumber()) &&
                Objects.equals(getSubscriptionCode(), that.getSubscriptionCode()) &&
                Objects.equals(getMonthly(), that.getMonthly()) &&
                Objects.equals(getPosteComptCode(), that.getPosteComptCode()) &&
                Objects.equals(getPosteComptLabel(), that.getPosteComptLabel()) &&
                Objects.equals(getOfferVersion(), that.getOfferVersion()) &&
                Objects.equals(getPriceLevel(), that.getPriceLevel()) &&
                Objects.equals(getPs(), that.getPs()) &&
                Objects.equals(getAmount(), that.getAmount()) &&
                Objects.equals(getTax(), that.getTax()) &&
                Objects.equals(getCalculationType(), that.getCalculationType()) &&
                Objects.equals(getDueDate(), that.getDueDate()) &&
                Objects.equals(getCreated(), that.getCreated()) &&
                Objects.equals(getPositive(), that.getPositive()) &&
                Objects.equals(getClientAccount(), that.getClientAccount()) &&
                Objects.equals(getExported(), that.getExported()) &&
                Objects.equals(getExportDate(), that.getExportDate()) &&
                Objects.equals(getAmountTax(), that.getAmountTax());
    }

    /**
     * Uses the same fields as equals. Changing any field while the object is a key in a
     * hash-based collection breaks its lookup.
     */
    @Override
    public int hashCode() {
        // Objects.hash gets the same getters as equals, in the same order, so objects that are
        // equal hash equally. Because BigDecimal.hashCode also depends on scale, 5.0 and 5.00
        // usually hash differently, in line with equals.
        return Objects.hash(getId(), getReportId(), getStartReportDate(), getEndReportDate(), getDayNumber(), getSubscriptionCode(), getMonthly(), getPosteComptCode(), getPosteComptLabel(), getOfferVersion(), getPriceLevel(), getPs(), getAmount(), getTax(), getCalculationType(), getDueDate(), getCreated(), getPositive(), getClientAccount(), getExported(), getExportDate(), getAmountTax());
    }

	/**
	 * getAmountTax is read by equals and hashCode but not by toString.
	 */
	public BigDecimal getAmountTax() {
		return amountTax;
	}

	public void setAmountTax(BigDecimal amountTax) {
		this.amountTax = amountTax;
	}



}
