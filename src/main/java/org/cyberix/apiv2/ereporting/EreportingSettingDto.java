/*
 * Immutable JSON settings for e-reporting under one VAT regime code: an output path, a file-name
 * expression and an enabled flag, with every property optional.
 */
package org.cyberix.apiv2.ereporting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableEreportingSettingDto.class)
public interface EreportingSettingDto {

    @JsonProperty("vatRegimeCode")
    @Nullable
    String getVatRegimeCode();

    @JsonProperty("outputPath")
    @Nullable
    String getOutputPath();

    /**
     * A boxed Boolean, so null (not set) stays distinct from false.
     */
    @JsonProperty("enabled")
    @Nullable
    Boolean getEnabled();

    @JsonProperty("fileNameEL")
    @Nullable
    String getFileNameEL();
}
