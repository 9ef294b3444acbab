/*
 * Maps one aggregated line of an e-reporting period, keyed by category code and VAT rate, to
 * ereporting_period_rate_total, with ids from its own sequence. Each row belongs to one
 * EreportingPeriod through a required foreign key, which EreportingPeriod.addRateTotal sets. The
 * amounts, count and debit option are plain stored values.
 */
package org.cyberix.model.ereporting;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import java.math.BigDecimal;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.annotations.Type;
import org.cyberix.model.AuditableEntity;

/**
 * Per-category-and-rate aggregated line on an e-reporting period.
 */
@Entity
@Table(name = "ereporting_period_rate_total")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ereporting_period_rate_total_seq"),
        @Parameter(name = "increment_size", value = "1") })
public class EreportingPeriodRateTotal extends AuditableEntity {

    private static final long serialVersionUID = 9012345678901234567L;

    // Owning side of the period's rateTotals list: only this field writes ereporting_period_id,
    // which may not be null.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ereporting_period_id", nullable = false)
    private EreportingPeriod ereportingPeriod;

    // Required, and stored by constant name in at most 10 characters.
    @Enumerated(EnumType.STRING)
    @Column(name = "category_code", length = 10, nullable = false)
    private EreportingCategoryCodeEnum categoryCode;

    // All three decimals allow 23 digits with 12 after the point, which leaves 11 before it, so
    // the largest storable magnitude is just under 100,000,000,000 (10^11).
    @Column(name = "vat_rate", precision = 23, scale = 12)
    private BigDecimal vatRate;

    @Column(name = "ht_amount", precision = 23, scale = 12)
    private BigDecimal htAmount;

    @Column(name = "vat_amount", precision = 23, scale = 12)
    private BigDecimal vatAmount;

    // Nullable, so an unset count reads back as null rather than zero.
    @Column(name = "transaction_count")
    private Integer transactionCount;

    // Hibernate's numeric_boolean type stores true as 1 and false as 0. The column is nullable, so
    // null stays null.
    @Type(type = "numeric_boolean")
    @Column(name = "debit_option")
    private Boolean debitOption;

    public EreportingPeriod getEreportingPeriod() {
        return ereportingPeriod;
    }

    public void setEreportingPeriod(EreportingPeriod ereportingPeriod) {
        this.ereportingPeriod = ereportingPeriod;
    }

    public EreportingCategoryCodeEnum getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(EreportingCategoryCodeEnum categoryCode) {
        this.categoryCode = categoryCode;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    public void setVatRate(BigDecimal vatRate) {
        this.vatRate = vatRate;
    }

    public BigDecimal getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(BigDecimal htAmount) {
        this.htAmount = htAmount;
    }

    public BigDecimal getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(BigDecimal vatAmount) {
        this.vatAmount = vatAmount;
    }

    public Integer getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(Integer transactionCount) {
        this.transactionCount = transactionCount;
    }

    public Boolean getDebitOption() {
        return debitOption;
    }

    public void setDebitOption(Boolean debitOption) {
        this.debitOption = debitOption;
    }
}
