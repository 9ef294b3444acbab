package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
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

@Generated(from = "EreportingPeriodHistoryDto", generator = "Immutables")
@SuppressFBWarnings
public final class ImmutableEreportingPeriodHistoryDto implements EreportingPeriodHistoryDto {
  private final @Nullable String status;
  private final @Nullable Date eventDate;
  private final @Nullable String origin;

  private ImmutableEreportingPeriodHistoryDto(@Nullable String status, @Nullable Date eventDate, @Nullable String origin) {
    this.status = status;
    this.eventDate = eventDate;
    this.origin = origin;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @JsonProperty("status")
  @Override
@Nullable
  public String getStatus() {
    return status;
  }

  /**
   * @return The value of the {@code eventDate} attribute
   */
  @JsonProperty("eventDate")
  @JsonSerialize(using=CustomDateSerializer.class)
  @Override
@Nullable
  public Date getEventDate() {
    return eventDate;
  }

  /**
   * @return The value of the {@code origin} attribute
   */
  @JsonProperty("origin")
  @Override
@Nullable
  public String getOrigin() {
    return origin;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getStatus() status} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingPeriodHistoryDto withStatus(@Nullable String value) {
    if (Objects.equals(this.status, value)) return this;
    return new ImmutableEreportingPeriodHistoryDto(value, this.eventDate, this.origin);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getEventDate() eventDate} attribute.
   * A value strict equality check (using {@code ==}) is used to determine whether to set the value, so instances created from equal values (using {@code equals}) may still result in a new object.
   * @param value A new value for eventDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingPeriodHistoryDto withEventDate(@Nullable Date value) {
    if (this.eventDate == value) return this;
    return new ImmutableEreportingPeriodHistoryDto(this.status, value, this.origin);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EreportingPeriodHistoryDto#getOrigin() origin} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for origin (can be {@code null})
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
        && equalsByValue((ImmutableEreportingPeriodHistoryDto) another);
  }

  private boolean equalsByValue(ImmutableEreportingPeriodHistoryDto another) {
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

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @Generated(from = "EreportingPeriodHistoryDto", generator = "Immutables")
  static final class Json implements EreportingPeriodHistoryDto {
    @JsonIgnore
    @Nullable String _status;
    @JsonIgnore
    @Nullable Date _eventDate;
    @JsonIgnore
    @Nullable String _origin;

    Json() {
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
      this._status = status;
    }

    @JsonProperty("eventDate")
    @JsonSerialize(using=CustomDateSerializer.class)
    public void setEventDate(@Nullable Date eventDate) {
      this._eventDate = eventDate;
    }

    @JsonProperty("origin")
    public void setOrigin(@Nullable String origin) {
      this._origin = origin;
    }

    @Override
    public String getStatus() { throw new UnsupportedOperationException(); }

    @Override
    public Date getEventDate() { throw new UnsupportedOperationException(); }

    @Override
    public String getOrigin() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEreportingPeriodHistoryDto fromJson(Json json) {
    ImmutableEreportingPeriodHistoryDto.Builder builder = ImmutableEreportingPeriodHistoryDto.builder();
    if (json._status != null) {
      builder.status(json._status);
    }
    if (json._eventDate != null) {
      builder.eventDate(json._eventDate);
    }
    if (json._origin != null) {
      builder.origin(json._origin);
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
    @CanIgnoreReturnValue
    @JsonProperty("status")
    public final Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingPeriodHistoryDto#getEventDate() eventDate} attribute.
     * @param eventDate The value for eventDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @JsonProperty("eventDate")
    @JsonSerialize(using=CustomDateSerializer.class)
    public final Builder eventDate(@Nullable Date eventDate) {
      this.eventDate = eventDate;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingPeriodHistoryDto#getOrigin() origin} attribute.
     * @param origin The value for origin (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @JsonProperty("origin")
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
