package org.cyberix.apiv2.AcountReceivable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link CustomerAccount}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableCustomerAccount.builder()}.
 */
@Generated(from = "CustomerAccount", generator = "Immutables")
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressFBWarnings
@Immutable
public final class ImmutableCustomerAccount implements CustomerAccount {
  private final @Nullable Long id;
  private final @Nullable String code;

  private ImmutableCustomerAccount(@Nullable Long id, @Nullable String code) {
    this.id = id;
    this.code = code;
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public @Nullable Long getId() {
    return id;
  }

  /**
   * @return The value of the {@code code} attribute
   */
  @JsonProperty("code")
  @Override
  public @Nullable String getCode() {
    return code;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CustomerAccount#getId() id} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomerAccount withId(@Nullable Long value) {
    if (Objects.equals(this.id, value)) return this;
    return new ImmutableCustomerAccount(value, this.code);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CustomerAccount#getCode() code} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for code (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomerAccount withCode(@Nullable String value) {
    if (Objects.equals(this.code, value)) return this;
    return new ImmutableCustomerAccount(this.id, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCustomerAccount} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCustomerAccount
        && equalTo((ImmutableCustomerAccount) another);
  }

  private boolean equalTo(ImmutableCustomerAccount another) {
    return Objects.equals(id, another.id)
        && Objects.equals(code, another.code);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code code}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(id);
    h += (h << 5) + Objects.hashCode(code);
    return h;
  }

  /**
   * Prints the immutable value {@code CustomerAccount} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CustomerAccount{"
        + "id=" + id
        + ", code=" + code
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "CustomerAccount", generator = "Immutables")
  @SuppressWarnings("all")
  static final class Json implements CustomerAccount {
    @Nullable Long id;
    @Nullable String code;
    @JsonProperty("id")
    public void setId(@Nullable Long id) {
      this.id = id;
    }
    @JsonProperty("code")
    public void setCode(@Nullable String code) {
      this.code = code;
    }
    @Override
    public Long getId() { throw new UnsupportedOperationException(); }
    @Override
    public String getCode() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableCustomerAccount fromJson(Json json) {
    ImmutableCustomerAccount.Builder builder = ImmutableCustomerAccount.builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.code != null) {
      builder.code(json.code);
    }
    return builder.build();
  }


  /**
   * Creates an immutable copy of a {@link CustomerAccount} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable CustomerAccount instance
   */
  public static ImmutableCustomerAccount copyOf(CustomerAccount instance) {
    if (instance instanceof ImmutableCustomerAccount) {
      return (ImmutableCustomerAccount) instance;
    }
    return ImmutableCustomerAccount.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCustomerAccount ImmutableCustomerAccount}.
   * <pre>
   * ImmutableCustomerAccount.builder()
   *    .id(Long | null) // nullable {@link CustomerAccount#getId() id}
   *    .code(String | null) // nullable {@link CustomerAccount#getCode() code}
   *    .build();
   * </pre>
   * @return A new ImmutableCustomerAccount builder
   */
  public static ImmutableCustomerAccount.Builder builder() {
    return new ImmutableCustomerAccount.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCustomerAccount ImmutableCustomerAccount}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "CustomerAccount", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable Long id;
    private @Nullable String code;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code CustomerAccount} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(CustomerAccount instance) {
      Objects.requireNonNull(instance, "instance");
      Long idValue = instance.getId();
      if (idValue != null) {
        id(idValue);
      }
      String codeValue = instance.getCode();
      if (codeValue != null) {
        code(codeValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link CustomerAccount#getId() id} attribute.
     * @param id The value for id (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    public final Builder id(@Nullable Long id) {
      this.id = id;
      return this;
    }

    /**
     * Initializes the value for the {@link CustomerAccount#getCode() code} attribute.
     * @param code The value for code (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("code")
    public final Builder code(@Nullable String code) {
      this.code = code;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCustomerAccount ImmutableCustomerAccount}.
     * @return An immutable instance of CustomerAccount
     */
    public ImmutableCustomerAccount build() {
      return new ImmutableCustomerAccount(id, code);
    }
  }
}
