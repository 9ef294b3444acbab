/*
 * Immutable VAT-regime reference value that adds translated descriptions and a cadence calendar
 * code to the Resource base; with NON_NULL inclusion, unset properties are left out of the
 * serialized JSON.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.annotation.Nullable;

import java.util.Map;

import org.immutables.value.Value;
import org.cyberix.apiv2.models.Resource;

/**
 * E-reporting VAT regime reference data.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableEreportingVatRegimeDto.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface EreportingVatRegimeDto extends Resource {

    /**
     * Keys are language codes and values are the description in that language.
     */
    @Nullable
    @Schema(description = "Translated descriptions, by language code")
    Map<String, String> getDescriptionI18n();

    @Nullable
    @Schema(description = "Code of the calendar giving the reporting cadence of the regime", example = "MONTHLY")
    String getCadenceCalendarCode();
}
