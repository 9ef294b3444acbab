package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.util.Date;
import java.util.Objects;

import org.immutables.value.Generated;
import org.cyberix.commons.utils.CustomDateSerializer;

/**
 * Immutable implementation of {@link EreportingPeriodHistoryDto}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEreportingPeriodHistoryDto.builder()}.
 */
@Generated(from = "EreportingPeriodHistoryDto", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
public final class ImmutableEreportingPeriodHistoryDto
    implements EreportingPeriodHistoryDto {
  private final @Nullable String status;
  private final @Nullable Date eventDate;
  private final @Nullable String origin;

  private ImmutableEreportingPeriodHistoryDto(
      @Nullable String status,
      @Nullable Date eventDate,
      @Nullable String origin) {
    this.status = status;
    this.eventDate = eventDate;
    this.origin = origin;
  }

  /**
   * @return Status value being recorded
   */
  @JsonProperty("status")
  @Override
  public @Nullable String getStatus() {
    return status;
  }

  /**
   * @return Event timestamp when this status transition occurred
   */
  @JsonProperty("eventDate")
  @JsonSerialize(using = CustomDateSerializer.class)
  @Override
  public @Nullable Date getEventDate() {
    return eventDate;
  }

  /**
   * @return Origin/trigger of this status transition
   */
  @JsonProperty("origin")
  @Override
  public @Nullable String getOrigin() {
    return origin;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getStatus() status} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status (nullable)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingPeriodHistoryDto withStatus(@Nullable String value) {
    if (Objects.equals(this.status, value)) return this;
    return new ImmutableEreportingPeriodHistoryDto(value, this.eventDate, this.origin);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getEventDate() eventDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventDate (nullable)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingPeriodHistoryDto withEventDate(@Nullable Date value) {
    if (this.eventDate == value) return this;
    return new ImmutableEreportingPeriodHistoryDto(this.status, value, this.origin);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getOrigin() origin} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for origin (nullable)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingPeriodHistoryDto withOrigin(@Nullable String value) {
    if (Objects.equals(this.origin, value)) return this;
    return new ImmutableEreportingPeriodHistoryDto(this.status, this.eventDate, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEreportingPeriodHistoryDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEreportingPeriodHistoryDto
        && equalTo(0, (ImmutableEreportingPeriodHistoryDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableEreportingPeriodHistoryDto another) {
    return Objects.equals(status, another.status)
        && Objects.equals(eventDate, another.eventDate)
        && Objects.equals(origin, another.origin);
  }

  /**
   * Computes a hash code from attributes: {@code status}, {@code eventDate}, {@code origin}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(status);
    h += (h << 5) + Objects.hashCode(eventDate);
    h += (h << 5) + Objects.hashCode(origin);
    return h;
  }

  /**
   * Prints the immutable value {@code EreportingPeriodHistoryDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EreportingPeriodHistoryDto{"
        + "status=" + status
        + ", eventDate=" + eventDate
        + ", origin=" + origin
        + "}";
  }

  /** @deprecated Do not use this type directly, it exists only for the <em>Jackson</em> binding infrastructure */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "EreportingPeriodHistoryDto", generator = "Immutables")
  static final class Json implements EreportingPeriodHistoryDto {
    @Nullable String status;
    @Nullable Date eventDate;
    @Nullable String origin;
    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
      this.status = status;
    }
    @JsonProperty("eventDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public void setEventDate(@Nullable Date eventDate) {
      this.eventDate = eventDate;
    }
    @JsonProperty("origin")
    public void setOrigin(@Nullable String origin) {
      this.origin = origin;
    }
    @Override
    public String getStatus() { throw new UnsupportedOperationException(); }
    @Override
    public Date getEventDate() { throw new UnsupportedOperationException(); }
    @Override
    public String getOrigin() { throw new UnsupportedOperationException(); }
  }

  /** @deprecated Do not use this type directly, it exists only for the <em>Jackson</em> binding infrastructure */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEreportingPeriodHistoryDto fromJson(Json json) {
    ImmutableEreportingPeriodHistoryDto.Builder builder = ImmutableEreportingPeriodHistoryDto.builder();
    if (json.status != null) {
      builder.status(json.status);
    }
    if (json.eventDate != null) {
      builder.eventDate(json.eventDate);
    }
    if (json.origin != null) {
      builder.origin(json.origin);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link EreportingPeriodHistoryDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EreportingPeriodHistoryDto instance
   */
  public static ImmutableEreportingPeriodHistoryDto copyOf(EreportingPeriodHistoryDto instance) {
    if (instance instanceof ImmutableEreportingPeriodHistoryDto) {
      return (ImmutableEreportingPeriodHistoryDto) instance;
    }
    return ImmutableEreportingPeriodHistoryDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEreportingPeriodHistoryDto ImmutableEreportingPeriodHistoryDto}.
   * <pre>
   * ImmutableEreportingPeriodHistoryDto.builder()
   *    .status(String | null) // nullable {@link EreportingPeriodHistoryDto#getStatus() status}
   *    .eventDate(Date | null) // nullable {@link EreportingPeriodHistoryDto#getEventDate() eventDate}
   *    .origin(String | null) // nullable {@link EreportingPeriodHistoryDto#getOrigin() origin}
   *    .build();
   * </pre>
   * @return A new ImmutableEreportingPeriodHistoryDto builder
   */
  public static ImmutableEreportingPeriodHistoryDto.Builder builder() {
    return new ImmutableEreportingPeriodHistoryDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEreportingPeriodHistoryDto ImmutableEreportingPeriodHistoryDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "EreportingPeriodHistoryDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable String status;
    private @Nullable Date eventDate;
    private @Nullable String origin;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EreportingPeriodHistoryDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(EreportingPeriodHistoryDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String statusValue = instance.getStatus();
      if (statusValue != null) {
        status(statusValue);
      }
      @Nullable Date eventDateValue = instance.getEventDate();
      if (eventDateValue != null) {
        eventDate(eventDateValue);
      }
      @Nullable String originValue = instance.getOrigin();
      if (originValue != null) {
        origin(originValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingPeriodHistoryDto#getStatus() status} attribute.
     * @param status The value for status (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("status")
    @CanIgnoreReturnValue
    public final Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingPeriodHistoryDto#getEventDate() eventDate} attribute.
     * @param eventDate The value for eventDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("eventDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @CanIgnoreReturnValue
    public final Builder eventDate(@Nullable Date eventDate) {
      this.eventDate = eventDate;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingPeriodHistoryDto#getOrigin() origin} attribute.
     * @param origin The value for origin (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("origin")
    @CanIgnoreReturnValue
    public final Builder origin(@Nullable String origin) {
      this.origin = origin;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEreportingPeriodHistoryDto ImmutableEreportingPeriodHistoryDto}.
     * @return An immutable instance of EreportingPeriodHistoryDto
     */
    public ImmutableEreportingPeriodHistoryDto build() {
      return new ImmutableEreportingPeriodHistoryDto(status, eventDate, origin);
    }
  }
}
