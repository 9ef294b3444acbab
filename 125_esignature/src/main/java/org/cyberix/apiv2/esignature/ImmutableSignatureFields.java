package org.cyberix.apiv2.esignature;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "SignatureFields", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
public final class ImmutableSignatureFields implements SignatureFields {
  private final int page;
  private final int width;
  private final int x;
  private final int y;

  private ImmutableSignatureFields(
      int page,
      int width,
      int x,
      int y) {
    this.page = page;
    this.width = width;
    this.x = x;
    this.y = y;
  }

  /**
   * @return The value of the {@code page} attribute
   */
  @JsonProperty("page")
  @Override
  public int getPage() {
    return page;
  }

  /**
   * @return The value of the {@code width} attribute
   */
  @JsonProperty("width")
  @Override
  public int getWidth() {
    return width;
  }

  /**
   * @return The value of the {@code x} attribute
   */
  @JsonProperty("x")
  @Override
  public int getX() {
    return x;
  }

  /**
   * @return The value of the {@code y} attribute
   */
  @JsonProperty("y")
  @Override
  public int getY() {
    return y;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureFields#getPage() page} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for page
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureFields withPage(int value) {
    if (this.page == value) return this;
    return new ImmutableSignatureFields(value, this.width, this.x, this.y);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureFields#getWidth() width} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for width
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureFields withWidth(int value) {
    if (this.width == value) return this;
    return new ImmutableSignatureFields(this.page, value, this.x, this.y);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureFields#getX() x} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for x
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureFields withX(int value) {
    if (this.x == value) return this;
    return new ImmutableSignatureFields(this.page, this.width, value, this.y);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SignatureFields#getY() y} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for y
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSignatureFields withY(int value) {
    if (this.y == value) return this;
    return new ImmutableSignatureFields(this.page, this.width, this.x, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSignatureFields} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSignatureFields
        && equalTo((ImmutableSignatureFields) another);
  }

  private boolean equalTo(ImmutableSignatureFields another) {
    return page == another.page
        && width == another.width
        && x == another.x
        && y == another.y;
  }

  /**
   * Computes a hash code from attributes: {@code page}, {@code width}, {@code x}, {@code y}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + page;
    h += (h << 5) + width;
    h += (h << 5) + x;
    h += (h << 5) + y;
    return h;
  }

  /**
   * Prints the immutable value {@code SignatureFields} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("SignatureFields")
        .omitNullValues()
        .add("page", page)
        .add("width", width)
        .add("x", x)
        .add("y", y)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "SignatureFields", generator = "Immutables")
  static final class Json implements SignatureFields {
    int page;
    boolean pageIsSet;
    int width;
    boolean widthIsSet;
    int x;
    boolean xIsSet;
    int y;
    boolean yIsSet;
    @JsonProperty("page")
    public void setPage(int page) {
      this.page = page;
      this.pageIsSet = true;
    }
    @JsonProperty("width")
    public void setWidth(int width) {
      this.width = width;
      this.widthIsSet = true;
    }
    @JsonProperty("x")
    public void setX(int x) {
      this.x = x;
      this.xIsSet = true;
    }
    @JsonProperty("y")
    public void setY(int y) {
      this.y = y;
      this.yIsSet = true;
    }
    @Override
    public int getPage() { throw new UnsupportedOperationException(); }
    @Override
    public int getWidth() { throw new UnsupportedOperationException(); }
    @Override
    public int getX() { throw new UnsupportedOperationException(); }
    @Override
    public int getY() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableSignatureFields fromJson(Json json) {
    ImmutableSignatureFields.Builder builder = ImmutableSignatureFields.builder();
    if (json.pageIsSet) {
      builder.page(json.page);
    }
    if (json.widthIsSet) {
      builder.width(json.width);
    }
    if (json.xIsSet) {
      builder.x(json.x);
    }
    if (json.yIsSet) {
      builder.y(json.y);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link SignatureFields} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SignatureFields instance
   */
  public static ImmutableSignatureFields copyOf(SignatureFields instance) {
    if (instance instanceof ImmutableSignatureFields) {
      return (ImmutableSignatureFields) instance;
    }
    return ImmutableSignatureFields.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSignatureFields ImmutableSignatureFields}.
   * <pre>
   * ImmutableSignatureFields.builder()
   *    .page(int) // required {@link SignatureFields#getPage() page}
   *    .width(int) // required {@link SignatureFields#getWidth() width}
   *    .x(int) // required {@link SignatureFields#getX() x}
   *    .y(int) // required {@link SignatureFields#getY() y}
   *    .build();
   * </pre>
   * @return A new ImmutableSignatureFields builder
   */
  public static ImmutableSignatureFields.Builder builder() {
    return new ImmutableSignatureFields.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSignatureFields ImmutableSignatureFields}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SignatureFields", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_PAGE = 0x1L;
    private static final long INIT_BIT_WIDTH = 0x2L;
    private static final long INIT_BIT_X = 0x4L;
    private static final long INIT_BIT_Y = 0x8L;
    private long initBits = 0xfL;

    private int page;
    private int width;
    private int x;
    private int y;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SignatureFields} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SignatureFields instance) {
      Objects.requireNonNull(instance, "instance");
      page(instance.getPage());
      width(instance.getWidth());
      x(instance.getX());
      y(instance.getY());
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureFields#getPage() page} attribute.
     * @param page The value for page 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("page")
    public final Builder page(int page) {
      this.page = page;
      initBits &= ~INIT_BIT_PAGE;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureFields#getWidth() width} attribute.
     * @param width The value for width 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("width")
    public final Builder width(int width) {
      this.width = width;
      initBits &= ~INIT_BIT_WIDTH;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureFields#getX() x} attribute.
     * @param x The value for x 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("x")
    public final Builder x(int x) {
      this.x = x;
      initBits &= ~INIT_BIT_X;
      return this;
    }

    /**
     * Initializes the value for the {@link SignatureFields#getY() y} attribute.
     * @param y The value for y 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("y")
    public final Builder y(int y) {
      this.y = y;
      initBits &= ~INIT_BIT_Y;
      return this;
    }

    /**
     * Builds a new {@link ImmutableSignatureFields ImmutableSignatureFields}.
     * @return An immutable instance of SignatureFields
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableSignatureFields build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableSignatureFields(page, width, x, y);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PAGE) != 0) attributes.add("page");
      if ((initBits & INIT_BIT_WIDTH) != 0) attributes.add("width");
      if ((initBits & INIT_BIT_X) != 0) attributes.add("x");
      if ((initBits & INIT_BIT_Y) != 0) attributes.add("y");
      return "Cannot build SignatureFields, some of required attributes are not set " + attributes;
    }
  }
}
