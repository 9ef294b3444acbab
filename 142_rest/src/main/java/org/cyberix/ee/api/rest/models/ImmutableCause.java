package org.cyberix.ee.api.rest.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "Cause", generator = "Immutables")
@SuppressWarnings({"all", "warnings", "cast"})
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
public final class ImmutableCause implements Cause {
  private final @Nullable String causeMessage;

  private ImmutableCause(@Nullable String causeMessage) {
    this.causeMessage = causeMessage;
  }

  /**
   * @return The value of the {@code causeMessage} attribute
   */
  @JsonProperty("causeMessage")
  @Override
  public @Nullable String getCauseMessage() {
    return causeMessage;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Cause#getCauseMessage() causeMessage} attribute (can be {@code null}).
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for causeMessage (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCause withCauseMessage(@Nullable String value) {
    if (Objects.equals(this.causeMessage, value)) return this;
    return new ImmutableCause(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCause} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCause
        && equalTo((ImmutableCause) another);
  }

  private boolean equalTo(ImmutableCause another) {
    return Objects.equals(causeMessage, another.causeMessage);
  }

  /**
   * Computes a hash code from attributes: {@code causeMessage}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(causeMessage);
    return h;
  }

  /**
   * Prints the immutable value {@code Cause} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Cause")
        .omitNullValues()
        .add("causeMessage", causeMessage)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Cause} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Cause instance
   */
  public static ImmutableCause copyOf(Cause instance) {
    if (instance instanceof ImmutableCause) {
      return (ImmutableCause) instance;
    }
    return ImmutableCause.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCause ImmutableCause}.
   * <pre>
   * ImmutableCause.builder()
   *    .causeMessage(javax.annotation.Nullable String) // nullable {@link Cause#getCauseMessage() causeMessage}
   *    .build();
   * </pre>
   * @return A new ImmutableCause builder
   */
  public static ImmutableCause.Builder builder() {
    return new ImmutableCause.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCause ImmutableCause}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Cause", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable String causeMessage;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Cause} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Cause instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String causeMessageValue = instance.getCauseMessage();
      if (causeMessageValue != null) {
        causeMessage(causeMessageValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Cause#getCauseMessage() causeMessage} attribute.
     * @param causeMessage The value for causeMessage (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder causeMessage(@Nullable String causeMessage) {
      this.causeMessage = causeMessage;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCause ImmutableCause}.
     * @return An immutable instance of Cause
     */
    public ImmutableCause build() {
      return new ImmutableCause(causeMessage);
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "Cause", generator = "Immutables")
  static final class Json implements Cause {
    @Nullable String causeMessage;
    @JsonProperty("causeMessage")
    public void setCauseMessage(@Nullable String causeMessage) {
      this.causeMessage = causeMessage;
    }
    @Override
    public String getCauseMessage() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableCause fromJson(Json json) {
    ImmutableCause.Builder builder = ImmutableCause.builder();
    if (json.causeMessage != null) {
      builder.causeMessage(json.causeMessage);
    }
    return builder.build();
  }
}
