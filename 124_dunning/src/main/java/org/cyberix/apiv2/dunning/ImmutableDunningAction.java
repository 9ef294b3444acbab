package org.cyberix.apiv2.dunning;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link DunningAction}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDunningAction.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "DunningAction", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableDunningAction
    implements DunningAction {
  private final @Nullable String code;
  private final @Nullable String description;
  private final @Nullable String actionType;
  private final @Nullable String actionMode;
  private final @Nullable String actionChannel;
  private final @Nullable Map<String, Long> script;
  private final @Nullable Map<String, Long> actionNotificationTemplate;
  private final boolean attachOverdueInvoices;
  private final boolean attachDueInvoices;

  private ImmutableDunningAction(ImmutableDunningAction.Builder builder) {
    this.code = builder.code;
    this.description = builder.description;
    this.actionType = builder.actionType;
    this.actionMode = builder.actionMode;
    this.actionChannel = builder.actionChannel;
    this.script = builder.script == null ? null : createUnmodifiableMap(false, false, builder.script);
    this.actionNotificationTemplate = builder.actionNotificationTemplate == null ? null : createUnmodifiableMap(false, false, builder.actionNotificationTemplate);
    if (builder.attachOverdueInvoicesIsSet()) {
      initShim.attachOverdueInvoices(builder.attachOverdueInvoices);
    }
    if (builder.attachDueInvoicesIsSet()) {
      initShim.attachDueInvoices(builder.attachDueInvoices);
    }
    this.attachOverdueInvoices = initShim.getAttachOverdueInvoices();
    this.attachDueInvoices = initShim.getAttachDueInvoices();
    this.initShim = null;
  }

  private ImmutableDunningAction(
      @Nullable String code,
      @Nullable String description,
      @Nullable String actionType,
      @Nullable String actionMode,
      @Nullable String actionChannel,
      @Nullable Map<String, Long> script,
      @Nullable Map<String, Long> actionNotificationTemplate,
      boolean attachOverdueInvoices,
      boolean attachDueInvoices) {
    this.code = code;
    this.description = description;
    this.actionType = actionType;
    this.actionMode = actionMode;
    this.actionChannel = actionChannel;
    this.script = script;
    this.actionNotificationTemplate = actionNotificationTemplate;
    this.attachOverdueInvoices = attachOverdueInvoices;
    this.attachDueInvoices = attachDueInvoices;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "DunningAction", generator = "Immutables")
  private final class InitShim {
    private byte attachOverdueInvoicesBuildStage = STAGE_UNINITIALIZED;
    private boolean attachOverdueInvoices;

    boolean getAttachOverdueInvoices() {
      if (attachOverdueInvoicesBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (attachOverdueInvoicesBuildStage == STAGE_UNINITIALIZED) {
        attachOverdueInvoicesBuildStage = STAGE_INITIALIZING;
        this.attachOverdueInvoices = getAttachOverdueInvoicesInitialize();
        attachOverdueInvoicesBuildStage = STAGE_INITIALIZED;
      }
      return this.attachOverdueInvoices;
    }

    void attachOverdueInvoices(boolean attachOverdueInvoices) {
      this.attachOverdueInvoices = attachOverdueInvoices;
      attachOverdueInvoicesBuildStage = STAGE_INITIALIZED;
    }

    private byte attachDueInvoicesBuildStage = STAGE_UNINITIALIZED;
    private boolean attachDueInvoices;

    boolean getAttachDueInvoices() {
      if (attachDueInvoicesBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (attachDueInvoicesBuildStage == STAGE_UNINITIALIZED) {
        attachDueInvoicesBuildStage = STAGE_INITIALIZING;
        this.attachDueInvoices = getAttachDueInvoicesInitialize();
        attachDueInvoicesBuildStage = STAGE_INITIALIZED;
      }
      return this.attachDueInvoices;
    }

    void attachDueInvoices(boolean attachDueInvoices) {
      this.attachDueInvoices = attachDueInvoices;
      attachDueInvoicesBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (attachOverdueInvoicesBuildStage == STAGE_INITIALIZING) attributes.add("attachOverdueInvoices");
      if (attachDueInvoicesBuildStage == STAGE_INITIALIZING) attributes.add("attachDueInvoices");
      return "Cannot build DunningAction, attribute initializers form cycle " + attributes;
    }
  }

  private boolean getAttachOverdueInvoicesInitialize() {
    return DunningAction.super.getAttachOverdueInvoices();
  }

  private boolean getAttachDueInvoicesInitialize() {
    return DunningAction.super.getAttachDueInvoices();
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
   * @return The value of the {@code description} attribute
   */
  @JsonProperty("description")
  @Override
  public @Nullable String getDescription() {
    return description;
  }

  /**
   * @return The value of the {@code actionType} attribute
   */
  @JsonProperty("actionType")
  @Override
  public @Nullable String getActionType() {
    return actionType;
  }

  /**
   * @return The value of the {@code actionMode} attribute
   */
  @JsonProperty("actionMode")
  @Override
  public @Nullable String getActionMode() {
    return actionMode;
  }

  /**
   * @return The value of the {@code actionChannel} attribute
   */
  @JsonProperty("actionChannel")
  @Override
  public @Nullable String getActionChannel() {
    return actionChannel;
  }

  /**
   * @return The value of the {@code script} attribute
   */
  @JsonProperty("script")
  @Override
  public @Nullable Map<String, Long> getScript() {
    return script;
  }

  /**
   * @return The value of the {@code actionNotificationTemplate} attribute
   */
  @JsonProperty("actionNotificationTemplate")
  @Override
  public @Nullable Map<String, Long> getActionNotificationTemplate() {
    return actionNotificationTemplate;
  }

  /**
   * @return The value of the {@code attachOverdueInvoices} attribute
   */
  @JsonProperty("attachOverdueInvoices")
  @Override
  public boolean getAttachOverdueInvoices() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAttachOverdueInvoices()
        : this.attachOverdueInvoices;
  }

  /**
   * @return The value of the {@code attachDueInvoices} attribute
   */
  @JsonProperty("attachDueInvoices")
  @Override
  public boolean getAttachDueInvoices() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAttachDueInvoices()
        : this.attachDueInvoices;
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link DunningAction#getCode() code} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for code (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withCode(@Nullable String value) {
    if (Objects.equals(this.code, value)) return this;
    return new ImmutableDunningAction(
        value,
        this.description,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link DunningAction#getDescription() description} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for description (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withDescription(@Nullable String value) {
    if (Objects.equals(this.description, value)) return this;
    return new ImmutableDunningAction(
        this.code,
        value,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link DunningAction#getActionType() actionType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for actionType (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withActionType(@Nullable String value) {
    if (Objects.equals(this.actionType, value)) return this;
    return new ImmutableDunningAction(
        this.code,
        this.description,
        value,
        this.actionMode,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link DunningAction#getActionMode() actionMode} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for actionMode (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withActionMode(@Nullable String value) {
    if (Objects.equals(this.actionMode, value)) return this;
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        value,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link DunningAction#getActionChannel() actionChannel} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for actionChannel (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withActionChannel(@Nullable String value) {
    if (Objects.equals(this.actionChannel, value)) return this;
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        this.actionMode,
        value,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by replacing the {@link DunningAction#getScript() script} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the script map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDunningAction withScript(@Nullable Map<String, ? extends Long> entries) {
    if (this.script == entries) return this;
    Map<String, Long> newValue = entries == null ? null : createUnmodifiableMap(true, false, entries);
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        newValue,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object by replacing the {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the actionNotificationTemplate map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDunningAction withActionNotificationTemplate(@Nullable Map<String, ? extends Long> entries) {
    if (this.actionNotificationTemplate == entries) return this;
    Map<String, Long> newValue = entries == null ? null : createUnmodifiableMap(true, false, entries);
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        this.script,
        newValue,
        this.attachOverdueInvoices,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object with a specified value for the {@link DunningAction#getAttachOverdueInvoices() attachOverdueInvoices} attribute.
   * @param value A new value for attachOverdueInvoices
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withAttachOverdueInvoices(boolean value) {
    if (this.attachOverdueInvoices == value) return this;
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        value,
        this.attachDueInvoices);
  }

  /**
   * Copy the current immutable object with a specified value for the {@link DunningAction#getAttachDueInvoices() attachDueInvoices} attribute.
   * @param value A new value for attachDueInvoices
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDunningAction withAttachDueInvoices(boolean value) {
    if (this.attachDueInvoices == value) return this;
    return new ImmutableDunningAction(
        this.code,
        this.description,
        this.actionType,
        this.actionMode,
        this.actionChannel,
        this.script,
        this.actionNotificationTemplate,
        this.attachOverdueInvoices,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDunningAction} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDunningAction
        && equalTo((ImmutableDunningAction) another);
  }

  private boolean equalTo(ImmutableDunningAction another) {
    return Objects.equals(code, another.code)
        && Objects.equals(description, another.description)
        && Objects.equals(actionType, another.actionType)
        && Objects.equals(actionMode, another.actionMode)
        && Objects.equals(actionChannel, another.actionChannel)
        && Objects.equals(script, another.script)
        && Objects.equals(actionNotificationTemplate, another.actionNotificationTemplate)
        && attachOverdueInvoices == another.attachOverdueInvoices
        && attachDueInvoices == another.attachDueInvoices;
  }

  /**
   * Computes a hash code from attributes: {@code code}, {@code description}, {@code actionType}, {@code actionMode}, {@code actionChannel}, {@code script}, {@code actionNotificationTemplate}, {@code attachOverdueInvoices}, {@code attachDueInvoices}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(code);
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + Objects.hashCode(actionType);
    h += (h << 5) + Objects.hashCode(actionMode);
    h += (h << 5) + Objects.hashCode(actionChannel);
    h += (h << 5) + Objects.hashCode(script);
    h += (h << 5) + Objects.hashCode(actionNotificationTemplate);
    h += (h << 5) + Boolean.hashCode(attachOverdueInvoices);
    h += (h << 5) + Boolean.hashCode(attachDueInvoices);
    return h;
  }

  /**
   * Prints the immutable value {@code DunningAction} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "DunningAction{"
        + "code=" + code
        + ", description=" + description
        + ", actionType=" + actionType
        + ", actionMode=" + actionMode
        + ", actionChannel=" + actionChannel
        + ", script=" + script
        + ", actionNotificationTemplate=" + actionNotificationTemplate
        + ", attachOverdueInvoices=" + attachOverdueInvoices
        + ", attachDueInvoices=" + attachDueInvoices
        + "}";
  }

  /**
   * Construct a new immutable {@code DunningAction} instance.
   *
   * @param instance The instance to copy
   * @return A copied immutable DunningAction instance
   */
  public static ImmutableDunningAction copyOf(DunningAction instance) {
    if (instance instanceof ImmutableDunningAction) {
      return (ImmutableDunningAction) instance;
    }
    return ImmutableDunningAction.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDunningAction ImmutableDunningAction}.
   * <pre>
   * ImmutableDunningAction.builder()
   *    .code(String | null) // nullable {@link DunningAction#getCode() code}
   *    .description(String | null) // nullable {@link DunningAction#getDescription() description}
   *    .actionType(String | null) // nullable {@link DunningAction#getActionType() actionType}
   *    .actionMode(String | null) // nullable {@link DunningAction#getActionMode() actionMode}
   *    .actionChannel(String | null) // nullable {@link DunningAction#getActionChannel() actionChannel}
   *    .script(Map&amp;lt;String, Long&amp;gt; | null) // nullable {@link DunningAction#getScript() script}
   *    .putScript|putAllScript(String =&gt; Long) // {@link DunningAction#getScript() script} mappings
   *    .actionNotificationTemplate(Map&amp;lt;String, Long&amp;gt; | null) // nullable {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate}
   *    .putActionNotificationTemplate|putAllActionNotificationTemplate(String =&gt; Long) // {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} mappings
   *    .attachOverdueInvoices(boolean) // optional {@link DunningAction#getAttachOverdueInvoices() attachOverdueInvoices}
   *    .attachDueInvoices(boolean) // optional {@link DunningAction#getAttachDueInvoices() attachDueInvoices}
   *    .build();
   * </pre>
   * @return A new ImmutableDunningAction builder
   */
  public static ImmutableDunningAction.Builder builder() {
    return new ImmutableDunningAction.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDunningAction ImmutableDunningAction}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DunningAction", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long OPT_BIT_ATTACH_OVERDUE_INVOICES = 0x1L;
    private static final long OPT_BIT_ATTACH_DUE_INVOICES = 0x2L;
    private long optBits;

    private @Nullable String code;
    private @Nullable String description;
    private @Nullable String actionType;
    private @Nullable String actionMode;
    private @Nullable String actionChannel;
    private @Nullable Map<String, Long> script = null;
    private @Nullable Map<String, Long> actionNotificationTemplate = null;
    private boolean attachOverdueInvoices;
    private boolean attachDueInvoices;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DunningAction} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(DunningAction instance) {
      Objects.requireNonNull(instance, "instance");
      String codeValue = instance.getCode();
      if (codeValue != null) {
        code(codeValue);
      }
      String descriptionValue = instance.getDescription();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      String actionTypeValue = instance.getActionType();
      if (actionTypeValue != null) {
        actionType(actionTypeValue);
      }
      String actionModeValue = instance.getActionMode();
      if (actionModeValue != null) {
        actionMode(actionModeValue);
      }
      String actionChannelValue = instance.getActionChannel();
      if (actionChannelValue != null) {
        actionChannel(actionChannelValue);
      }
      Map<String, Long> scriptValue = instance.getScript();
      if (scriptValue != null) {
        putAllScript(scriptValue);
      }
      Map<String, Long> actionNotificationTemplateValue = instance.getActionNotificationTemplate();
      if (actionNotificationTemplateValue != null) {
        putAllActionNotificationTemplate(actionNotificationTemplateValue);
      }
      attachOverdueInvoices(instance.getAttachOverdueInvoices());
      attachDueInvoices(instance.getAttachDueInvoices());
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getCode() code} attribute.
     * @param code The value for code (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("code")
    public final Builder code(@Nullable String code) {
      this.code = code;
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getDescription() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("description")
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getActionType() actionType} attribute.
     * @param actionType The value for actionType (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("actionType")
    public final Builder actionType(@Nullable String actionType) {
      this.actionType = actionType;
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getActionMode() actionMode} attribute.
     * @param actionMode The value for actionMode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("actionMode")
    public final Builder actionMode(@Nullable String actionMode) {
      this.actionMode = actionMode;
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getActionChannel() actionChannel} attribute.
     * @param actionChannel The value for actionChannel (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("actionChannel")
    public final Builder actionChannel(@Nullable String actionChannel) {
      this.actionChannel = actionChannel;
      return this;
    }

    /**
     * Put one entry to the {@link DunningAction#getScript() script} map.
     * @param key The key in the script map
     * @param value The associated value in the script map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putScript(String key, long value) {
      if (this.script == null) {
        this.script = new LinkedHashMap<String, Long>();
      }
      this.script.put(
          Objects.requireNonNull(key, "script key"),
          Objects.requireNonNull(value, "script value"));
      return this;
    }

    /**
     * Put one entry to the {@link DunningAction#getScript() script} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putScript(Map.Entry<String, ? extends Long> entry) {
      if (this.script == null) {
        this.script = new LinkedHashMap<String, Long>();
      }
      String k = entry.getKey();
      Long v = entry.getValue();
      this.script.put(
          Objects.requireNonNull(k, "script key"),
          Objects.requireNonNull(v, "script value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link DunningAction#getScript() script} map. Nulls are not permitted
     * @param entries The entries that will be added to the script map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("script")
    public final Builder script(@Nullable Map<String, ? extends Long> entries) {
      if (entries == null) {
        this.script = null;
        return this;
      }
      this.script = new LinkedHashMap<String, Long>();
      return putAllScript(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link DunningAction#getScript() script} map. Nulls are not permitted
     * @param entries The entries that will be added to the script map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllScript(Map<String, ? extends Long> entries) {
      if (this.script == null) {
        this.script = new LinkedHashMap<String, Long>();
      }
      for (Map.Entry<String, ? extends Long> e : entries.entrySet()) {
        String k = e.getKey();
        Long v = e.getValue();
        this.script.put(
            Objects.requireNonNull(k, "script key"),
            Objects.requireNonNull(v, "script value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} map.
     * @param key The key in the actionNotificationTemplate map
     * @param value The associated value in the actionNotificationTemplate map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putActionNotificationTemplate(String key, long value) {
      if (this.actionNotificationTemplate == null) {
        this.actionNotificationTemplate = new LinkedHashMap<String, Long>();
      }
      this.actionNotificationTemplate.put(
          Objects.requireNonNull(key, "actionNotificationTemplate key"),
          Objects.requireNonNull(value, "actionNotificationTemplate value"));
      return this;
    }

    /**
     * Put one entry to the {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putActionNotificationTemplate(Map.Entry<String, ? extends Long> entry) {
      if (this.actionNotificationTemplate == null) {
        this.actionNotificationTemplate = new LinkedHashMap<String, Long>();
      }
      String k = entry.getKey();
      Long v = entry.getValue();
      this.actionNotificationTemplate.put(
          Objects.requireNonNull(k, "actionNotificationTemplate key"),
          Objects.requireNonNull(v, "actionNotificationTemplate value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} map. Nulls are not permitted
     * @param entries The entries that will be added to the actionNotificationTemplate map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("actionNotificationTemplate")
    public final Builder actionNotificationTemplate(@Nullable Map<String, ? extends Long> entries) {
      if (entries == null) {
        this.actionNotificationTemplate = null;
        return this;
      }
      this.actionNotificationTemplate = new LinkedHashMap<String, Long>();
      return putAllActionNotificationTemplate(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link DunningAction#getActionNotificationTemplate() actionNotificationTemplate} map. Nulls are not permitted
     * @param entries The entries that will be added to the actionNotificationTemplate map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllActionNotificationTemplate(Map<String, ? extends Long> entries) {
      if (this.actionNotificationTemplate == null) {
        this.actionNotificationTemplate = new LinkedHashMap<String, Long>();
      }
      for (Map.Entry<String, ? extends Long> e : entries.entrySet()) {
        String k = e.getKey();
        Long v = e.getValue();
        this.actionNotificationTemplate.put(
            Objects.requireNonNull(k, "actionNotificationTemplate key"),
            Objects.requireNonNull(v, "actionNotificationTemplate value"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getAttachOverdueInvoices() attachOverdueInvoices} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DunningAction#getAttachOverdueInvoices() attachOverdueInvoices}.</em>
     * @param attachOverdueInvoices The value for attachOverdueInvoices 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("attachOverdueInvoices")
    public final Builder attachOverdueInvoices(boolean attachOverdueInvoices) {
      this.attachOverdueInvoices = attachOverdueInvoices;
      optBits |= OPT_BIT_ATTACH_OVERDUE_INVOICES;
      return this;
    }

    /**
     * Initializes the value for the {@link DunningAction#getAttachDueInvoices() attachDueInvoices} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DunningAction#getAttachDueInvoices() attachDueInvoices}.</em>
     * @param attachDueInvoices The value for attachDueInvoices 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("attachDueInvoices")
    public final Builder attachDueInvoices(boolean attachDueInvoices) {
      this.attachDueInvoices = attachDueInvoices;
      optBits |= OPT_BIT_ATTACH_DUE_INVOICES;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDunningAction ImmutableDunningAction}.
     * @return An immutable instance of DunningAction
     */
    public ImmutableDunningAction build() {
      return new ImmutableDunningAction(this);
    }

    private boolean attachOverdueInvoicesIsSet() {
      return (optBits & OPT_BIT_ATTACH_OVERDUE_INVOICES) != 0;
    }

    private boolean attachDueInvoicesIsSet() {
      return (optBits & OPT_BIT_ATTACH_DUE_INVOICES) != 0;
    }
  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        Objects.requireNonNull(v, "value");
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<K, V>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            Objects.requireNonNull(k, "key");
            Objects.requireNonNull(v, "value");
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }
    }
  }
}
