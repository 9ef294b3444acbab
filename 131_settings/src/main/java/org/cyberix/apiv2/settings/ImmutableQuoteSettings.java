package org.cyberix.apiv2.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "QuoteSettings", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressFBWarnings
@Immutable
public final class ImmutableQuoteSettings implements QuoteSettings {
  private final Integer quoteDefaultValidityDelay;

  private ImmutableQuoteSettings(Integer quoteDefaultValidityDelay) {
    this.quoteDefaultValidityDelay = quoteDefaultValidityDelay;
  }

  /**
   * @return The value of the {@code quoteDefaultValidityDelay} attribute
   */
  @JsonProperty("quoteDefaultValidityDelay")
  @Override
  public Integer getQuoteDefaultValidityDelay() {
    return quoteDefaultValidityDelay;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QuoteSettings#getQuoteDefaultValidityDelay() quoteDefaultValidityDelay} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for quoteDefaultValidityDelay
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableQuoteSettings withQuoteDefaultValidityDelay(Integer value) {
    Integer newValue = Objects.requireNonNull(value, "quoteDefaultValidityDelay");
    if (this.quoteDefaultValidityDelay.equals(newValue)) return this;
    return new ImmutableQuoteSettings(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableQuoteSettings} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableQuoteSettings
        && equalTo((ImmutableQuoteSettings) another);
  }

  private boolean equalTo(ImmutableQuoteSettings another) {
    return quoteDefaultValidityDelay.equals(another.quoteDefaultValidityDelay);
  }

  /**
   * Computes a hash code from attributes: {@code quoteDefaultValidityDelay}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + quoteDefaultValidityDelay.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code QuoteSettings} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "QuoteSettings{"
        + "quoteDefaultValidityDelay=" + quoteDefaultValidityDelay
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "QuoteSettings", generator = "Immutables")
  static final class Json implements QuoteSettings {
    @Nullable Integer quoteDefaultValidityDelay;
    @JsonProperty("quoteDefaultValidityDelay")
    public void setQuoteDefaultValidityDelay(Integer quoteDefaultValidityDelay) {
      this.quoteDefaultValidityDelay = quoteDefaultValidityDelay;
    }
    @Override
    public Integer getQuoteDefaultValidityDelay() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableQuoteSettings fromJson(Json json) {
    ImmutableQuoteSettings.Builder builder = ImmutableQuoteSettings.builder();
    if (json.quoteDefaultValidityDelay != null) {
      builder.quoteDefaultValidityDelay(json.quoteDefaultValidityDelay);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link QuoteSettings} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable QuoteSettings instance
   */
  public static ImmutableQuoteSettings copyOf(QuoteSettings instance) {
    if (instance instanceof ImmutableQuoteSettings) {
      return (ImmutableQuoteSettings) instance;
    }
    return ImmutableQuoteSettings.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableQuoteSettings ImmutableQuoteSettings}.
   * <pre>
   * ImmutableQuoteSettings.builder()
   *    .quoteDefaultValidityDelay(Integer) // required {@link QuoteSettings#getQuoteDefaultValidityDelay() quoteDefaultValidityDelay}
   *    .build();
   * </pre>
   * @return A new ImmutableQuoteSettings builder
   */
  public static ImmutableQuoteSettings.Builder builder() {
    return new ImmutableQuoteSettings.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableQuoteSettings ImmutableQuoteSettings}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "QuoteSettings", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_QUOTE_DEFAULT_VALIDITY_DELAY = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Integer quoteDefaultValidityDelay;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code QuoteSettings} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(QuoteSettings instance) {
      Objects.requireNonNull(instance, "instance");
      quoteDefaultValidityDelay(instance.getQuoteDefaultValidityDelay());
      return this;
    }

    /**
     * Initializes the value for the {@link QuoteSettings#getQuoteDefaultValidityDelay() quoteDefaultValidityDelay} attribute.
     * @param quoteDefaultValidityDelay The value for quoteDefaultValidityDelay 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("quoteDefaultValidityDelay")
    public final Builder quoteDefaultValidityDelay(Integer quoteDefaultValidityDelay) {
      this.quoteDefaultValidityDelay = Objects.requireNonNull(quoteDefaultValidityDelay, "quoteDefaultValidityDelay");
      initBits &= ~INIT_BIT_QUOTE_DEFAULT_VALIDITY_DELAY;
      return this;
    }

    /**
     * Builds a new {@link ImmutableQuoteSettings ImmutableQuoteSettings}.
     * @return An immutable instance of QuoteSettings
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableQuoteSettings build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableQuoteSettings(quoteDefaultValidityDelay);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_QUOTE_DEFAULT_VALIDITY_DELAY) != 0) attributes.add("quoteDefaultValidityDelay");
      return "Cannot build QuoteSettings, some of required attributes are not set " + attributes;
    }
  }
}
