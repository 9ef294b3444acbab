package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "WebhookData", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
public final class ImmutableWebhookData implements WebhookData {
  private final @Nullable SignatureRequestWebhook signatureRequestWebhook;

  private ImmutableWebhookData(@Nullable SignatureRequestWebhook signatureRequestWebhook) {
    this.signatureRequestWebhook = signatureRequestWebhook;
  }

  /**
   * Returns the value of the {@code signatureRequestWebhook} attribute
   */
  @JsonProperty("signature_request")
  @Override
  public @Nullable SignatureRequestWebhook getSignatureRequestWebhook() {
    return signatureRequestWebhook;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WebhookData#getSignatureRequestWebhook() signatureRequestWebhook} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for signatureRequestWebhook (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWebhookData withSignatureRequestWebhook(@Nullable SignatureRequestWebhook value) {
    if (this.signatureRequestWebhook == value) return this;
    return new ImmutableWebhookData(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableWebhookData} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableWebhookData
        && equalTo((ImmutableWebhookData) another);
  }

  private boolean equalTo(ImmutableWebhookData another) {
    return Objects.equals(signatureRequestWebhook, another.signatureRequestWebhook);
  }

  /**
   * Computes a hash code from attributes: {@code signatureRequestWebhook}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(signatureRequestWebhook);
    return h;
  }

  /**
   * Prints the immutable value {@code WebhookData} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("WebhookData")
        .omitNullValues()
        .add("signatureRequestWebhook", signatureRequestWebhook)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "WebhookData", generator = "Immutables")
  static final class Json implements WebhookData {
    @Nullable SignatureRequestWebhook signatureRequestWebhook;
    @JsonProperty("signature_request")
    public void setSignatureRequestWebhook(@Nullable SignatureRequestWebhook signatureRequestWebhook) {
      this.signatureRequestWebhook = signatureRequestWebhook;
    }
    @Override
    public SignatureRequestWebhook getSignatureRequestWebhook() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableWebhookData fromJson(Json json) {
    ImmutableWebhookData.Builder builder = ImmutableWebhookData.builder();
    if (json.signatureRequestWebhook != null) {
      builder.signatureRequestWebhook(json.signatureRequestWebhook);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link WebhookData} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable WebhookData instance
   */
  public static ImmutableWebhookData copyOf(WebhookData instance) {
    if (instance instanceof ImmutableWebhookData) {
      return (ImmutableWebhookData) instance;
    }
    return ImmutableWebhookData.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableWebhookData ImmutableWebhookData}.
   * <pre>
   * ImmutableWebhookData.builder()
   *    .signatureRequestWebhook(org.cyberix.apiv2.esignature.SignatureRequestWebhook | null) // nullable {@link WebhookData#getSignatureRequestWebhook() signatureRequestWebhook}
   *    .build();
   * </pre>
   * @return A new ImmutableWebhookData builder
   */
  public static ImmutableWebhookData.Builder builder() {
    return new ImmutableWebhookData.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableWebhookData ImmutableWebhookData}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "WebhookData", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable SignatureRequestWebhook signatureRequestWebhook;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code WebhookData} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(WebhookData instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable SignatureRequestWebhook signatureRequestWebhookValue = instance.getSignatureRequestWebhook();
      if (signatureRequestWebhookValue != null) {
        signatureRequestWebhook(signatureRequestWebhookValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link WebhookData#getSignatureRequestWebhook() signatureRequestWebhook} attribute.
     * @param signatureRequestWebhook The value for signatureRequestWebhook (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("signature_request")
    public final Builder signatureRequestWebhook(@Nullable SignatureRequestWebhook signatureRequestWebhook) {
      this.signatureRequestWebhook = signatureRequestWebhook;
      return this;
    }

    /**
     * Builds a new {@link ImmutableWebhookData ImmutableWebhookData}.
     * @return An immutable instance of WebhookData
     */
    public ImmutableWebhookData build() {
      return new ImmutableWebhookData(signatureRequestWebhook);
    }
  }
}
