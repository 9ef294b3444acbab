package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "SignatureRequestWebHookPayload", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
public final class ImmutableSignatureRequestWebHookPayload implements SignatureRequestWebHookPayload {
  private final @Nullable String eventId;
  private final @Nullable String eventName;
  private final @Nullable Date eventTime;
  private final @Nullable String subscriptionId;
  private final @Nullable String subscriptionDescription;
  private final boolean sandbox;
  private final @Nullable WebhookData data;

  private ImmutableSignatureRequestWebHookPayload(
      @Nullable String eventId,
      @Nullable String eventName,
      @Nullable Date eventTime,
      @Nullable String subscriptionId,
      @Nullable String subscriptionDescription,
      boolean sandbox,
      @Nullable WebhookData data) {
    this.eventId = eventId;
    this.eventName = eventName;
    this.eventTime = eventTime;
    this.subscriptionId = subscriptionId;
    this.subscriptionDescription = subscriptionDescription;
    this.sandbox = sandbox;
    this.data = data;
  }

  /**
   * Returns the value of the {@code eventId} attribute
   */
  @JsonProperty("event_id")
  @Override
  public @Nullable String getEventId() {
    return eventId;
  }

  /**
   * Returns the value of the {@code eventName} attribute
   */
  @JsonProperty("event_name")
  @Override
  public @Nullable String getEventName() {
    return eventName;
  }

  /**
   * Returns the value of the {@code eventTime} attribute
   */
  @JsonProperty("event_time")
  @Override
  public @Nullable Date getEventTime() {
    return eventTime;
  }

  /**
   * Returns the value of the {@code subscriptionId} attribute
   */
  @JsonProperty("subscription_id")
  @Override
  public @Nullable String getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * Returns the value of the {@code subscriptionDescription} attribute
   */
  @JsonProperty("subscription_description")
  @Override
  public @Nullable String getSubscriptionDescription() {
    return subscriptionDescription;
  }

  /**
   * Returns the value of the {@code sandbox} attribute
   */
  @JsonProperty("sandbox")
  @Override
  public boolean getSandbox() {
    return sandbox;
  }

