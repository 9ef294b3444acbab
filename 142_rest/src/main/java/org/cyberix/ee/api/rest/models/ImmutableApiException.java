package org.cyberix.ee.api.rest.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.ws.rs.core.Link;
import javax.ws.rs.core.Response;

import org.immutables.value.Generated;

@Generated(from = "ApiException", generator = "Immutables")
@SuppressWarnings({"all", "warnings", "cast"})
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
public final class ImmutableApiException implements ApiException {
  private final @Nullable Long id;
  private final @Nullable Response.Status status;
  private final @Nullable String details;
  private final @Nullable ImmutableList<Cause> causes;
  private final @Nullable ImmutableList<Link> links;

  private ImmutableApiException(
      @Nullable Long id,
      @Nullable Response.Status status,
      @Nullable String details,
      @Nullable ImmutableList<Cause> causes,
      @Nullable ImmutableList<Link> links) {
    this.id = id;
    this.status = status;
    this.details = details;
    this.causes = causes;
    this.links = links;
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
   * @return The value of the {@code status} attribute
   */
  @JsonProperty("status")
  @Override
  public @Nullable Response.Status getStatus() {
    return status;
  }

  /**
   * @return The value of the {@code details} attribute
   */
  @JsonProperty("details")
  @Override
  public @Nullable String getDetails() {
    return details;
  }

  /**
   * @return The value of the {@code causes} attribute
   */
  @JsonProperty("causes")
  @Override
  public @Nullable ImmutableList<Cause> getCauses() {
    return causes;
  }

  /**
   * @return The value of the {@code links} attribute
   */
  @JsonProperty("links")
  @Override
  public @Nullable ImmutableList<Link> getLinks() {
    return links;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApiException#getId() id} attribute (can be {@code null}).
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApiException withId(@Nullable Long value) {
    if (Objects.equals(this.id, value)) return this;
    return new ImmutableApiException(value, this.status, this.details, this.causes, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApiException#getStatus() status} attribute (can be {@code null}).
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApiException withStatus(@Nullable Response.Status value) {
    if (this.status == value) return this;
    if (Objects.equals(this.status, value)) return this;
    return new ImmutableApiException(this.id, value, this.details, this.causes, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApiException#getDetails() details} attribute (can be {@code null}).
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for details (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApiException withDetails(@Nullable String value) {
    if (Objects.equals(this.details, value)) return this;
    return new ImmutableApiException(this.id, this.status, value, this.causes, this.links);
  }

  /**
   * Copy the current immutable object by replacing all the elements in {@link ApiException#getCauses() causes} collection with elements.
   * Nulls are not permitted as collection elements.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableApiException withCauses(@Nullable Cause... elements) {
    if (elements == null) return new ImmutableApiException(this.id, this.status, this.details, null, this.links);
    ImmutableList<Cause> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableApiException(this.id, this.status, this.details, newValue, this.links);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApiException#getCauses() causes} attribute (can be {@code null}).
   * A shallow reference equality check is used to prevent copying if the same collection instance is passed. A defensive copy of elements are made.
   * @param elements An iterable of causes elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableApiException withCauses(@Nullable Iterable<? extends Cause> elements) {
    if (this.causes == elements) return this;
    ImmutableList<Cause> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableApiException(this.id, this.status, this.details, newValue, this.links);
  }

  /**
   * Copy the current immutable object by replacing all the elements in {@link ApiException#getLinks() links} collection with elements.
   * Nulls are not permitted as collection elements.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableApiException withLinks(@Nullable Link... elements) {
    if (elements == null) return new ImmutableApiException(this.id, this.status, this.details, this.causes, null);
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableApiException(this.id, this.status, this.details, this.causes, newValue);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApiException#getLinks() links} attribute (can be {@code null}).
   * A shallow reference equality check is used to prevent copying if the same collection instance is passed. A defensive copy of elements are made.
   * @param elements An iterable of links elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableApiException withLinks(@Nullable Iterable<? extends Link> elements) {
    if (this.links == elements) return this;
    ImmutableList<Link> newValue = elements == null ? null : ImmutableList.copyOf(elements);
    return new ImmutableApiException(this.id, this.status, this.details, this.causes, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableApiException} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableApiException
        && equalTo((ImmutableApiException) another);
  }

  private boolean equalTo(ImmutableApiException another) {
    return Objects.equals(id, another.id)
        && Objects.equals(status, another.status)
        && Objects.equals(details, another.details)
        && Objects.equals(causes, another.causes)
        && Objects.equals(links, another.links);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code status}, {@code details}, {@code causes}, {@code links}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(id);
    h += (h << 5) + Objects.hashCode(status);
    h += (h << 5) + Objects.hashCode(details);
    h += (h << 5) + Objects.hashCode(causes);
    h += (h << 5) + Objects.hashCode(links);
    return h;
  }

  /**
   * Prints the immutable value {@code ApiException} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ApiException")
        .omitNullValues()
        .add("id", id)
        .add("status", status)
        .add("details", details)
        .add("causes", causes)
        .add("links", links)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ApiException} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ApiException instance
   */
  public static ImmutableApiException copyOf(ApiException instance) {
    if (instance instanceof ImmutableApiException) {
      return (ImmutableApiException) instance;
    }
    return ImmutableApiException.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableApiException ImmutableApiException}.
   * <pre>
   * ImmutableApiException.builder()
   *    .id(javax.annotation.Nullable Long) // nullable {@link ApiException#getId() id}
   *    .status(javax.annotation.Nullable javax.ws.rs.core.Response.Status) // nullable {@link ApiException#getStatus() status}
   *    .details(javax.annotation.Nullable String) // nullable {@link ApiException#getDetails() details}
   *    .addCauses|addAllCauses(org.cyberix.ee.api.rest.models.Cause) // {@link ApiException#getCauses() causes} elements
   *    .addLinks|addAllLinks(javax.ws.rs.core.Link) // {@link ApiException#getLinks() links} elements
   *    .build();
   * </pre>
   * @return A new ImmutableApiException builder
   */
  public static ImmutableApiException.Builder builder() {
    return new ImmutableApiException.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableApiException ImmutableApiException}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ApiException", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable Long id;
    private @Nullable Response.Status status;
    private @Nullable String details;
    private ImmutableList.Builder<Cause> causes = null;
    private ImmutableList.Builder<Link> links = null;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Resource} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Resource instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code ApiException} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(ApiException instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      long bits = 0;
      if (object instanceof Resource) {
        Resource instance = (Resource) object;
        @Nullable List<Link> linksValue = instance.getLinks();
        if (linksValue != null) {
          addAllLinks(linksValue);
        }
        if ((bits & 0x1L) == 0) {
          @Nullable Long idValue = instance.getId();
          if (idValue != null) {
            id(idValue);
          }
          bits |= 0x1L;
        }
      }
      if (object instanceof ApiException) {
        ApiException instance = (ApiException) object;
        @Nullable String detailsValue = instance.getDetails();
        if (detailsValue != null) {
          details(detailsValue);
        }
        if ((bits & 0x1L) == 0) {
          @Nullable Long idValue = instance.getId();
          if (idValue != null) {
            id(idValue);
          }
          bits |= 0x1L;
        }
        @Nullable List<Cause> causesValue = instance.getCauses();
        if (causesValue != null) {
          addAllCauses(causesValue);
        }
        @Nullable Response.Status statusValue = instance.getStatus();
        if (statusValue != null) {
          status(statusValue);
        }
      }
    }

    /**
     * Initializes the value for the {@link ApiException#getId() id} attribute.
     * @param id The value for id (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder id(@Nullable Long id) {
      this.id = id;
      return this;
    }

    /**
     * Initializes the value for the {@link ApiException#getStatus() status} attribute.
     * @param status The value for status (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder status(@Nullable Response.Status status) {
      this.status = status;
      return this;
    }

    /**
     * Initializes the value for the {@link ApiException#getDetails() details} attribute.
     * @param details The value for details (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    /**
     * Adds one element to {@link ApiException#getCauses() causes} list.
     * @param element A causes element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCauses(Cause element) {
      if (this.causes == null) {
        this.causes = ImmutableList.builder();
      }
      this.causes.add(element);
      return this;
    }

    /**
     * Adds elements to {@link ApiException#getCauses() causes} list.
     * @param elements An array of causes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCauses(Cause... elements) {
      if (this.causes == null) {
        this.causes = ImmutableList.builder();
      }
      this.causes.add(elements);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link ApiException#getCauses() causes} list.
     * @param elements An iterable of causes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder causes(@Nullable Iterable<? extends Cause> elements) {
      if (elements == null) {
        this.causes = null;
        return this;
      }
      this.causes = ImmutableList.builder();
      return addAllCauses(elements);
    }

    /**
     * Adds elements to {@link ApiException#getCauses() causes} list.
     * @param elements An iterable of causes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllCauses(Iterable<? extends Cause> elements) {
      Objects.requireNonNull(elements, "causes element");
      if (this.causes == null) {
        this.causes = ImmutableList.builder();
      }
      this.causes.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link ApiException#getLinks() links} list.
     * @param element A links element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addLinks(Link element) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(element);
      return this;
    }

    /**
     * Adds elements to {@link ApiException#getLinks() links} list.
     * @param elements An array of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addLinks(Link... elements) {
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.add(elements);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link ApiException#getLinks() links} list.
     * @param elements An iterable of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder links(@Nullable Iterable<? extends Link> elements) {
      if (elements == null) {
        this.links = null;
        return this;
      }
      this.links = ImmutableList.builder();
      return addAllLinks(elements);
    }

    /**
     * Adds elements to {@link ApiException#getLinks() links} list.
     * @param elements An iterable of links elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllLinks(Iterable<? extends Link> elements) {
      Objects.requireNonNull(elements, "links element");
      if (this.links == null) {
        this.links = ImmutableList.builder();
      }
      this.links.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableApiException ImmutableApiException}.
     * @return An immutable instance of ApiException
     */
    public ImmutableApiException build() {
      return new ImmutableApiException(
          id,
          status,
          details,
          causes == null ? null : causes.build(),
          links == null ? null : links.build());
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ApiException", generator = "Immutables")
  static final class Json implements ApiException {
    @Nullable Long id;
    @Nullable Response.Status status;
    @Nullable String details;
    @Nullable List<Cause> causes = null;
    @Nullable List<Link> links = null;
    @JsonProperty("id")
    public void setId(@Nullable Long id) {
      this.id = id;
    }
    @JsonProperty("status")
    public void setStatus(@Nullable Response.Status status) {
      this.status = status;
    }
    @JsonProperty("details")
    public void setDetails(@Nullable String details) {
      this.details = details;
    }
    @JsonProperty("causes")
    public void setCauses(@Nullable List<Cause> causes) {
      this.causes = causes;
    }
    @JsonProperty("links")
    public void setLinks(@Nullable List<Link> links) {
      this.links = links;
    }
    @Override
    public Long getId() { throw new UnsupportedOperationException(); }
    @Override
    public Response.Status getStatus() { throw new UnsupportedOperationException(); }
    @Override
    public String getDetails() { throw new UnsupportedOperationException(); }
    @Override
    public List<Cause> getCauses() { throw new UnsupportedOperationException(); }
    @Override
    public List<Link> getLinks() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableApiException fromJson(Json json) {
    ImmutableApiException.Builder builder = ImmutableApiException.builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.status != null) {
      builder.status(json.status);
    }
    if (json.details != null) {
      builder.details(json.details);
    }
    if (json.causes != null) {
      builder.addAllCauses(json.causes);
    }
    if (json.links != null) {
      builder.addAllLinks(json.links);
    }
    return builder.build();
  }
}
