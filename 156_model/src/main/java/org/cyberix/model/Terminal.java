/*
 * Maps one row of the ing_terminal table to a JPA entity: a terminal identified by serial number,
 * tied to a billing account, a service instance and a subscription, and owning a list of
 * TerminalHistory rows. A terminal counts as active while decommissioningDate is null, and both
 * isDecommissioned and several named queries use that test. The named queries look terminals up by
 * serial number, billing account code or subscription. equals and hashCode both walk every mapped
 * field, associations and history list included, in the same order, so two instances match only
 * when all of them agree.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;

/**
 * Each of the three indexes covers one column that the named queries filter or join on. New ids
 * come from the ing_terminal_seq sequence through Hibernate's SequenceStyleGenerator, registered
 * under the name ID_GENERATOR that the id field refers to.
 */
@Entity
@Table(name = "ing_terminal", indexes = {
        @Index(name = "idx_ing_terminal_serial_number", columnList = "serial_number"),
        @Index(name = "idx_ing_terminal_billing_account", columnList = "billing_account_id"),
        @Index(name = "idx_ing_terminal_subscription", columnList = "subscription_id")
})
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ing_terminal_seq") })
@NamedQueries({
        // The two serial-number lookups named getTerminalsBySerialNumber and
        // getTerminalBySerialNumber run identical JPQL, and both return every match.
        // getCountTerminalsBySubscriptionAndPeriod counts joined rows, so a terminal with two
        // history rows for the same month adds two to the count. The NotThisSubscription query
        // navigates t.subscription.code, which makes it an inner join on subscription.
        // getActiveTerminalsBySubscriptionIdList returns ids, not entities.
        // getFirstActiveTerminalBySubscription has no ORDER BY, so which active row comes first is
        // left to the database. countDecomissionedBySubscriptionAndPeriod returns entities, not a
        // count. It keeps decommissioned terminals whose recognizingDate is null or falls in the
        // half-open range [start, end). For example, with start on the 1st of March and end on the
        // 1st of April, a date of 31 March matches and a date of 1 April does not.
        @NamedQuery(name = "Terminal.getTerminalsByBillingAccountCode", query = "SELECT t FROM Terminal t WHERE t.billingAccount.code = :billingAccountCode"),
        @NamedQuery(name = "Terminal.getTerminalsBySerialNumber", query = "SELECT t FROM Terminal t WHERE t.serialNumber = :serialNumber"),
        @NamedQuery(name = "Terminal.getCountTerminalsBySubscriptionAndPeriod", query = "SELECT count(t) FROM Terminal t join t.terminalHistoryList th WHERE t.subscription = :subscription and th.month = :month"),
        @NamedQuery(name = "Terminal.getTerminalsBySerialNumberAndNotThisSubscription", query = "SELECT t FROM Terminal t WHERE t.subscription.code <> :subscriptionCode AND t.serialNumber IN :serialNumberList"),
        @NamedQuery(name = "Terminal.getTerminalBySerialNumber", query = "SELECT t FROM Terminal t WHERE t.serialNumber = :serialNumber"),
        @NamedQuery(name = "Terminal.getTerminalsBySerialNumberList", query = "SELECT t FROM Terminal t WHERE t.serialNumber IN :serialNumberList"),
        @NamedQuery(name = "Terminal.getActiveTerminalsBySubscriptionIdList", query = "SELECT t.id FROM Terminal t JOIN t.subscription s WHERE s.id IN (:subscriptionIdList) AND t.decommissioningDate is null"),
        @NamedQuery(name = "Terminal.getFirstActiveTerminalBySubscription", query = "SELECT t FROM Terminal t  WHERE t.subscription = :subscription AND t.decommissioningDate is null"),
        @NamedQuery(name = "Terminal.countDecomissionedBySubscriptionAndPeriod", query = "SELECT t FROM Terminal t  WHERE t.subscription = :subscription AND (t.recognizingDate is null OR (t.recognizingDate >= :start and t.recognizingDate < :end)) AND t.decommissioningDate is not null")
})
public class Terminal extends AuditableEntity implements IEntity {

    // With property access, Hibernate reads and writes the id through getId and setId rather than
    // through the field. @JsonProperty keeps the id in JSON output even though the field is
    // protected.
    @Id
    @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
    @Column(name = "id")
    @Access(AccessType.PROPERTY)
    @JsonProperty
    protected Long id;


    // Loaded lazily. The join column is declared not null, so a terminal needs a billing account
    // before it is inserted. The billing-account-code query navigates this association.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id", nullable = false)
    private BillingAccount billingAccount;

    // Loaded lazily. The join column is not null, so a service instance must be set before insert.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_instance_id", nullable = false)
    private ServiceInstance serviceInstance;
    
    @Column(name = "serial_number")
    private String serialNumber;

