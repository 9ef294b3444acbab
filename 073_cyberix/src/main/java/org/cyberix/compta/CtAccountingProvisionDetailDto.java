/*
 * Holds a mutable record made of two amounts, a posteComptCode with its label, tax as text, a day
 * count, report and due dates, subscription, offer and client values, and export flags, all as
 * nullable object fields. Each of the three constructors stamps created with the current time and
 * sets positive and exported to false. All other fields stay null until a constructor or setter
 * fills them. equals and hashCode both cover all twenty-two fields, so the created timestamp and
 * any later setter call decide whether two instances match.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class CtAccountingProvisionDetailDto {

    private Long id;

    private String reportId;

    /**
     * Only setStartReportDate fills this, since no constructor does, and nothing here checks it
     * against endReportDate.
     */
    private Date startReportDate;

    private Date endReportDate;

    /**
     * Filled by both argument constructors, and because it is boxed it stays null after the no-arg
     * constructor or after setDayNumber(null).
     */
    private Long dayNumber;

    private String subscriptionCode;

    private String monthly;

    private Long posteComptCode;

    private String posteComptLabel;

    private String offerVersion;

    private String priceLevel;

    private Long ps;

    private BigDecimal amount;

    private BigDecimal amountTax;

    /**
     * Kept as text, exactly as the tauxTva constructor argument or setTax supplies it; nothing
     * here parses or validates it.
     */
    private String tax;

    private String calculationType;

    private Date dueDate;

    /**
     * Every constructor stamps this with the construction time, and because equals and hashCode
     * include it, it is the field most likely to make otherwise identical instances differ.
     */
    private Date created;

    /**
     * Starts false in every constructor, so it is null only after setPositive(null); a caller that
     * unboxes getPositive() then throws NullPointerException.
     */
    private Boolean positive;

    private Long clientAccount;

    private Boolean exported;

    private Date exportDate;

    /**
     * Leaves amountTax null, and the boxed postComptable and daysNumber may be null, because each
     * argument is stored without checks.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva, Long daysNumber) {
        this.amount = amountWithoutTax;
        this.posteComptCode = postComptable;
        this.posteComptLabel = label;
        this.tax = tauxTva;
        this.dayNumber = daysNumber;
        this.positive = false;
        this.exported = false;
        this.created = new Date();
    }

    /**
     * Every field other than created, positive and exported stays null until its setter runs.
     */
    public CtAccountingProvisionDetailDto() {
        this.positive = false;
        this.exported = false;
        this.created = new Date();
    }

    /**
     * Only this constructor fills amountTax, taking it from amountWithTax. Its long parameters are
     * primitives, so passing a null Long throws NullPointerException during unboxing before the
     * body runs, while a value such as 30 is boxed back into dayNumber as Long 30.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amount,long postComptCode, String label, String tauxTva, long daysNumber, BigDecimal amountWithTax) {
        this.amount = amount;
        this.amountTax = amountWithTax;
        this.posteComptCode = postComptCode;
        this.posteComptLabel = label;
        this.tax = tauxTva;
        this.dayNumber = daysNumber;
        this.positive = false;
        this.exported = false;
        this.created = new Date();
    }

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

    /**
     * Stores the caller's Date object itself, so changing that Date later also changes this
     * instance and its hash code.
     */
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

    /**
     * Every constructor starts this at false, and exportDate is a separate field that is not
     * touched when this flag changes.
     */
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
        // Null fields print as null, and the fields quoted here print inside single quotes, so a
        // fresh no-arg instance shows reportId='null' and amount='null'. Dates print through
        // Date.toString in the JVM default time zone.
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
     * Compares every field, amountTax included. Amounts use BigDecimal.equals, which also checks
     * scale: 10.0 and 10.00 are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CtAccountingProvisionDetailDto)) return false;
        CtAccountingProvisionDetailDto that = (CtAccountingProvisionDetailDto) o;
        // The checks run in order and stop at the first mismatch. For example, two objects built
        // with new CtAccountingProvisionDetailDto(BigDecimal.TEN, 1L, "a", "b", 30L) a millisecond
        // apart differ only in created, so they compare unequal unless setCreated aligns them.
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
     * Built from the same fields as equals, so equal objects get equal hashes. Changing any of
     * these fields while the object sits in a HashSet or is a HashMap key
     * leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        // Objects.hash wraps the values in a new array on each call and counts a null field as 0.
        return Objects.hash(getId(), getReportId(), getStartReportDate(), getEndReportDate(), getDayNumber(), getSubscriptionCode(), getMonthly(), getPosteComptCode(), getPosteComptLabel(), getOfferVersion(), getPriceLevel(), getPs(), getAmount(), getTax(), getCalculationType(), getDueDate(), getCreated(), getPositive(), getClientAccount(), getExported(), getExportDate(), getAmountTax());
    }

    /**
     * Holds the amountWithTax value given to the six-argument constructor. It is kept outside
     * toString.
     */
    public BigDecimal getAmountTax() {
        return amountTax;
    }

    /**
     * This setter and the six-argument constructor are the only ways amountTax gets a value.
     */
    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }
}
