package org.cyberix.apiv2.billing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link InvoiceMatchedOperation}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableInvoiceMatchedOperation.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableInvoiceMatchedOperation.copyOf()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "InvoiceMatchedOperation", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@Immutable
public final class ImmutableInvoiceMatchedOperation implements InvoiceMatchedOperation {
  private final Long paymentId;
  private final Long matchingAmountId;
  private final String paymentCode;
  private final String paymentDescription;
  private final String matchingType;
  private final Date matchingDate;
  private final Date paymentDate;
  private final String paymentStatus;
  private final String paymentMethod;
  private final String paymentRef;
  private final BigDecimal amount;
  private final BigDecimal percentageCovered;
  private final String rejectedDescription;
  private final String rejectedCode;

  private ImmutableInvoiceMatchedOperation(
      Long paymentId,
      Long matchingAmountId,
      String paymentCode,
      String paymentDescription,
      String matchingType,
      Date matchingDate,
      Date paymentDate,
      String paymentStatus,
      String paymentMethod,
      String paymentRef,
      BigDecimal amount,
      BigDecimal percentageCovered,
      String rejectedDescription,
      String rejectedCode) {
    this.paymentId = paymentId;
    this.matchingAmountId = matchingAmountId;
    this.paymentCode = paymentCode;
    this.paymentDescription = paymentDescription;
    this.matchingType = matchingType;
    this.matchingDate = matchingDate;
    this.paymentDate = paymentDate;
    this.paymentStatus = paymentStatus;
    this.paymentMethod = paymentMethod;
    this.paymentRef = paymentRef;
    this.amount = amount;
    this.percentageCovered = percentageCovered;
    this.rejectedDescription = rejectedDescription;
    this.rejectedCode = rejectedCode;
  }

  /**
   * @return The value of the {@code paymentId} attribute
   */
  @JsonProperty("paymentId")
  @Override
  public Long getPaymentId() {
    return paymentId;
  }

  /**
   * @return The value of the {@code matchingAmountId} attribute
   */
  @JsonProperty("matchingAmountId")
  @Override
  public Long getMatchingAmountId() {
    return matchingAmountId;
  }

  /**
   * @return The value of the {@code paymentCode} attribute
   */
  @JsonProperty("paymentCode")
  @Override
  public String getPaymentCode() {
    return paymentCode;
  }

  /**
   * @return The value of the {@code paymentDescription} attribute
   */
  @JsonProperty("paymentDescription")
  @Override
  public String getPaymentDescription() {
    return paymentDescription;
  }

  /**
   * @return The value of the {@code matchingType} attribute
   */
  @JsonProperty("matchingType")
  @Override
  public String getMatchingType() {
    return matchingType;
  }

  /**
   * @return The value of the {@code matchingDate} attribute
   */
  @JsonProperty("matchingDate")
  @Override
  public Date getMatchingDate() {
    return matchingDate;
  }

  /**
   * @return The value of the {@code paymentDate} attribute
   */
  @JsonProperty("paymentDate")
  @Override
  public Date getPaymentDate() {
    return paymentDate;
  }

  /**
   * @return The value of the {@code paymentStatus} attribute
   */
  @JsonProperty("paymentStatus")
  @Override
  public String getPaymentStatus() {
    return paymentStatus;
  }

  /**
   * @return The value of the {@code paymentMethod} attribute
   */
  @JsonProperty("paymentMethod")
  @Override
  public String getPaymentMethod() {
    return paymentMethod;
  }

  /**
   * @return The value of the {@code paymentRef} attribute
   */
  @JsonProperty("paymentRef")
  @Override
  public String getPaymentRef() {
    return paymentRef;
  }

  /**
   * @return The value of the {@code amount} attribute
   */
  @JsonProperty("amount")
  @Override
  public BigDecimal getAmount() {
    return amount;
  }

  /**
   * @return The value of the {@code percentageCovered} attribute
   */
  @JsonProperty("percentageCovered")
  @Override
  public BigDecimal getPercentageCovered() {
    return percentageCovered;
  }

