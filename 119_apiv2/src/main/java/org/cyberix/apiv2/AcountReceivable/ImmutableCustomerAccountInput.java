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
 * Immutable implementation of {@link CustomerAccountInput}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableCustomerAccountInput.builder()}.
 */
@Generated(from = "CustomerAccountInput", generator = "Immutables")
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressFBWarnings
@Immutable
public final class ImmutableCustomerAccountInput implements CustomerAccountInput {
  private final @Nullable CustomerAccount customerAccount;

  private ImmutableCustomerAccountInput(@Nullable CustomerAccount customerAccount) {
    this.customerAccount = customerAccount;
  }

  /**
   * Customer account
   * @return The value of the {@code customerAccount} attribute
   */
  @JsonProperty("customerAccount")
  @Override
  public @Nullable CustomerAccount getCustomerAccount() {
    return customerAccount;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CustomerAccountInput#getCustomerAccount() customerAccount} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for customerAccount (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomerAccountInput withCustomerAccount(@Nullable CustomerAccount value) {
    if (this.customerAccount == value) return this;
    return new ImmutableCustomerAccountInput(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCustomerAccountInput} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCustomerAccountInput
        && equalTo((ImmutableCustomerAccountInput) another);
  }

  private boolean equalTo(ImmutableCustomerAccountInput another) {
    return Objects.equals(customerAccount, another.customerAccount);
  }

  /**
   * Computes a hash code from attributes: {@code customerAccount}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(customerAccount);
    return h;
  }

  /**
   * Prints the immutable value {@code CustomerAccountInput} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CustomerAccountInput{"
        + "customerAccount=" + customerAccount
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "CustomerAccountInput", generator = "Immutables")
  @SuppressWarnings("all")
  static final class Json implements CustomerAccountInput {
    @Nullable CustomerAccount customerAccount;
    @JsonProperty("customerAccount")
    public void setCustomerAccount(@Nullable CustomerAccount customerAccount) {
      this.customerAccount = customerAccount;
    }
    @Override
    public CustomerAccount getCustomerAccount() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableCustomerAccountInput fromJson(Json json) {
    ImmutableCustomerAccountInput.Builder builder = ImmutableCustomerAccountInput.builder();
    if (json.customerAccount != null) {
      builder.customerAccount(json.customerAccount);
    }
    return builder.build();
  }


  /**
   * Creates an immutable copy of a {@link CustomerAccountInput} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable CustomerAccountInput instance
   */
  public static ImmutableCustomerAccountInput copyOf(CustomerAccountInput instance) {
    if (instance instanceof ImmutableCustomerAccountInput) {
      return (ImmutableCustomerAccountInput) instance;
    }
    return ImmutableCustomerAccountInput.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCustomerAccountInput ImmutableCustomerAccountInput}.
   * <pre>
   * ImmutableCustomerAccountInput.builder()
   *    .customerAccount(org.cyberix.apiv2.AcountReceivable.CustomerAccount | null) // nullable {@link CustomerAccountInput#getCustomerAccount() customerAccount}
   *    .build();
   * </pre>
   * @return A new ImmutableCustomerAccountInput builder
   */
  public static ImmutableCustomerAccountInput.Builder builder() {
    return new ImmutableCustomerAccountInput.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCustomerAccountInput ImmutableCustomerAccountInput}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "CustomerAccountInput", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable CustomerAccount customerAccount;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code CustomerAccountInput} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(CustomerAccountInput instance) {
      Objects.requireNonNull(instance, "instance");
      CustomerAccount customerAccountValue = instance.getCustomerAccount();
      if (customerAccountValue != null) {
        customerAccount(customerAccountValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link CustomerAccountInput#getCustomerAccount() customerAccount} attribute.
     * @param customerAccount The value for customerAccount (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("customerAccount")
    public final Builder customerAccount(@Nullable CustomerAccount customerAccount) {
      this.customerAccount = customerAccount;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCustomerAccountInput ImmutableCustomerAccountInput}.
     * @return An immutable instance of CustomerAccountInput
     */
    public ImmutableCustomerAccountInput build() {
      return new ImmutableCustomerAccountInput(customerAccount);
    }
  }
}
