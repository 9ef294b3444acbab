/*
 * Holds one detail line of an accounting provision or billing report as a mutable bean: amounts
 * before and with tax, an accounting post code and label, a tax rate kept as text, day counts,
 * price, quantity, and report, subscription and export data. Each constructor fills a different
 * subset of the amount fields. All four constructors set positive and exported to false and stamp
 * created with the current time. Every other field stays null until a setter fills it. equals and
 * hashCode read the getters, so an instance changed while it is a HashMap key or in a HashSet is
 * no longer found there.
 */
package org.cyberix.compta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class CtAccountingProvisionAndBillingDetailDto {

    /**
     * Null after every constructor and filled only by setId. equals compares it like any other
     * field, so an instance with an id does not equal an otherwise identical one without it.
     */
    private Long id;

    private String reportId;

    private Date startReportDate;

    private Date endReportDate;

    /**
     * The 9- and 10-argument constructors take a primitive long for this and box it, so it is not
     * null right after them. The 5-argument constructor stores whatever Long it gets, null
     * included.
     */
    private Long dayNumber;

    private String subscriptionCode;

    private String monthly;

    /**
     * Same as dayNumber: boxed from a primitive in the 9- and 10-argument constructors, and copied
     * as given, possibly null, in the 5-argument one.
     */
    private Long posteComptCode;

    private String posteComptLabel;

    private String offerVersion;

    private String priceLevel;

    private Long ps;

    /**
     * equals compares this with BigDecimal.equals, which counts scale. An amount of 10.0 and one
     * of 10.00 make two instances unequal, even though compareTo returns 0 for them.
     */
    private BigDecimal amount;

    /**
     * Filled only by the 9- and 10-argument constructors. The 5-argument and no-argument
     * constructors leave it null until setAmountTax is called.
     */
    private BigDecimal amountTax;

    /**
     * The rate arrives as text (tauxTva) and is stored unparsed, so nothing here checks that it is
     * a number.
     */
    private String tax;

    private String calculationType;

    private Date dueDate;

    /**
     * Every constructor sets this to new Date() at millisecond precision. Because equals compares
     * it, two instances built from the same arguments are equal only if they were created in the
     * same millisecond or aligned through setCreated.
     */
    private Date created;

    /**
     * Starts as false, not null, in every constructor. Only setPositive changes it, and it can set
     * null.
     */
    private Boolean positive;

    private Long clientAccount;

    private Boolean exported;

    private Date exportDate;

    private Date startDate;

    private Date endDate;

    private BigDecimal numberDayAbo;

    private BigDecimal quantity;

    private BigDecimal price;

    private Long idSimulatedCharge;

    /**
     * Fills only the amount before tax, the post code, the label, the tax text and the day count,
     * storing null arguments as they are. amountTax, price, quantity, numberDayAbo and
     * idSimulatedCharge stay null.
     */
    public CtAccountingProvisionAndBillingDetailDto(BigDecimal amountWithoutTax, Long postComptable, String label, String tauxTva, Long daysNumber) {

        this.amount = amountWithoutTax;

        posteComptCode = postComptable;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();
    }

    /**
     * Leaves every field null except the positive and exported defaults and the created stamp, for
     * callers that fill the rest by setters.
     */
    public CtAccountingProvisionAndBillingDetailDto() {
        positive = false;

        exported = false;

        created = new Date();
    }

    /**
     * postComptCode and daysNumber are primitive long, so passing a null Long throws
     * NullPointerException during unboxing, before the body runs. The order is amountWithTax,
     * price, quantity, while CtAccountingProvisionDetailDto takes quantity before price. All three
     * are BigDecimal, so swapped arguments still compile.
     */
    public CtAccountingProvisionAndBillingDetailDto(BigDecimal amount, long postComptCode, String label, String tauxTva,
                                         long daysNumber,BigDecimal amountWithTax,BigDecimal price,BigDecimal quantity,Long idSimulatedCharge) {
        this.amount = amount;
        this.amountTax = amountWithTax;

        posteComptCode = postComptCode;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.price = price;
        this.quantity = quantity;
        this.idSimulatedCharge =idSimulatedCharge;
    }

    /**
     * Same as the 9-argument form plus numberDayAbo, a BigDecimal day count kept apart from the
     * Long dayNumber. Nothing here checks one against the other.
     */
    public CtAccountingProvisionAndBillingDetailDto(BigDecimal amount, long postComptCode, String label, String tauxTva,
                                                    long daysNumber,BigDecimal amountWithTax,BigDecimal price,BigDecimal quantity,BigDecimal numberDayAbo,Long idSimulatedCharge) {
        this.amount = amount;
        this.amountTax = amountWithTax;

        posteComptCode = postComptCode;

        posteComptLabel = label;

        tax = tauxTva;

        dayNumber = daysNumber;

        positive = false;

        exported = false;

        created = new Date();

        this.price = price;
        this.quantity = quantity;
        this.numberDayAbo = numberDayAbo;
        this.idSimulatedCharge = idSimulatedCharge;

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

    /**
     * Returns the boxed value, so a caller unboxing it to boolean gets a NullPointerException only
     * after setPositive(null).
     */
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
     * Leaves exportDate as it is, so marking a row exported and stamping its export date are two
     * separate calls.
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



    /**
     * Builds the text by concatenation, so null fields print as "null". String fields, amount and
     * tax are wrapped in single quotes, and dates print through Date.toString in the default time
     * zone.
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
                + clientAccount + ", exported=" + exported + ", exportDate=" + exportDate +", startDate=" + startDate +
                ", endDate=" + endDate + ", numberDayAbo=" + numberDayAbo + ", quantity=" + quantity +
                ", price=" + price + ", idSimulatedCharge=" + idSimulatedCharge +
                '}';
    }

    /**
     * Matches only the same instance or another CtAccountingProvisionAndBillingDetailDto,
     * subclasses included through instanceof; null gives false. It then compares field by field
     * through the getters with Objects.equals, where two nulls match and a null never matches a
     * value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CtAccountingProvisionAndBillingDetailDto))
            return false;
        CtAccountingProvisionAndBillingDetailDto that = (CtAccountingProvisionAndBillingDetailDto) o;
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
                && Objects.equals(getStartDate(), that.getStartDate())
                && Objects.equals(getEndDate(), that.getEndDate())
                && Objects.equals(getNumberDayAbo(), that.getNumberDayAbo())
                && Objects.equals(getQuantity(), that.getQuantity())
                && Objects.equals(getPrice(), that.getPrice())
                && Objects.equals(getIdSimulatedCharge(), that.getIdSimulatedCharge());
    }

    /**
     * Objects.hash accepts null values. Every value hashed here is also compared in equals, which
     * keeps equal objects hashing alike. Any field added to this list must therefore also be
     * compared in equals. idSimulatedCharge is compared but not hashed, so rows that differ only
     * there share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getReportId(), getStartReportDate(), getEndReportDate(), getDayNumber(),
                getSubscriptionCode(), getMonthly(), getPosteComptCode(), getPosteComptLabel(), getOfferVersion(),
                getPriceLevel(), getPs(), getAmount(), getTax(), getCalculationType(),
                getDueDate(), getCreated(), getPositive(), getClientAccount(), getExported(), getExportDate(),
                getStartDate(), getEndDate(), getNumberDayAbo(), getQuantity(), getPrice());
    }

    public BigDecimal getAmountTax() {
        return amountTax;
    }

    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * startDate and endDate are set only through these setters. No constructor fills them, and
     * nothing checks that the start comes before the end.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getNumberDayAbo() {
        return numberDayAbo;
    }

    /**
     * No constructor keeps this in step with dayNumber: a call here leaves dayNumber unchanged.
     */
    public void setNumberDayAbo(BigDecimal numberDayAbo) {
        this.numberDayAbo = numberDayAbo;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getIdSimulatedCharge() {
        return idSimulatedCharge;
    }

    /**
     * Changes the equals result but not hashCode, so the row keeps its hash bucket after this
     * call.
     */
    public void setIdSimulatedCharge(Long idSimulatedCharge) {
        this.idSimulatedCharge = idSimulatedCharge;
    }

}