  /**
   * Returns the value of the {@code data} attribute
   */
  @JsonProperty("data")
  @Override
  public @Nullable WebhookData getData() {
    return data;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getEventId() eventId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventId (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withEventId(@Nullable String value) {
    if (Objects.equals(this.eventId, value)) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        value,
        this.eventName,
        this.eventTime,
        this.subscriptionId,
        this.subscriptionDescription,
        this.sandbox,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getEventName() eventName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventName (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withEventName(@Nullable String value) {
    if (Objects.equals(this.eventName, value)) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        value,
        this.eventTime,
        this.subscriptionId,
        this.subscriptionDescription,
        this.sandbox,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getEventTime() eventTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventTime (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withEventTime(@Nullable Date value) {
    if (this.eventTime == value) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        this.eventName,
        value,
        this.subscriptionId,
        this.subscriptionDescription,
        this.sandbox,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getSubscriptionId() subscriptionId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for subscriptionId (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withSubscriptionId(@Nullable String value) {
    if (Objects.equals(this.subscriptionId, value)) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        this.eventName,
        this.eventTime,
        value,
        this.subscriptionDescription,
        this.sandbox,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getSubscriptionDescription() subscriptionDescription} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for subscriptionDescription (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withSubscriptionDescription(@Nullable String value) {
    if (Objects.equals(this.subscriptionDescription, value)) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        this.eventName,
        this.eventTime,
        this.subscriptionId,
        value,
        this.sandbox,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getSandbox() sandbox} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sandbox
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withSandbox(boolean value) {
    if (this.sandbox == value) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        this.eventName,
        this.eventTime,
        this.subscriptionId,
        this.subscriptionDescription,
        value,
        this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureRequestWebHookPayload#getData() data} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for data (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureRequestWebHookPayload withData(@Nullable WebhookData value) {
    if (this.data == value) return this;
    return new ImmutableSignatureRequestWebHookPayload(
        this.eventId,
        this.eventName,
        this.eventTime,
        this.subscriptionId,
        this.subscriptionDescription,
        this.sandbox,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSignatureRequestWebHookPayload} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSignatureRequestWebHookPayload
        && equalTo((ImmutableSignatureRequestWebHookPayload) another);
  }

  private boolean equalTo(ImmutableSignatureRequestWebHookPayload another) {
    return Objects.equals(eventId, another.eventId)
        && Objects.equals(eventName, another.eventName)
        && Objects.equals(eventTime, another.eventTime)
        && Objects.equals(subscriptionId, another.subscriptionId)
        && Objects.equals(subscriptionDescription, another.subscriptionDescription)
        && sandbox == another.sandbox
        && Objects.equals(data, another.data);
  }

  /**
   * Computes a hash code from attributes: {@code eventId}, {@code eventName}, {@code eventTime}, {@code subscriptionId}, {@code subscriptionDescription}, {@code sandbox}, {@code data}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(eventId);
    h += (h << 5) + Objects.hashCode(eventName);
    h += (h << 5) + Objects.hashCode(eventTime);
    h += (h << 5) + Objects.hashCode(subscriptionId);
    h += (h << 5) + Objects.hashCode(subscriptionDescription);
    h += (h << 5) + Booleans.hashCode(sandbox);
    h += (h << 5) + Objects.hashCode(data);
    return h;
  }

  /**
   * Prints the immutable value {@code SignatureRequestWebHookPayload} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("SignatureRequestWebHookPayload")
        .omitNullValues()
        .add("eventId", eventId)
        .add("eventName", eventName)
        .add("eventTime", eventTime)
        .add("subscriptionId", subscriptionId)
        .add("subscriptionDescription", subscriptionDescription)
        .add("sandbox", sandbox)
        .add("data", data)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "SignatureRequestWebHookPayload", generator = "Immutables")
  static final class Json implements SignatureRequestWebHookPayload {
    @Nullable String eventId;
    @Nullable String eventName;
    @Nullable Date eventTime;
    @Nullable String subscriptionId;
    @Nullable String subscriptionDescription;
    boolean sandbox;
    boolean sandboxIsSet;
    @Nullable WebhookData data;
    @JsonProperty("event_id")
    public void setEventId(@Nullable String eventId) {
      this.eventId = eventId;
    }
    @JsonProperty("event_name")
    public void setEventName(@Nullable String eventName) {
      this.eventName = eventName;
    }
    @JsonProperty("event_time")
    public void setEventTime(@Nullable Date eventTime) {
      this.eventTime = eventTime;
    }
    @JsonProperty("subscription_id")
    public void setSubscriptionId(@Nullable String subscriptionId) {
      this.subscriptionId = subscriptionId;
    }
    @JsonProperty("subscription_description")
    public void setSubscriptionDescription(@Nullable String subscriptionDescription) {
      this.subscriptionDescription = subscriptionDescription;
    }
    @JsonProperty("sandbox")
    public void setSandbox(boolean sandbox) {
      this.sandbox = sandbox;
      this.sandboxIsSet = true;
    }
    @JsonProperty("data")
    public void setData(@Nullable WebhookData data) {
      this.data = data;
    }
    @Override
    public String getEventId() { throw new UnsupportedOperationException(); }
    @Override
    public String getEventName() { throw new UnsupportedOperationException(); }
    @Override
    public Date getEventTime() { throw new UnsupportedOperationException(); }
    @Override
    public String getSubscriptionId() { throw new UnsupportedOperationException(); }
    @Override
    public String getSubscriptionDescription() { throw new UnsupportedOperationException(); }
    @Override
    public boolean getSandbox() { throw new UnsupportedOperationException(); }
    @Override
    public WebhookData getData() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableSignatureRequestWebHookPayload fromJson(Json json) {
    ImmutableSignatureRequestWebHookPayload.Builder builder = ImmutableSignatureRequestWebHookPayload.builder();
    if (json.eventId != null) {
      builder.eventId(json.eventId);
    }
    if (json.eventName != null) {
      builder.eventName(json.eventName);
    }
    if (json.eventTime != null) {
      builder.eventTime(json.eventTime);
    }
    if (json.subscriptionId != null) {
      builder.subscriptionId(json.subscriptionId);
    }
    if (json.subscriptionDescription != null) {
      builder.subscriptionDescription(json.subscriptionDescription);
    }
    if (json.sandboxIsSet) {
      builder.sandbox(json.sandbox);
    }
    if (json.data != null) {
      builder.data(json.data);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link SignatureRequestWebHookPayload} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SignatureRequestWebHookPayload instance
   */
  public static ImmutableSignatureRequestWebHookPayload copyOf(SignatureRequestWebHookPayload instance) {
    if (instance instanceof ImmutableSignatureRequestWebHookPayload) {
      return (ImmutableSignatureRequestWebHookPayload) instance;
    }
    return ImmutableSignatureRequestWebHookPayload.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSignatureRequestWebHookPayload ImmutableSignatureRequestWebHookPayload}.
   * <pre>
   * ImmutableSignatureRequestWebHookPayload.builder()
   *    .eventId(String | null) // nullable {@link SignatureRequestWebHookPayload#getEventId() eventId}
   *    .eventName(String | null) // nullable {@link SignatureRequestWebHookPayload#getEventName() eventName}
   *    .eventTime(Date | null) // nullable {@link SignatureRequestWebHookPayload#getEventTime() eventTime}
   *    .subscriptionId(String | null) // nullable {@link SignatureRequestWebHookPayload#getSubscriptionId() subscriptionId}
   *    .subscriptionDescription(String | null) // nullable {@link SignatureRequestWebHookPayload#getSubscriptionDescription() subscriptionDescription}
   *    .sandbox(boolean) // required {@link SignatureRequestWebHookPayload#getSandbox() sandbox}
   *    .data(org.cyberix.apiv2.esignature.WebhookData | null) // nullable {@link SignatureRequestWebHookPayload#getData() data}
   *    .build();
   * </pre>
   * @return A new ImmutableSignatureRequestWebHookPayload builder
   */
  public static ImmutableSignatureRequestWebHookPayload.Builder builder() {
    return new ImmutableSignatureRequestWebHookPayload.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSignatureRequestWebHookPayload ImmutableSignatureRequestWebHookPayload}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SignatureRequestWebHookPayload", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SANDBOX = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String eventId;
    private @Nullable String eventName;
    private @Nullable Date eventTime;
    private @Nullable String subscriptionId;
    private @Nullable String subscriptionDescription;
    private boolean sandbox;
    private @Nullable WebhookData data;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SignatureRequestWebHookPayload} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SignatureRequestWebHookPayload instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String eventIdValue = instance.getEventId();
      if (eventIdValue != null) {
        eventId(eventIdValue);
      }
      @Nullable String eventNameValue = instance.getEventName();
      if (eventNameValue != null) {
        eventName(eventNameValue);
      }
      @Nullable Date eventTimeValue = instance.getEventTime();
      if (eventTimeValue != null) {
        eventTime(eventTimeValue);
      }
      @Nullable String subscriptionIdValue = instance.getSubscriptionId();
      if (subscriptionIdValue != null) {
        subscriptionId(subscriptionIdValue);
      }
      @Nullable String subscriptionDescriptionValue = instance.getSubscriptionDescription();
      if (subscriptionDescriptionValue != null) {
        subscriptionDescription(subscriptionDescriptionValue);
      }
      sandbox(instance.getSandbox());
      @Nullable WebhookData dataValue = instance.getData();
      if (dataValue != null) {
        data(dataValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getEventId() eventId} attribute.
     * @param eventId The value for eventId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("event_id")
    public final Builder eventId(@Nullable String eventId) {
      this.eventId = eventId;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getEventName() eventName} attribute.
     * @param eventName The value for eventName (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("event_name")
    public final Builder eventName(@Nullable String eventName) {
      this.eventName = eventName;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getEventTime() eventTime} attribute.
     * @param eventTime The value for eventTime (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("event_time")
    public final Builder eventTime(@Nullable Date eventTime) {
      this.eventTime = eventTime;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getSubscriptionId() subscriptionId} attribute.
     * @param subscriptionId The value for subscriptionId (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("subscription_id")
    public final Builder subscriptionId(@Nullable String subscriptionId) {
      this.subscriptionId = subscriptionId;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getSubscriptionDescription() subscriptionDescription} attribute.
     * @param subscriptionDescription The value for subscriptionDescription (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("subscription_description")
    public final Builder subscriptionDescription(@Nullable String subscriptionDescription) {
      this.subscriptionDescription = subscriptionDescription;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getSandbox() sandbox} attribute.
     * @param sandbox The value for sandbox 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sandbox")
    public final Builder sandbox(boolean sandbox) {
      this.sandbox = sandbox;
      initBits &= ~INIT_BIT_SANDBOX;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureRequestWebHookPayload#getData() data} attribute.
     * @param data The value for data (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("data")
    public final Builder data(@Nullable WebhookData data) {
      this.data = data;
      return this;
    }

    /**
     * Builds a new {@link ImmutableSignatureRequestWebHookPayload ImmutableSignatureRequestWebHookPayload}.
     * @return An immutable instance of SignatureRequestWebHookPayload
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableSignatureRequestWebHookPayload build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableSignatureRequestWebHookPayload(
          eventId,
          eventName,
          eventTime,
          subscriptionId,
          subscriptionDescription,
          sandbox,
          data);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SANDBOX) != 0) attributes.add("sandbox");
      return "Cannot build SignatureRequestWebHookPayload, some of required attributes are not set " + attributes;
    }
  }
}
