/*
 * Maps one row of ing_terminal to JPA, with lazy links to a billing account, a subscription and a
 * service instance, plus two cascaded history collections. Services reach terminals mostly through
 * the named queries. These match a serial number against all five slots, or pick terminals by
 * subscription, history month and decommissioning state. Hand-written accessors replace Lombok's
 * for the three associations and gidate. Lombok builds equality and hash code from the field
 * values rather than the id, so they shift whenever a field changes.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Date;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;

/**
 * Persistent terminal holding up to five serial/product number pairs, tied to one billing account
 * and subscription, and to the service instance of its command post once one is found. A terminal counts as decommissioned exactly when eventDate
 * (column decommissioning_date) is set; several named queries rely on that rule.
 */
@Entity
@Table(name = "ing_terminal", indexes = {
        @Index(name = "idx_ing_terminal_billing_account", columnList = "billing_account_id"),
        @Index(name = "idx_ing_terminal_subscription", columnList = "subscription_id") })
@GenericGenerator(
        name = "ID_GENERATOR", 
        strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {@Parameter(name = "sequence_name", value = "ing_terminal_seq") })
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@FieldDefaults(level = AccessLevel.PRIVATE)
@NamedQueries( { 
        // Each serial-number query tests the parameter against serialNumber1 through
        // serialNumber5, so a value in any slot finds the terminal; getTerminalsBySerialNumber and
        // getTerminalBySerialNumber carry identical JPQL. The period queries join
        // terminalHistoryList, so a terminal with no history row for the month drops out, and one
        // with several such rows appears or counts more than once.
        // countDecomissionedBySubscriptionAndPeriod returns terminal entities with eventDate set
        // whose recognizingDate is null or lies in the half-open range from start, inclusive, to
        // end, exclusive.
        @NamedQuery(
                name = "Terminal.getTerminalsByBillingAccountCode", 
                query = "SELECT t FROM Terminal t WHERE t.billingAccount.code = :billingAccountCode"),
        @NamedQuery(
                name = "Terminal.getTerminalsBySerialNumber", 
                query = "SELECT t FROM Terminal t WHERE t.serialNumber1 = :serialNumber or t.serialNumber2 = :serialNumber or t.serialNumber3 = :serialNumber or t.serialNumber4 = :serialNumber or t.serialNumber5 = :serialNumber"),
        @NamedQuery(
                name = "Terminal.getCountTerminalsBySubscriptionAndPeriod",
                query = "SELECT count(t) FROM Terminal t join t.terminalHistoryList th WHERE t.subscription = :subscription and th.month = :month"),
        @NamedQuery(
                name = "Terminal.getTerminalsByPeriodAndActivated",
                query = "SELECT t.serialNumber1, t.serialNumber2, t.serialNumber3, t.serialNumber4, t.serialNumber5 FROM Terminal t join t.terminalHistoryList th WHERE th.month = :month AND (t.serialNumber1 IN :serialNumberList OR t.serialNumber2 IN :serialNumberList OR t.serialNumber3 IN :serialNumberList OR t.serialNumber4 IN :serialNumberList OR t.serialNumber5 IN :serialNumberList)"),
        @NamedQuery(
                name = "Terminal.getTerminalsBySerialNumberAndNotThisSubscription",
                query = "SELECT t FROM Terminal t WHERE t.subscription.code <> :subscriptionCode AND ((t.serialNumber1 IN :serialNumberList) or (t.serialNumber2 IN :serialNumberList) or (t.serialNumber3 IN :serialNumberList) or (t.serialNumber4 IN :serialNumberList) or (t.serialNumber5 IN :serialNumberList))"),
        @NamedQuery(
                name = "Terminal.getTerminalBySerialNumber",
                query = "SELECT t FROM Terminal t WHERE t.serialNumber1 = :serialNumber or t.serialNumber2 = :serialNumber or t.serialNumber3 = :serialNumber or t.serialNumber4 = :serialNumber or t.serialNumber5 = :serialNumber"),
        @NamedQuery(
                name = "Terminal.getTerminalsBySerialNumberList",
                query = "SELECT t FROM Terminal t WHERE (t.serialNumber1 IN :serialNumberList) or (t.serialNumber2 IN :serialNumberList) or (t.serialNumber3 IN :serialNumberList) or (t.serialNumber4 IN :serialNumberList) or (t.serialNumber5 IN :serialNumberList)"),
        @NamedQuery(
                name = "Terminal.getActiveTerminalsBySubscriptionIdList",
                query = "SELECT t.id FROM Terminal t JOIN t.subscription s WHERE s.id IN (:subscriptionIdList) AND t.eventDate is null"),
        @NamedQuery(
                name = "Terminal.getFirstActiveTerminalBySubscription",
                query = "SELECT t FROM Terminal t  WHERE t.subscription = :subscription AND t.eventDate is null"),
        @NamedQuery(
                name = "Terminal.countDecomissionedBySubscriptionAndPeriod",
                query = "SELECT t FROM Terminal t  WHERE t.subscription = :subscription AND (t.recognizingDate is null OR (t.recognizingDate >= :start and t.recognizingDate < :end)) AND t.eventDate is not null")
    })
