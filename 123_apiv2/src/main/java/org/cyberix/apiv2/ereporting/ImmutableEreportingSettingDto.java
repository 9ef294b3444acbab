package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Nullable;

import java.util.Objects;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link EreportingSettingDto}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEreportingSettingDto.builder()}.
 */
@Generated(from = "EreportingSettingDto", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
public final class ImmutableEreportingSettingDto implements EreportingSettingDto {
  private final @Nullable String vatRegimeCode;
  private final @Nullable String outputPath;
  private final @Nullable Boolean enabled;
  private final @Nullable String fileNameEL;

  private ImmutableEreportingSettingDto(
      @Nullable String vatRegimeCode,
      @Nullable String outputPath,
      @Nullable Boolean enabled,
      @Nullable String fileNameEL) {
    this.vatRegimeCode = vatRegimeCode;
    this.outputPath = outputPath;
    this.enabled = enabled;
    this.fileNameEL = fileNameEL;
  }

  @Override
  @JsonProperty("vatRegimeCode")
  public @Nullable String getVatRegimeCode() {
    return vatRegimeCode;
  }

  @Override
  @JsonProperty("outputPath")
  public @Nullable String getOutputPath() {
    return outputPath;
  }

  @Override
  @JsonProperty("enabled")
  public @Nullable Boolean getEnabled() {
    return enabled;
  }

  @Override
  @JsonProperty("fileNameEL")
  public @Nullable String getFileNameEL() {
    return fileNameEL;
  }

  /**
   * Copy current instance with <em>vatRegimeCode</em> attribute set to the specified value.
   * @param value A new value for vatRegimeCode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingSettingDto withVatRegimeCode(@Nullable String value) {
    if (Objects.equals(this.vatRegimeCode, value)) return this;
    return new ImmutableEreportingSettingDto(value, this.outputPath, this.enabled, this.fileNameEL);
  }

  /**
   * Copy current instance with <em>outputPath</em> attribute set to the specified value.
   * @param value A new value for outputPath (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingSettingDto withOutputPath(@Nullable String value) {
    if (Objects.equals(this.outputPath, value)) return this;
    return new ImmutableEreportingSettingDto(this.vatRegimeCode, value, this.enabled, this.fileNameEL);
  }

  /**
   * Copy current instance with <em>enabled</em> attribute set to the specified value.
   * @param value A new value for enabled (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingSettingDto withEnabled(@Nullable Boolean value) {
    if (Objects.equals(this.enabled, value)) return this;
    return new ImmutableEreportingSettingDto(this.vatRegimeCode, this.outputPath, value, this.fileNameEL);
  }

  /**
   * Copy current instance with <em>fileNameEL</em> attribute set to the specified value.
   * @param value A new value for fileNameEL (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEreportingSettingDto withFileNameEL(@Nullable String value) {
    if (Objects.equals(this.fileNameEL, value)) return this;
    return new ImmutableEreportingSettingDto(this.vatRegimeCode, this.outputPath, this.enabled, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEreportingSettingDto} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEreportingSettingDto
        && equalTo(0, (ImmutableEreportingSettingDto) another);
  }

  private boolean equalTo(int synthetic, ImmutableEreportingSettingDto another) {
    return Objects.equals(vatRegimeCode, another.vatRegimeCode)
        && Objects.equals(outputPath, another.outputPath)
        && Objects.equals(enabled, another.enabled)
        && Objects.equals(fileNameEL, another.fileNameEL);
  }

  /**
   * Computes a hash code from attributes: {@code vatRegimeCode}, {@code outputPath}, {@code enabled}, {@code fileNameEL}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(vatRegimeCode);
    h += (h << 5) + Objects.hashCode(outputPath);
    h += (h << 5) + Objects.hashCode(enabled);
    h += (h << 5) + Objects.hashCode(fileNameEL);
    return h;
  }

  /**
   * Prints the immutable value {@code EreportingSettingDto} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EreportingSettingDto{"
        + "vatRegimeCode=" + vatRegimeCode
        + ", outputPath=" + outputPath
        + ", enabled=" + enabled
        + ", fileNameEL=" + fileNameEL
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "EreportingSettingDto", generator = "Immutables")
  static final class Json implements EreportingSettingDto {
    @Nullable String vatRegimeCode;
    @Nullable String outputPath;
    @Nullable Boolean enabled;
    @Nullable String fileNameEL;
    @JsonProperty("vatRegimeCode")
    public void setVatRegimeCode(@Nullable String vatRegimeCode) {
      this.vatRegimeCode = vatRegimeCode;
    }
    @JsonProperty("outputPath")
    public void setOutputPath(@Nullable String outputPath) {
      this.outputPath = outputPath;
    }
    @JsonProperty("enabled")
    public void setEnabled(@Nullable Boolean enabled) {
      this.enabled = enabled;
    }
    @JsonProperty("fileNameEL")
    public void setFileNameEL(@Nullable String fileNameEL) {
      this.fileNameEL = fileNameEL;
    }
    @Override
    public String getVatRegimeCode() { throw new UnsupportedOperationException(); }
    @Override
    public String getOutputPath() { throw new UnsupportedOperationException(); }
    @Override
    public Boolean getEnabled() { throw new UnsupportedOperationException(); }
    @Override
    public String getFileNameEL() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEreportingSettingDto fromJson(Json json) {
    Builder builder = ImmutableEreportingSettingDto.builder();
    if (json.vatRegimeCode != null) {
      builder.vatRegimeCode(json.vatRegimeCode);
    }
    if (json.outputPath != null) {
      builder.outputPath(json.outputPath);
    }
    if (json.enabled != null) {
      builder.enabled(json.enabled);
    }
    if (json.fileNameEL != null) {
      builder.fileNameEL(json.fileNameEL);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link EreportingSettingDto} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EreportingSettingDto instance
   */
  public static ImmutableEreportingSettingDto copyOf(EreportingSettingDto instance) {
    if (instance instanceof ImmutableEreportingSettingDto) {
      return (ImmutableEreportingSettingDto) instance;
    }
    return ImmutableEreportingSettingDto.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEreportingSettingDto ImmutableEreportingSettingDto}.
   * <pre>
   * ImmutableEreportingSettingDto.builder()
   *    .vatRegimeCode(String | null) // nullable vatRegimeCode
   *    .outputPath(String | null) // nullable outputPath
   *    .enabled(Boolean | null) // nullable enabled
   *    .fileNameEL(String | null) // nullable fileNameEL
   *    .build();
   * </pre>
   * @return A new ImmutableEreportingSettingDto builder
   */
  public static ImmutableEreportingSettingDto.Builder builder() {
    return new ImmutableEreportingSettingDto.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEreportingSettingDto ImmutableEreportingSettingDto}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "EreportingSettingDto", generator = "Immutables")
  public static final class Builder {
    private @Nullable String vatRegimeCode;
    private @Nullable String outputPath;
    private @Nullable Boolean enabled;
    private @Nullable String fileNameEL;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EreportingSettingDto} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(EreportingSettingDto instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String vatRegimeCodeValue = instance.getVatRegimeCode();
      if (vatRegimeCodeValue != null) {
        vatRegimeCode(vatRegimeCodeValue);
      }
      @Nullable String outputPathValue = instance.getOutputPath();
      if (outputPathValue != null) {
        outputPath(outputPathValue);
      }
      @Nullable Boolean enabledValue = instance.getEnabled();
      if (enabledValue != null) {
        enabled(enabledValue);
      }
      @Nullable String fileNameELValue = instance.getFileNameEL();
      if (fileNameELValue != null) {
        fileNameEL(fileNameELValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingSettingDto#getVatRegimeCode() vatRegimeCode} attribute.
     * @param vatRegimeCode The value for vatRegimeCode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("vatRegimeCode")
    @CanIgnoreReturnValue 
    public final Builder vatRegimeCode(@Nullable String vatRegimeCode) {
      this.vatRegimeCode = vatRegimeCode;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingSettingDto#getOutputPath() outputPath} attribute.
     * @param outputPath The value for outputPath (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("outputPath")
    @CanIgnoreReturnValue 
    public final Builder outputPath(@Nullable String outputPath) {
      this.outputPath = outputPath;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingSettingDto#getEnabled() enabled} attribute.
     * @param enabled The value for enabled (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("enabled")
    @CanIgnoreReturnValue 
    public final Builder enabled(@Nullable Boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * Initializes the value for the {@link EreportingSettingDto#getFileNameEL() fileNameEL} attribute.
     * @param fileNameEL The value for fileNameEL (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("fileNameEL")
    @CanIgnoreReturnValue 
    public final Builder fileNameEL(@Nullable String fileNameEL) {
      this.fileNameEL = fileNameEL;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEreportingSettingDto ImmutableEreportingSettingDto}.
     * @return An immutable instance of EreportingSettingDto
     */
    public ImmutableEreportingSettingDto build() {
      return new ImmutableEreportingSettingDto(vatRegimeCode, outputPath, enabled, fileNameEL);
    }
  }
}
