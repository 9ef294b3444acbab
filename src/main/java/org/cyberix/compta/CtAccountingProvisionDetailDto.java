/*
 * Holds one accounting provision detail line as a mutable bean. It has the same report,
 * subscription, amount, tax and export fields as CtAccountingProvisionAndBillingDetailDto, without
 * startDate and endDate. Seven constructors cover different mixes of amount before tax, amount
 * with tax, quantity, price, numberDayAbo and idSimulatedCharge. Each one sets positive and
 * exported to false and created to the current time. equals and hashCode cover all 26 fields
 * through the getters, so any setter call can change both results.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class CtAccountingProvisionDetailDto {

    /**
     * Null after every constructor and filled only by setId. An instance with an id is not equal
     * to an otherwise identical one without it.
     */
    private Long id;

    private String reportId;

    private Date startReportDate;

    private Date endReportDate;

    /**
     * Only the six-argument constructor takes a primitive long here. The others copy a Long that
     * may be null.
     */
    private Long dayNumber;

    private String subscriptionCode;

    private String monthly;

    private Long posteComptCode;

    private String posteComptLabel;

    private String offerVersion;

    private String priceLevel;

    private Long ps;

    /**
     * Filled by every constructor except the no-argument one. equals uses BigDecimal.equals, which
     * counts scale, so 5.0 against 5.00 makes two rows unequal.
     */
    private BigDecimal amount;

    /**
     * Filled only by the three constructors that take amountWithTax: the two that take it second
     * and the six-argument one that takes it last. The other constructors leave it null.
     */
    private BigDecimal amountTax;

    /**
     * The rate is kept as the text the caller passed, with no parsing or check.
     */
    private String tax;

    private String calculationType;

    private Date dueDate;

    /**
     * Every constructor stamps this with new Date(). equals and hashCode both include it, so two
     * rows built from the same arguments in different milliseconds are unequal unless setCreated
     * aligns them.
     */
    private Date created;

    private Boolean positive;

    private Long clientAccount;

    private Boolean exported;

    private Date exportDate;

    /**
     * Null after the no-argument and six-argument constructors, BigDecimal.ZERO after the
     * five-argument one, and the caller's value after the others. Code reading it must allow for
     * both null and zero.
     */
    private BigDecimal quantity;

    private BigDecimal price;

    /**
     * Filled only by the two constructors that take it, where it comes just before
     * idSimulatedCharge.
     */
    private BigDecimal numberDayAbo;

    private Long idSimulatedCharge;

    /**
     * The only constructor that sets quantity and price to BigDecimal.ZERO rather than null or a
     * caller's value; amountTax, numberDayAbo and idSimulatedCharge stay null. That zero has scale
     * 0. It equals a quantity later set to BigDecimal.ZERO but not one set to new
     * BigDecimal("0.00").
     */
    public CtAccountingProvisionDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva, Long daysNumber) {

        this.amount = amountWithoutTax;

        posteComptCode = postComptable;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.quantity = BigDecimal.ZERO;
        this.price = BigDecimal.ZERO;
    }

    /**
     * Same fields as the five-argument form, but quantity, price and idSimulatedCharge come from
     * the caller and may be null. Quantity comes before price here, while the billing DTO takes
     * price first.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva,
                                          Long daysNumber,BigDecimal quantity,BigDecimal price,Long idSimulatedCharge) {

        this.amount = amountWithoutTax;

        posteComptCode = postComptable;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.quantity = quantity;
        this.price = price;
        this.idSimulatedCharge = idSimulatedCharge;
    }

    /**
     * Adds numberDayAbo between price and idSimulatedCharge. The compiler tells this apart from
     * the other nine-argument constructor by the second argument: a Long picks this one, a
     * BigDecimal picks the amountWithTax form.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva,
                                          Long daysNumber,BigDecimal quantity,BigDecimal price,BigDecimal numberDayAbo,Long idSimulatedCharge) {

        this.amount = amountWithoutTax;

        posteComptCode = postComptable;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.quantity = quantity;
        this.price = price;
        this.numberDayAbo = numberDayAbo;
        this.idSimulatedCharge = idSimulatedCharge;
    }

    /**
     * Takes the amount with tax as the second argument, right after the amount before tax. Both
     * are BigDecimal, so swapped arguments compile and each value lands in the other's field.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amount,BigDecimal amountWithTax, Long postComptCode,
                                          String label, String tauxTva, Long daysNumber,BigDecimal quantity,BigDecimal price,Long idSimulatedCharge) {
        this.amount = amount;

        this.amountTax = amountWithTax;

        posteComptCode = postComptCode;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.quantity = quantity;
        this.price = price;
        this.idSimulatedCharge = idSimulatedCharge;
    }

    /**
     * The only constructor that fills amount, amountTax, quantity, price, numberDayAbo and
     * idSimulatedCharge all together.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amount,BigDecimal amountWithTax, Long postComptCode,
                                          String label, String tauxTva, Long daysNumber,BigDecimal quantity,BigDecimal price,BigDecimal numberDayAbo,Long idSimulatedCharge) {
        this.amount = amount;

        this.amountTax = amountWithTax;

        posteComptCode = postComptCode;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.quantity = quantity;
        this.price = price;
        this.numberDayAbo = numberDayAbo;
        this.idSimulatedCharge = idSimulatedCharge;
    }

    /**
     * daysNumber is a primitive long, so a null Long argument throws NullPointerException during
     * unboxing. amountWithTax comes last here, unlike the two constructors that take it second.
     * quantity, price, numberDayAbo and idSimulatedCharge stay null.
     */
    public CtAccountingProvisionDetailDto(BigDecimal amount, Long postComptCode, String label, String tauxTva, long daysNumber,
                                          BigDecimal amountWithTax) {
        this.amount = amount;
        this.amountTax = amountWithTax;

        posteComptCode = postComptCode;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();
    }

    /**
     * Leaves every field null except the positive and exported defaults and the created stamp, for
     * filling by setters.
     */
    public CtAccountingProvisionDetailDto() {
        positive = false;

        exported = false;

        created = new Date();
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
     * Leaves exportDate as it is, so marking a row exported and recording when are two separate
     * calls.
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Accepts any value including null, replacing the ZERO that the five-argument constructor
     * sets.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Concatenates every field, so nulls print as "null". String fields, amount and tax are
     * wrapped in single quotes, and dates print through Date.toString in the default time zone.
     */
    @Override
    public String toString() {
        return "CtAccountingProvisionDetailDto{" + "id=" + id + ", reportId='" + reportId + '\''
                + ", startReportDate=" + startReportDate + ", endReportDate=" + endReportDate + ", dayNumber="
                + dayNumber + ", subscriptionCode='" + subscriptionCode + '\'' + ", monthly='" + monthly + '\''
                + ", posteComptCode=" + posteComptCode + ", posteComptLabel='" + posteComptLabel + '\''
                + ", offerVersion='" + offerVersion + '\'' + ", priceLevel='" + priceLevel + '\'' + ", ps=" + ps
                + ", amount='" + amount + '\'' + ", tax='" + tax + '\'' + ", calculationType='" + calculationType
                + '\'' + ", dueDate=" + dueDate + ", created=" + created + ", positive=" + positive + ", clientAccount="
                + clientAccount + ", exported=" + exported + ", exportDate=" + exportDate + ", quantity=" + quantity +
                ", price=" + price + ", numberDayAbo=" + numberDayAbo + ", idSimulatedCharge=" + idSimulatedCharge +
                '}';
    }

    /**
     * Matches only the same instance or another CtAccountingProvisionDetailDto, subclasses
     * included through instanceof; null gives false. It then compares each field through its
     * getter with Objects.equals, where two nulls match and a null never matches a value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CtAccountingProvisionDetailDto))
            return false;
        CtAccountingProvisionDetailDto that = (CtAccountingProvisionDetailDto) o;
        return Objects.equals(getId(), that.getId()) && Objects.equals(getReportId(), that.getReportId())
                && Objects.equals(getStartReportDate(), that.getStartReportDate())
                && Objects.equals(getEndReportDate(), that.getEndReportDate())
                && Objects.equals(getDayNumber(), that.getDayNumber())
                && Objects.equals(getSubscriptionCode(), that.getSubscriptionCode())
                && Objects.equals(getMonthly(), that.getMonthly())
                && Objects.equals(getPosteComptCode(), that.getPosteComptCode())
                && Objects.equals(getPosteComptLabel(), that.getPosteComptLabel())
                && Objects.equals(getOfferVersion(), that.getOfferVersion())
                && Objects.equals(getPriceLevel(), that.getPriceLevel()) && Objects.equals(getPs(), that.getPs())
                && Objects.equals(getAmount(), that.getAmount()) && Objects.equals(getTax(), that.getTax())
                && Objects.equals(getCalculationType(), that.getCalculationType())
                && Objects.equals(getDueDate(), that.getDueDate()) && Objects.equals(getCreated(), that.getCreated())
                && Objects.equals(getPositive(), that.getPositive())
                && Objects.equals(getClientAccount(), that.getClientAccount())
                && Objects.equals(getExported(), that.getExported())
                && Objects.equals(getExportDate(), that.getExportDate())
                && Objects.equals(getQuantity(), that.getQuantity())
                && Objects.equals(getPrice(), that.getPrice())
                && Objects.equals(getNumberDayAbo(), that.getNumberDayAbo())
                && Objects.equals(getIdSimulatedCharge(), that.getIdSimulatedCharge())
                && Objects.equals(getAmountTax(), that.getAmountTax());
    }

    /**
     * Hashes exactly the fields equals compares, which keeps equal rows hashing alike. A field
     * added to one list must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getReportId(), getStartReportDate(), getEndReportDate(), getDayNumber(),
                getSubscriptionCode(), getMonthly(), getPosteComptCode(), getPosteComptLabel(), getOfferVersion(),
                getPriceLevel(), getPs(), getAmount(), getTax(), getCalculationType(), getDueDate(), getCreated(),
                getPositive(), getClientAccount(), getExported(), getExportDate(), getQuantity(), getPrice(), getNumberDayAbo(), getIdSimulatedCharge(),
                getAmountTax());
    }

    public BigDecimal getAmountTax() {
        return amountTax;
    }

    /**
     * Part of both equals and hashCode here, so changing it on a row held in a HashSet or used as
     * a HashMap key leaves that row unreachable by lookup.
     */
    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }

    public BigDecimal getNumberDayAbo() {
        return numberDayAbo;
    }

    /**
     * Does not touch dayNumber, so the Long and BigDecimal day counts can differ after this call.
     */
    public void setNumberDayAbo(BigDecimal numberDayAbo) {
        this.numberDayAbo = numberDayAbo;
    }

    public Long getIdSimulatedCharge() {
        return idSimulatedCharge;
    }

    /**
     * Both equals and hashCode include this, so a change moves the row to a different hash bucket.
     */
    public void setIdSimulatedCharge(Long idSimulatedCharge) {
        this.idSimulatedCharge = idSimulatedCharge;
    }

}