public class Terminal extends AuditableEntity implements IEntity{

    // Ids come from the sequence ing_terminal_seq through ID_GENERATOR; property access makes
    // Hibernate read and write the id through the Lombok getter and setter rather than the field.
    @Id
    @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
    @Column(name = "id")
    @Access(AccessType.PROPERTY)
    @JsonProperty
    protected Long id;

    // Lombok accessors are off because getBillingAccount and setBillingAccount are written out
    // below; the join column is not nullable, so a billing account must be set before the terminal
    // is flushed.
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id", nullable=false)
    private BillingAccount billingAccount;

    // Nullable, unlike the billing account and subscription links, so a terminal can be saved
    // without a service instance.
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_instance_id")
    private ServiceInstance serviceInstance;

    // Read through getGiDate and written through setGidate, names that differ in case from each
    // other.
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Column(name = "gidate")
    private Date gidate;

    @Column(name = "serial_number1")
    private String serialNumber1;

    @Column(name = "product_number1")
    private String productNumber1;

    @Column(name = "serial_number2")
    private String serialNumber2;

    @Column(name = "product_number2")
    private String productNumber2;

    @Column(name = "serial_number3")
    private String serialNumber3;

    @Column(name = "product_number3")
    private String productNumber3;

    @Column(name = "serial_number4")
    private String serialNumber4;

    @Column(name = "product_number4")
    private String productNumber4;

    @Column(name = "serial_number5")
    private String serialNumber5;

    @Column(name = "product_number5")
    private String productNumber5;

    @Column(name = "comment_text")
    private String commentText;

    @Column(name = "counter_activation")
    private Long counterActivation;

    @Column(name = "counter_reference")
    private Long counterReference;

    @Column(name = "last_active_period")
    private java.util.Date lastActivePeriod;

    // Like billingAccount, it is required at flush time and reachable only through the
    // hand-written accessors; its code drives getTerminalsBySerialNumberAndNotThisSubscription and
    // toString.
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id", nullable=false)
    private Subscription subscription;

    @Column(name = "type")
    private String type;

    @Column(name = "command_post")
    private String commandPost;

    // Lombok generates getEventDate and setEventDate; isDecommissioned and the active and
    // decommissioned queries test only this field for null.
    @Column(name = "decommissioning_date")
    private java.util.Date eventDate;

    // Free text with no link to eventDate in this class, so setting it does not change
    // isDecommissioned.
    @Column(name = "status")
    private String status;

    // Among the named queries only the decommissioned-per-period one reads this date, and a null
    // value places the terminal in every period.
    @Column(name = "recognizing_date")
    private java.util.Date recognizingDate;

    // The history rows own the foreign key through their terminal field, so adding a row here
    // without setting its terminal leaves the link unwritten; persist, merge and remove cascade to
    // every row.
    @OneToMany(mappedBy = "terminal", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Getter
    @Setter
    private List<TerminalHistory> terminalHistoryList;

    // Same ownership and cascade rules as terminalHistoryList, applied to the DSL history rows.
    @OneToMany(mappedBy = "terminal", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Getter
    @Setter
    private List<DSLTerminalHistory> dslTerminalHistoryList;

    // Returns java.sql.Date, the field's own type, which is a subclass of java.util.Date.
    public java.sql.Date getGiDate() {
        return gidate;
    }

    public void setGidate(Date giDate) {
        this.gidate = giDate;
    }

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    // True once eventDate holds any date, past or future; status plays no part.
    public boolean isDecommissioned() {
        return getEventDate() != null;
    }

    // Single serial number form used by the services: the first of the five serial slots.
    public String getSerialNumber() {
        // Slots 2 to 5 are ignored, so a terminal whose first slot is null returns null here even
        // when another slot holds a serial number.
        return serialNumber1;
    }

    // Overwrites slot 1 only and leaves serialNumber2 to serialNumber5 unchanged.
    public void setSerialNumber(String serialNumber) {
        this.serialNumber1 = serialNumber;
    }

    // Column decommissioning_date, held in eventDate.
    public java.util.Date getDecommissioningDate() {
        // No setter exists under this name; write the date through setEventDate.
        return eventDate;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    @Override
    public boolean isTransient() {
        // Returns false for every instance, including a new terminal whose id is still null before
        // its first flush.
        return false;
    }

    @Override
    public String toString() {
        // The only association touched is subscription, and only for its code when non-null; on a
        // lazy proxy that call can load it. Billing account, service instance and histories are
        // left out, so printing does not pull them in.
        return String.format("id=%s,serialNumber1=%s,serialNumber2=%s,serialNumber3=%s,serialNumber4=%s,serialNumber5=%s,counterActivation=%s,counterReference=%s,subscriptionCode=%s,type=%s,decommissioningDate=%s",
                id, serialNumber1, serialNumber2, serialNumber3, serialNumber4, serialNumber5, counterActivation,
                counterReference, subscription != null ? subscription.getCode() : null, type,
                DateUtils.formatAsDate(eventDate));
    }
}