  /**
   * @return The value of the {@code rejectedDescription} attribute
   */
  @JsonProperty("rejectedDescription")
  @Override
  public String getRejectedDescription() {
    return rejectedDescription;
  }

  /**
   * @return The value of the {@code rejectedCode} attribute
   */
  @JsonProperty("rejectedCode")
  @Override
  public String getRejectedCode() {
    return rejectedCode;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentId() paymentId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentId(Long value) {
    Long newValue = Objects.requireNonNull(value, "paymentId");
    if (this.paymentId.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        newValue,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getMatchingAmountId() matchingAmountId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for matchingAmountId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withMatchingAmountId(Long value) {
    Long newValue = Objects.requireNonNull(value, "matchingAmountId");
    if (this.matchingAmountId.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        newValue,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentCode() paymentCode} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentCode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentCode(String value) {
    String newValue = Objects.requireNonNull(value, "paymentCode");
    if (this.paymentCode.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        newValue,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentDescription() paymentDescription} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentDescription
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentDescription(String value) {
    String newValue = Objects.requireNonNull(value, "paymentDescription");
    if (this.paymentDescription.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        newValue,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getMatchingType() matchingType} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for matchingType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withMatchingType(String value) {
    String newValue = Objects.requireNonNull(value, "matchingType");
    if (this.matchingType.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        newValue,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getMatchingDate() matchingDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for matchingDate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withMatchingDate(Date value) {
    if (this.matchingDate == value) return this;
    Date newValue = Objects.requireNonNull(value, "matchingDate");
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        newValue,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentDate() paymentDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentDate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentDate(Date value) {
    if (this.paymentDate == value) return this;
    Date newValue = Objects.requireNonNull(value, "paymentDate");
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        newValue,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentStatus() paymentStatus} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentStatus
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentStatus(String value) {
    String newValue = Objects.requireNonNull(value, "paymentStatus");
    if (this.paymentStatus.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        newValue,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentMethod() paymentMethod} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentMethod
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentMethod(String value) {
    String newValue = Objects.requireNonNull(value, "paymentMethod");
    if (this.paymentMethod.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        newValue,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPaymentRef() paymentRef} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paymentRef
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPaymentRef(String value) {
    String newValue = Objects.requireNonNull(value, "paymentRef");
    if (this.paymentRef.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        newValue,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getAmount() amount} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for amount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withAmount(BigDecimal value) {
    BigDecimal newValue = Objects.requireNonNull(value, "amount");
    if (this.amount.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        newValue,
        this.percentageCovered,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getPercentageCovered() percentageCovered} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for percentageCovered
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withPercentageCovered(BigDecimal value) {
    BigDecimal newValue = Objects.requireNonNull(value, "percentageCovered");
    if (this.percentageCovered.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        newValue,
        this.rejectedDescription,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getRejectedDescription() rejectedDescription} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rejectedDescription
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withRejectedDescription(String value) {
    String newValue = Objects.requireNonNull(value, "rejectedDescription");
    if (this.rejectedDescription.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        newValue,
        this.rejectedCode);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvoiceMatchedOperation#getRejectedCode() rejectedCode} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rejectedCode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInvoiceMatchedOperation withRejectedCode(String value) {
    String newValue = Objects.requireNonNull(value, "rejectedCode");
    if (this.rejectedCode.equals(newValue)) return this;
    return new ImmutableInvoiceMatchedOperation(
        this.paymentId,
        this.matchingAmountId,
        this.paymentCode,
        this.paymentDescription,
        this.matchingType,
        this.matchingDate,
        this.paymentDate,
        this.paymentStatus,
        this.paymentMethod,
        this.paymentRef,
        this.amount,
        this.percentageCovered,
        this.rejectedDescription,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableInvoiceMatchedOperation} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableInvoiceMatchedOperation
        && equalTo((ImmutableInvoiceMatchedOperation) another);
  }

  private boolean equalTo(ImmutableInvoiceMatchedOperation another) {
    return paymentId.equals(another.paymentId)
        && matchingAmountId.equals(another.matchingAmountId)
        && paymentCode.equals(another.paymentCode)
        && paymentDescription.equals(another.paymentDescription)
        && matchingType.equals(another.matchingType)
        && matchingDate.equals(another.matchingDate)
        && paymentDate.equals(another.paymentDate)
        && paymentStatus.equals(another.paymentStatus)
        && paymentMethod.equals(another.paymentMethod)
        && paymentRef.equals(another.paymentRef)
        && amount.equals(another.amount)
        && percentageCovered.equals(another.percentageCovered)
        && rejectedDescription.equals(another.rejectedDescription)
        && rejectedCode.equals(another.rejectedCode);
  }

  /**
   * Computes a hash code from attributes: {@code paymentId}, {@code matchingAmountId}, {@code paymentCode}, {@code paymentDescription}, {@code matchingType}, {@code matchingDate}, {@code paymentDate}, {@code paymentStatus}, {@code paymentMethod}, {@code paymentRef}, {@code amount}, {@code percentageCovered}, {@code rejectedDescription}, {@code rejectedCode}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + paymentId.hashCode();
    h += (h << 5) + matchingAmountId.hashCode();
    h += (h << 5) + paymentCode.hashCode();
    h += (h << 5) + paymentDescription.hashCode();
    h += (h << 5) + matchingType.hashCode();
    h += (h << 5) + matchingDate.hashCode();
    h += (h << 5) + paymentDate.hashCode();
    h += (h << 5) + paymentStatus.hashCode();
    h += (h << 5) + paymentMethod.hashCode();
    h += (h << 5) + paymentRef.hashCode();
    h += (h << 5) + amount.hashCode();
    h += (h << 5) + percentageCovered.hashCode();
    h += (h << 5) + rejectedDescription.hashCode();
    h += (h << 5) + rejectedCode.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code InvoiceMatchedOperation} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "InvoiceMatchedOperation{"
        + "paymentId=" + paymentId
        + ", matchingAmountId=" + matchingAmountId
        + ", paymentCode=" + paymentCode
        + ", paymentDescription=" + paymentDescription
        + ", matchingType=" + matchingType
        + ", matchingDate=" + matchingDate
        + ", paymentDate=" + paymentDate
        + ", paymentStatus=" + paymentStatus
        + ", paymentMethod=" + paymentMethod
        + ", paymentRef=" + paymentRef
        + ", amount=" + amount
        + ", percentageCovered=" + percentageCovered
        + ", rejectedDescription=" + rejectedDescription
        + ", rejectedCode=" + rejectedCode
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "InvoiceMatchedOperation", generator = "Immutables")
  static final class Json implements InvoiceMatchedOperation {
    @Nullable Long paymentId;
    @Nullable Long matchingAmountId;
    @Nullable String paymentCode;
    @Nullable String paymentDescription;
    @Nullable String matchingType;
    @Nullable Date matchingDate;
    @Nullable Date paymentDate;
    @Nullable String paymentStatus;
    @Nullable String paymentMethod;
    @Nullable String paymentRef;
    @Nullable BigDecimal amount;
    @Nullable BigDecimal percentageCovered;
    @Nullable String rejectedDescription;
    @Nullable String rejectedCode;
    @JsonProperty("paymentId")
    public void setPaymentId(Long paymentId) {
      this.paymentId = paymentId;
    }
    @JsonProperty("matchingAmountId")
    public void setMatchingAmountId(Long matchingAmountId) {
      this.matchingAmountId = matchingAmountId;
    }
    @JsonProperty("paymentCode")
    public void setPaymentCode(String paymentCode) {
      this.paymentCode = paymentCode;
    }
    @JsonProperty("paymentDescription")
    public void setPaymentDescription(String paymentDescription) {
      this.paymentDescription = paymentDescription;
    }
    @JsonProperty("matchingType")
    public void setMatchingType(String matchingType) {
      this.matchingType = matchingType;
    }
    @JsonProperty("matchingDate")
    public void setMatchingDate(Date matchingDate) {
      this.matchingDate = matchingDate;
    }
    @JsonProperty("paymentDate")
    public void setPaymentDate(Date paymentDate) {
      this.paymentDate = paymentDate;
    }
    @JsonProperty("paymentStatus")
    public void setPaymentStatus(String paymentStatus) {
      this.paymentStatus = paymentStatus;
    }
    @JsonProperty("paymentMethod")
    public void setPaymentMethod(String paymentMethod) {
      this.paymentMethod = paymentMethod;
    }
    @JsonProperty("paymentRef")
    public void setPaymentRef(String paymentRef) {
      this.paymentRef = paymentRef;
    }
    @JsonProperty("amount")
    public void setAmount(BigDecimal amount) {
      this.amount = amount;
    }
    @JsonProperty("percentageCovered")
    public void setPercentageCovered(BigDecimal percentageCovered) {
      this.percentageCovered = percentageCovered;
    }
    @JsonProperty("rejectedDescription")
    public void setRejectedDescription(String rejectedDescription) {
      this.rejectedDescription = rejectedDescription;
    }
    @JsonProperty("rejectedCode")
    public void setRejectedCode(String rejectedCode) {
      this.rejectedCode = rejectedCode;
    }
    @Override
    public Long getPaymentId() { throw new UnsupportedOperationException(); }
    @Override
    public Long getMatchingAmountId() { throw new UnsupportedOperationException(); }
    @Override
    public String getPaymentCode() { throw new UnsupportedOperationException(); }
    @Override
    public String getPaymentDescription() { throw new UnsupportedOperationException(); }
    @Override
    public String getMatchingType() { throw new UnsupportedOperationException(); }
    @Override
    public Date getMatchingDate() { throw new UnsupportedOperationException(); }
    @Override
    public Date getPaymentDate() { throw new UnsupportedOperationException(); }
    @Override
    public String getPaymentStatus() { throw new UnsupportedOperationException(); }
    @Override
    public String getPaymentMethod() { throw new UnsupportedOperationException(); }
    @Override
    public String getPaymentRef() { throw new UnsupportedOperationException(); }
    @Override
    public BigDecimal getAmount() { throw new UnsupportedOperationException(); }
    @Override
    public BigDecimal getPercentageCovered() { throw new UnsupportedOperationException(); }
    @Override
    public String getRejectedDescription() { throw new UnsupportedOperationException(); }
    @Override
    public String getRejectedCode() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableInvoiceMatchedOperation fromJson(Json json) {
    Builder builder = ImmutableInvoiceMatchedOperation.builder();
    if (json.paymentId != null) {
      builder.paymentId(json.paymentId);
    }
    if (json.matchingAmountId != null) {
      builder.matchingAmountId(json.matchingAmountId);
    }
    if (json.paymentCode != null) {
      builder.paymentCode(json.paymentCode);
    }
    if (json.paymentDescription != null) {
      builder.paymentDescription(json.paymentDescription);
    }
    if (json.matchingType != null) {
      builder.matchingType(json.matchingType);
    }
    if (json.matchingDate != null) {
      builder.matchingDate(json.matchingDate);
    }
    if (json.paymentDate != null) {
      builder.paymentDate(json.paymentDate);
    }
    if (json.paymentStatus != null) {
      builder.paymentStatus(json.paymentStatus);
    }
    if (json.paymentMethod != null) {
      builder.paymentMethod(json.paymentMethod);
    }
    if (json.paymentRef != null) {
      builder.paymentRef(json.paymentRef);
    }
    if (json.amount != null) {
      builder.amount(json.amount);
    }
    if (json.percentageCovered != null) {
      builder.percentageCovered(json.percentageCovered);
    }
    if (json.rejectedDescription != null) {
      builder.rejectedDescription(json.rejectedDescription);
    }
    if (json.rejectedCode != null) {
      builder.rejectedCode(json.rejectedCode);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link InvoiceMatchedOperation} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable InvoiceMatchedOperation instance
   */
  public static ImmutableInvoiceMatchedOperation copyOf(InvoiceMatchedOperation instance) {
    if (instance instanceof ImmutableInvoiceMatchedOperation) {
      return (ImmutableInvoiceMatchedOperation) instance;
    }
    return ImmutableInvoiceMatchedOperation.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableInvoiceMatchedOperation ImmutableInvoiceMatchedOperation}.
   * <pre>
   * ImmutableInvoiceMatchedOperation.builder()
   *    .paymentId(Long) // required {@link InvoiceMatchedOperation#getPaymentId() paymentId}
   *    .matchingAmountId(Long) // required {@link InvoiceMatchedOperation#getMatchingAmountId() matchingAmountId}
   *    .paymentCode(String) // required {@link InvoiceMatchedOperation#getPaymentCode() paymentCode}
   *    .paymentDescription(String) // required {@link InvoiceMatchedOperation#getPaymentDescription() paymentDescription}
   *    .matchingType(String) // required {@link InvoiceMatchedOperation#getMatchingType() matchingType}
   *    .matchingDate(java.util.Date) // required {@link InvoiceMatchedOperation#getMatchingDate() matchingDate}
   *    .paymentDate(java.util.Date) // required {@link InvoiceMatchedOperation#getPaymentDate() paymentDate}
   *    .paymentStatus(String) // required {@link InvoiceMatchedOperation#getPaymentStatus() paymentStatus}
   *    .paymentMethod(String) // required {@link InvoiceMatchedOperation#getPaymentMethod() paymentMethod}
   *    .paymentRef(String) // required {@link InvoiceMatchedOperation#getPaymentRef() paymentRef}
   *    .amount(BigDecimal) // required {@link InvoiceMatchedOperation#getAmount() amount}
   *    .percentageCovered(BigDecimal) // required {@link InvoiceMatchedOperation#getPercentageCovered() percentageCovered}
   *    .rejectedDescription(String) // required {@link InvoiceMatchedOperation#getRejectedDescription() rejectedDescription}
   *    .rejectedCode(String) // required {@link InvoiceMatchedOperation#getRejectedCode() rejectedCode}
   *    .build();
   * </pre>
   * @return A new ImmutableInvoiceMatchedOperation builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableInvoiceMatchedOperation ImmutableInvoiceMatchedOperation}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "InvoiceMatchedOperation", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_PAYMENT_ID = 0x1L;
    private static final long INIT_BIT_MATCHING_AMOUNT_ID = 0x2L;
    private static final long INIT_BIT_PAYMENT_CODE = 0x4L;
    private static final long INIT_BIT_PAYMENT_DESCRIPTION = 0x8L;
    private static final long INIT_BIT_MATCHING_TYPE = 0x10L;
    private static final long INIT_BIT_MATCHING_DATE = 0x20L;
    private static final long INIT_BIT_PAYMENT_DATE = 0x40L;
    private static final long INIT_BIT_PAYMENT_STATUS = 0x80L;
    private static final long INIT_BIT_PAYMENT_METHOD = 0x100L;
    private static final long INIT_BIT_PAYMENT_REF = 0x200L;
    private static final long INIT_BIT_AMOUNT = 0x400L;
    private static final long INIT_BIT_PERCENTAGE_COVERED = 0x800L;
    private static final long INIT_BIT_REJECTED_DESCRIPTION = 0x1000L;
    private static final long INIT_BIT_REJECTED_CODE = 0x2000L;
    private long initBits = 0x3fffL;

    private @Nullable Long paymentId;
    private @Nullable Long matchingAmountId;
    private @Nullable String paymentCode;
    private @Nullable String paymentDescription;
    private @Nullable String matchingType;
    private @Nullable Date matchingDate;
    private @Nullable Date paymentDate;
    private @Nullable String paymentStatus;
    private @Nullable String paymentMethod;
    private @Nullable String paymentRef;
    private @Nullable BigDecimal amount;
    private @Nullable BigDecimal percentageCovered;
    private @Nullable String rejectedDescription;
    private @Nullable String rejectedCode;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code InvoiceMatchedOperation} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(InvoiceMatchedOperation instance) {
      Objects.requireNonNull(instance, "instance");
      paymentId(instance.getPaymentId());
      matchingAmountId(instance.getMatchingAmountId());
      paymentCode(instance.getPaymentCode());
      paymentDescription(instance.getPaymentDescription());
      matchingType(instance.getMatchingType());
      matchingDate(instance.getMatchingDate());
      paymentDate(instance.getPaymentDate());
      paymentStatus(instance.getPaymentStatus());
      paymentMethod(instance.getPaymentMethod());
      paymentRef(instance.getPaymentRef());
      amount(instance.getAmount());
      percentageCovered(instance.getPercentageCovered());
      rejectedDescription(instance.getRejectedDescription());
      rejectedCode(instance.getRejectedCode());
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentId() paymentId} attribute.
     * @param paymentId The value for paymentId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentId")
    public final Builder paymentId(Long paymentId) {
      this.paymentId = Objects.requireNonNull(paymentId, "paymentId");
      initBits &= ~INIT_BIT_PAYMENT_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getMatchingAmountId() matchingAmountId} attribute.
     * @param matchingAmountId The value for matchingAmountId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("matchingAmountId")
    public final Builder matchingAmountId(Long matchingAmountId) {
      this.matchingAmountId = Objects.requireNonNull(matchingAmountId, "matchingAmountId");
      initBits &= ~INIT_BIT_MATCHING_AMOUNT_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentCode() paymentCode} attribute.
     * @param paymentCode The value for paymentCode 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentCode")
    public final Builder paymentCode(String paymentCode) {
      this.paymentCode = Objects.requireNonNull(paymentCode, "paymentCode");
      initBits &= ~INIT_BIT_PAYMENT_CODE;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentDescription() paymentDescription} attribute.
     * @param paymentDescription The value for paymentDescription 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentDescription")
    public final Builder paymentDescription(String paymentDescription) {
      this.paymentDescription = Objects.requireNonNull(paymentDescription, "paymentDescription");
      initBits &= ~INIT_BIT_PAYMENT_DESCRIPTION;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getMatchingType() matchingType} attribute.
     * @param matchingType The value for matchingType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("matchingType")
    public final Builder matchingType(String matchingType) {
      this.matchingType = Objects.requireNonNull(matchingType, "matchingType");
      initBits &= ~INIT_BIT_MATCHING_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getMatchingDate() matchingDate} attribute.
     * @param matchingDate The value for matchingDate 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("matchingDate")
    public final Builder matchingDate(Date matchingDate) {
      this.matchingDate = Objects.requireNonNull(matchingDate, "matchingDate");
      initBits &= ~INIT_BIT_MATCHING_DATE;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentDate() paymentDate} attribute.
     * @param paymentDate The value for paymentDate 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentDate")
    public final Builder paymentDate(Date paymentDate) {
      this.paymentDate = Objects.requireNonNull(paymentDate, "paymentDate");
      initBits &= ~INIT_BIT_PAYMENT_DATE;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentStatus() paymentStatus} attribute.
     * @param paymentStatus The value for paymentStatus 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentStatus")
    public final Builder paymentStatus(String paymentStatus) {
      this.paymentStatus = Objects.requireNonNull(paymentStatus, "paymentStatus");
      initBits &= ~INIT_BIT_PAYMENT_STATUS;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentMethod() paymentMethod} attribute.
     * @param paymentMethod The value for paymentMethod 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentMethod")
    public final Builder paymentMethod(String paymentMethod) {
      this.paymentMethod = Objects.requireNonNull(paymentMethod, "paymentMethod");
      initBits &= ~INIT_BIT_PAYMENT_METHOD;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPaymentRef() paymentRef} attribute.
     * @param paymentRef The value for paymentRef 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("paymentRef")
    public final Builder paymentRef(String paymentRef) {
      this.paymentRef = Objects.requireNonNull(paymentRef, "paymentRef");
      initBits &= ~INIT_BIT_PAYMENT_REF;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getAmount() amount} attribute.
     * @param amount The value for amount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("amount")
    public final Builder amount(BigDecimal amount) {
      this.amount = Objects.requireNonNull(amount, "amount");
      initBits &= ~INIT_BIT_AMOUNT;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getPercentageCovered() percentageCovered} attribute.
     * @param percentageCovered The value for percentageCovered 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("percentageCovered")
    public final Builder percentageCovered(BigDecimal percentageCovered) {
      this.percentageCovered = Objects.requireNonNull(percentageCovered, "percentageCovered");
      initBits &= ~INIT_BIT_PERCENTAGE_COVERED;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getRejectedDescription() rejectedDescription} attribute.
     * @param rejectedDescription The value for rejectedDescription 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("rejectedDescription")
    public final Builder rejectedDescription(String rejectedDescription) {
      this.rejectedDescription = Objects.requireNonNull(rejectedDescription, "rejectedDescription");
      initBits &= ~INIT_BIT_REJECTED_DESCRIPTION;
      return this;
    }

    /**
     * Initializes the value for the {@link InvoiceMatchedOperation#getRejectedCode() rejectedCode} attribute.
     * @param rejectedCode The value for rejectedCode 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("rejectedCode")
    public final Builder rejectedCode(String rejectedCode) {
      this.rejectedCode = Objects.requireNonNull(rejectedCode, "rejectedCode");
      initBits &= ~INIT_BIT_REJECTED_CODE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableInvoiceMatchedOperation ImmutableInvoiceMatchedOperation}.
     * @return An immutable instance of InvoiceMatchedOperation
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableInvoiceMatchedOperation build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableInvoiceMatchedOperation(
          paymentId,
          matchingAmountId,
          paymentCode,
          paymentDescription,
          matchingType,
          matchingDate,
          paymentDate,
          paymentStatus,
          paymentMethod,
          paymentRef,
          amount,
          percentageCovered,
          rejectedDescription,
          rejectedCode);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PAYMENT_ID) != 0) attributes.add("paymentId");
      if ((initBits & INIT_BIT_MATCHING_AMOUNT_ID) != 0) attributes.add("matchingAmountId");
      if ((initBits & INIT_BIT_PAYMENT_CODE) != 0) attributes.add("paymentCode");
      if ((initBits & INIT_BIT_PAYMENT_DESCRIPTION) != 0) attributes.add("paymentDescription");
      if ((initBits & INIT_BIT_MATCHING_TYPE) != 0) attributes.add("matchingType");
      if ((initBits & INIT_BIT_MATCHING_DATE) != 0) attributes.add("matchingDate");
      if ((initBits & INIT_BIT_PAYMENT_DATE) != 0) attributes.add("paymentDate");
      if ((initBits & INIT_BIT_PAYMENT_STATUS) != 0) attributes.add("paymentStatus");
      if ((initBits & INIT_BIT_PAYMENT_METHOD) != 0) attributes.add("paymentMethod");
      if ((initBits & INIT_BIT_PAYMENT_REF) != 0) attributes.add("paymentRef");
      if ((initBits & INIT_BIT_AMOUNT) != 0) attributes.add("amount");
      if ((initBits & INIT_BIT_PERCENTAGE_COVERED) != 0) attributes.add("percentageCovered");
      if ((initBits & INIT_BIT_REJECTED_DESCRIPTION) != 0) attributes.add("rejectedDescription");
      if ((initBits & INIT_BIT_REJECTED_CODE) != 0) attributes.add("rejectedCode");
      return "Cannot build InvoiceMatchedOperation, some of required attributes are not set " + attributes;
    }
  }
}
