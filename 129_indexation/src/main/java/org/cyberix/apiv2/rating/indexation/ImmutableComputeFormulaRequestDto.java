package org.cyberix.apiv2.rating.indexation;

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

@Generated(from = "ComputeFormulaRequestDto", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
public final class ImmutableComputeFormulaRequestDto
    implements ComputeFormulaRequestDto {
  private final @Nullable Date indexationReferenceDate;
  private final @Nullable Date indexationValueDate;
  private final @Nullable Boolean allowUnpublishedIndex;

  private ImmutableComputeFormulaRequestDto(
      @Nullable Date indexationReferenceDate,
      @Nullable Date indexationValueDate,
      @Nullable Boolean allowUnpublishedIndex) {
    this.indexationReferenceDate = indexationReferenceDate;
    this.indexationValueDate = indexationValueDate;
    this.allowUnpublishedIndex = allowUnpublishedIndex;
  }

  /**
   * @return The value of the {@code indexationReferenceDate} attribute
   */
  @JsonProperty("indexationReferenceDate")
  @JsonSerialize(using = CustomDateSerializer.class)
  @Override
  public @Nullable Date getIndexationReferenceDate() {
    return indexationReferenceDate;
  }

  /**
   * @return The value of the {@code indexationValueDate} attribute
   */
  @JsonProperty("indexationValueDate")
  @JsonSerialize(using = CustomDateSerializer.class)
  @Override
  public @Nullable Date getIndexationValueDate() {
    return indexationValueDate;
  }

  /**
   * @return The value of the {@code allowUnpublishedIndex} attribute
   */
  @JsonProperty("allowUnpublishedIndex")
  @Override
  public @Nullable Boolean getAllowUnpublishedIndex() {
    return allowUnpublishedIndex;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaRequestDto#getIndexationReferenceDate() indexationReferenceDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for indexationReferenceDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaRequestDto withIndexationReferenceDate(@Nullable Date value) {
    if (this.indexationReferenceDate == value) return this;
    return new ImmutableComputeFormulaRequestDto(value, this.indexationValueDate, this.allowUnpublishedIndex);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaRequestDto#getIndexationValueDate() indexationValueDate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for indexationValueDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaRequestDto withIndexationValueDate(@Nullable Date value) {
    if (this.indexationValueDate == value) return this;
    return new ImmutableComputeFormulaRequestDto(this.indexationReferenceDate, value, this.allowUnpublishedIndex);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ComputeFormulaRequestDto#getAllowUnpublishedIndex() allowUnpublishedIndex} attribute.
   * A value equality check is used to prevent copying if the value is not actually changed.
   * @param value A new value for allowUnpublishedIndex (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableComputeFormulaRequestDto withAllowUnpublishedIndex(@Nullable Boolean value) {
    if (Objects.equals(this.allowUnpublishedIndex, value)) return this;
    return new ImmutableComputeFormulaRequestDto(this.indexationReferenceDate, this.indexationValueDate, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableComputeFormulaRequestDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableComputeFormulaRequestDto
        && equalTo(0, (ImmutableComputeFormulaRequestDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableComputeFormulaRequestDto another) {
    return Objects.equals(indexationReferenceDate, another.indexationReferenceDate)
        && Objects.equals(indexationValueDate, another.indexationValueDate)
        && Objects.equals(allowUnpublishedIndex, another.allowUnpublishedIndex);
  }

  /**
   * Computes a hash code from attributes: {@code indexationReferenceDate}, {@code indexationValueDate}, {@code allowUnpublishedIndex}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(indexationReferenceDate);
    h += (h << 5) + Objects.hashCode(indexationValueDate);
    h += (h << 5) + Objects.hashCode(allowUnpublishedIndex);
    return h;
  }

  /**
   * Prints the immutable value {@code ComputeFormulaRequestDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ComputeFormulaRequestDto"
        + "{indexationReferenceDate=" + indexationReferenceDate
        + ", indexationValueDate=" + indexationValueDate
        + ", allowUnpublishedIndex=" + allowUnpublishedIndex
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ComputeFormulaRequestDto", generator = "Immutables")
  static final class Json implements ComputeFormulaRequestDto {
    @Nullable Date indexationReferenceDate;
    @Nullable Date indexationValueDate;
    @Nullable Boolean allowUnpublishedIndex;
    @JsonProperty("indexationReferenceDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public void setIndexationReferenceDate(@Nullable Date indexationReferenceDate) {
      this.indexationReferenceDate = indexationReferenceDate;
    }
    @JsonProperty("indexationValueDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    public void setIndexationValueDate(@Nullable Date indexationValueDate) {
      this.indexationValueDate = indexationValueDate;
    }
    @JsonProperty("allowUnpublishedIndex")
    public void setAllowUnpublishedIndex(@Nullable Boolean allowUnpublishedIndex) {
      this.allowUnpublishedIndex = allowUnpublishedIndex;
    }
    @Override
    public Date getIndexationReferenceDate() { throw new UnsupportedOperationException(); }
    @Override
    public Date getIndexationValueDate() { throw new UnsupportedOperationException(); }
    @Override
    public Boolean getAllowUnpublishedIndex() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableComputeFormulaRequestDto fromJson(Json json) {
    ImmutableComputeFormulaRequestDto.Builder builder = ImmutableComputeFormulaRequestDto.builder();
    if (json.indexationReferenceDate != null) {
      builder.indexationReferenceDate(json.indexationReferenceDate);
    }
    if (json.indexationValueDate != null) {
      builder.indexationValueDate(json.indexationValueDate);
    }
    if (json.allowUnpublishedIndex != null) {
      builder.allowUnpublishedIndex(json.allowUnpublishedIndex);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ComputeFormulaRequestDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ComputeFormulaRequestDto instance
   */
  public static ImmutableComputeFormulaRequestDto copyOf(ComputeFormulaRequestDto instance) {
    if (instance instanceof ImmutableComputeFormulaRequestDto) {
      return (ImmutableComputeFormulaRequestDto) instance;
    }
    return ImmutableComputeFormulaRequestDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableComputeFormulaRequestDto ImmutableComputeFormulaRequestDto}.
   * <pre>
   * ImmutableComputeFormulaRequestDto.builder()
   *    .indexationReferenceDate(java.util.Date | null) // nullable {@link ComputeFormulaRequestDto#getIndexationReferenceDate() indexationReferenceDate}
   *    .indexationValueDate(java.util.Date | null) // nullable {@link ComputeFormulaRequestDto#getIndexationValueDate() indexationValueDate}
   *    .allowUnpublishedIndex(Boolean | null) // nullable {@link ComputeFormulaRequestDto#getAllowUnpublishedIndex() allowUnpublishedIndex}
   *    .build();
   * </pre>
   * @return A new ImmutableComputeFormulaRequestDto builder
   */
  public static ImmutableComputeFormulaRequestDto.Builder builder() {
    return new ImmutableComputeFormulaRequestDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableComputeFormulaRequestDto ImmutableComputeFormulaRequestDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ComputeFormulaRequestDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable Date indexationReferenceDate;
    private @Nullable Date indexationValueDate;
    private @Nullable Boolean allowUnpublishedIndex;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ComputeFormulaRequestDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(ComputeFormulaRequestDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable Date indexationReferenceDateValue = instance.getIndexationReferenceDate();
      if (indexationReferenceDateValue != null) {
        indexationReferenceDate(indexationReferenceDateValue);
      }
      @Nullable Date indexationValueDateValue = instance.getIndexationValueDate();
      if (indexationValueDateValue != null) {
        indexationValueDate(indexationValueDateValue);
      }
      @Nullable Boolean allowUnpublishedIndexValue = instance.getAllowUnpublishedIndex();
      if (allowUnpublishedIndexValue != null) {
        allowUnpublishedIndex(allowUnpublishedIndexValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaRequestDto#getIndexationReferenceDate() indexationReferenceDate} attribute.
     * @param indexationReferenceDate The value for indexationReferenceDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("indexationReferenceDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @CanIgnoreReturnValue
    public final Builder indexationReferenceDate(@Nullable Date indexationReferenceDate) {
      this.indexationReferenceDate = indexationReferenceDate;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaRequestDto#getIndexationValueDate() indexationValueDate} attribute.
     * @param indexationValueDate The value for indexationValueDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("indexationValueDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @CanIgnoreReturnValue
    public final Builder indexationValueDate(@Nullable Date indexationValueDate) {
      this.indexationValueDate = indexationValueDate;
      return this;
    }

    /**
     * Initializes the value for the {@link ComputeFormulaRequestDto#getAllowUnpublishedIndex() allowUnpublishedIndex} attribute.
     * @param allowUnpublishedIndex The value for allowUnpublishedIndex (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("allowUnpublishedIndex")
    @CanIgnoreReturnValue
    public final Builder allowUnpublishedIndex(@Nullable Boolean allowUnpublishedIndex) {
      this.allowUnpublishedIndex = allowUnpublishedIndex;
      return this;
    }

    /**
     * Builds a new {@link ImmutableComputeFormulaRequestDto ImmutableComputeFormulaRequestDto}.
     * @return An immutable instance of ComputeFormulaRequestDto
     */
    public ImmutableComputeFormulaRequestDto build() {
      return new ImmutableComputeFormulaRequestDto(indexationReferenceDate, indexationValueDate, allowUnpublishedIndex);
    }
  }
}