    @Column(name = "comment_text")
    private String commentText;

    @Column(name = "counter_activation")
    private Long counterActivation;

    @Column(name = "counter_reference")
    private Long counterReference;

    // Included in equals and hashCode but not printed by toString.
    @Column(name = "last_active_period")
    private Date lastActivePeriod;

    // Loaded lazily and required, since the column is not null. Most named queries filter on this
    // association, either by entity or by its code or id.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id", nullable = false)
    private Subscription subscription;

    @Column(name = "type")
    private String type;

    @Column(name = "command_post")
    private String commandPost;

    // Null means the terminal is still active. The active-terminal queries and isDecommissioned
    // rely on exactly this null check.
    @Column(name = "decommissioning_date")
    private Date decommissioningDate;

    // The decommissioned-by-period query treats a null value as matching any period, and otherwise
    // requires a date in [start, end).
    @Column(name = "recognizing_date")
    private Date recognizingDate;

    // The foreign key lives on TerminalHistory's terminal field, as mappedBy shows.
    // CascadeType.ALL passes persist, merge, remove, refresh and detach from a terminal to its
    // history rows. The monthly count query joins through this list.
    @OneToMany(mappedBy = "terminal", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TerminalHistory> terminalHistoryList;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public Long getCounterActivation() {
        return counterActivation;
    }

    public void setCounterActivation(Long counterActivation) {
        this.counterActivation = counterActivation;
    }

    public Long getCounterReference() {
        return counterReference;
    }

    public void setCounterReference(Long counterReference) {
        this.counterReference = counterReference;
    }

    public Date getLastActivePeriod() {
        return lastActivePeriod;
    }

    public void setLastActivePeriod(Date lastActivePeriod) {
        this.lastActivePeriod = lastActivePeriod;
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

    // Derived from decommissioningDate rather than stored, so clearing that date makes the
    // terminal active again.
    public boolean isDecommissioned() {
        return getDecommissioningDate() != null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDecommissioningDate() {
        return decommissioningDate;
    }

    public void setDecommissioningDate(Date decommissioningDate) {
        this.decommissioningDate = decommissioningDate;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    // Returns false whatever the state of id, including before the entity has been persisted.
    public boolean isTransient() {
        return false;
    }

    @Override
    public String toString() {
        // Only the subscription's code is printed, and a null subscription prints as null instead
        // of failing. The decommissioning date is formatted through DateUtils.formatAsDate.
        // Billing account, service instance, history and the remaining dates are left out.
        return String.format(
                "id=%s,serialNumber=%s,counterActivation=%s,counterReference=%s,subscriptionCode=%s,type=%s,decommissioningDate=%s", id,
                serialNumber, counterActivation, counterReference, (subscription != null ? subscription.getCode() : null), type,
                DateUtils.formatAsDate(decommissioningDate));
    }

    public String getCommandPost() {
        return commandPost;
    }

    public Date getRecognizingDate() {
        return recognizingDate;
    }

    // Returns the field itself, so elements added to or removed from this list are the ones
    // cascade acts on when the terminal is saved.
    public List<TerminalHistory> getTerminalHistoryList() {
        return terminalHistoryList;
    }

    public void setCommandPost(String commandPost) {
        this.commandPost = commandPost;
    }

    public void setRecognizingDate(Date recognizingDate) {
        this.recognizingDate = recognizingDate;
    }

    public void setTerminalHistoryList(List<TerminalHistory> terminalHistoryList) {
        this.terminalHistoryList = terminalHistoryList;
    }

    @Override
    public boolean equals(final Object o) {
        // The identity check returns early before any field is read.
        if (o == this) return true;
        if (!(o instanceof Terminal)) return false;
        final Terminal other = (Terminal) o;
        // Asking the other object's canEqual keeps the comparison symmetric when a subclass
        // overrides canEqual to accept only its own type.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // This null-safe pattern repeats for every field: two nulls match, exactly one null fails,
        // and otherwise the field's own equals decides.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$counterActivation = this.getCounterActivation();
        final Object other$counterActivation = other.getCounterActivation();
        if (this$counterActivation == null ? other$counterActivation != null : !this$counterActivation.equals(other$counterActivation)) return false;
        final Object this$counterReference = this.getCounterReference();
        final Object other$counterReference = other.getCounterReference();
        if (this$counterReference == null ? other$counterReference != null : !this$counterReference.equals(other$counterReference)) return false;
        final Object this$billingAccount = this.getBillingAccount();
        final Object other$billingAccount = other.getBillingAccount();
        // Associated entities are compared with their own equals, so the result depends on how
        // BillingAccount, ServiceInstance and Subscription define equality.
        if (this$billingAccount == null ? other$billingAccount != null : !this$billingAccount.equals(other$billingAccount)) return false;
        final Object this$serviceInstance = this.getServiceInstance();
        final Object other$serviceInstance = other.getServiceInstance();
        if (this$serviceInstance == null ? other$serviceInstance != null : !this$serviceInstance.equals(other$serviceInstance)) return false;
        final Object this$serialNumber = this.getSerialNumber();
        final Object other$serialNumber = other.getSerialNumber();
        if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber)) return false;
        final Object this$commentText = this.getCommentText();
        final Object other$commentText = other.getCommentText();
        if (this$commentText == null ? other$commentText != null : !this$commentText.equals(other$commentText)) return false;
        final Object this$lastActivePeriod = this.getLastActivePeriod();
        final Object other$lastActivePeriod = other.getLastActivePeriod();
        if (this$lastActivePeriod == null ? other$lastActivePeriod != null : !this$lastActivePeriod.equals(other$lastActivePeriod)) return false;
        final Object this$subscription = this.getSubscription();
        final Object other$subscription = other.getSubscription();
        if (this$subscription == null ? other$subscription != null : !this$subscription.equals(other$subscription)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$commandPost = this.getCommandPost();
        final Object other$commandPost = other.getCommandPost();
        if (this$commandPost == null ? other$commandPost != null : !this$commandPost.equals(other$commandPost)) return false;
        final Object this$decommissioningDate = this.getDecommissioningDate();
        final Object other$decommissioningDate = other.getDecommissioningDate();
        if (this$decommissioningDate == null ? other$decommissioningDate != null : !this$decommissioningDate.equals(other$decommissioningDate)) return false;
        final Object this$recognizingDate = this.getRecognizingDate();
        final Object other$recognizingDate = other.getRecognizingDate();
        if (this$recognizingDate == null ? other$recognizingDate != null : !this$recognizingDate.equals(other$recognizingDate)) return false;
        final Object this$terminalHistoryList = this.getTerminalHistoryList();
        final Object other$terminalHistoryList = other.getTerminalHistoryList();
        // The history lists are compared with List.equals, meaning the same elements in the same
        // order, each compared with TerminalHistory's equals.
        if (this$terminalHistoryList == null ? other$terminalHistoryList != null : !this$terminalHistoryList.equals(other$terminalHistoryList)) return false;
        return true;
    }

    // Subclasses that add state can override this to refuse equality with a plain Terminal.
    protected boolean canEqual(final Object other) {
        return other instanceof Terminal;
    }

    @Override
    public int hashCode() {
        // hashCode folds in the same fourteen values, in the same order as equals, so equal
        // terminals produce equal hashes. Changing any field after the terminal has been placed in
        // a hash-based collection changes its hash.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Each step multiplies the running result by 59 and adds either the field's hash or 43 for
        // null, and int overflow simply wraps. For example, with id and counterActivation both
        // null, the result goes from 1 to 1*59+43 = 102, then to 102*59+43 = 6061.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $counterActivation = this.getCounterActivation();
        result = result * PRIME + ($counterActivation == null ? 43 : $counterActivation.hashCode());
        final Object $counterReference = this.getCounterReference();
        result = result * PRIME + ($counterReference == null ? 43 : $counterReference.hashCode());
        final Object $billingAccount = this.getBillingAccount();
        result = result * PRIME + ($billingAccount == null ? 43 : $billingAccount.hashCode());
        final Object $serviceInstance = this.getServiceInstance();
        result = result * PRIME + ($serviceInstance == null ? 43 : $serviceInstance.hashCode());
        final Object $serialNumber = this.getSerialNumber();
        result = result * PRIME + ($serialNumber == null ? 43 : $serialNumber.hashCode());
        final Object $commentText = this.getCommentText();
        result = result * PRIME + ($commentText == null ? 43 : $commentText.hashCode());
        final Object $lastActivePeriod = this.getLastActivePeriod();
        result = result * PRIME + ($lastActivePeriod == null ? 43 : $lastActivePeriod.hashCode());
        final Object $subscription = this.getSubscription();
        result = result * PRIME + ($subscription == null ? 43 : $subscription.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $commandPost = this.getCommandPost();
        result = result * PRIME + ($commandPost == null ? 43 : $commandPost.hashCode());
        final Object $decommissioningDate = this.getDecommissioningDate();
        result = result * PRIME + ($decommissioningDate == null ? 43 : $decommissioningDate.hashCode());
        final Object $recognizingDate = this.getRecognizingDate();
        result = result * PRIME + ($recognizingDate == null ? 43 : $recognizingDate.hashCode());
        final Object $terminalHistoryList = this.getTerminalHistoryList();
        // The history list's hash comes from List.hashCode, which combines the hashes of the
        // elements in order.
        result = result * PRIME + ($terminalHistoryList == null ? 43 : $terminalHistoryList.hashCode());
        return result;
    }
}
