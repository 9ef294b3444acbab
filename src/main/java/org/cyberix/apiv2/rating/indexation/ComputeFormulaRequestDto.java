/*
 * Immutable parameters for computing an indexation formula: a reference date, a value date, and
 * whether unpublished index values may be used; all three are optional.
 */
package org.cyberix.apiv2.rating.indexation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import java.util.Date;
import javax.annotation.Nullable;
import org.cyberix.commons.utils.CustomDateSerializer;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonDeserialize(as = ImmutableComputeFormulaRequestDto.class)
public interface ComputeFormulaRequestDto {

    /**
     * CustomDateSerializer applies only when writing JSON; this annotation does not change how
     * dates are read.
     */
    @JsonProperty("indexationReferenceDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getIndexationReferenceDate();

    @JsonProperty("indexationValueDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @Nullable
    Date getIndexationValueDate();

    /**
     * Boxed, so null means the flag is unspecified.
     */
    @JsonProperty("allowUnpublishedValues")
    @Nullable
    Boolean getAllowUnpublishedValues();
}
