package org.cyberix.dto;

import org.cyberix.api.dto.ActionStatus;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Answer of the custom REST resources: the action status and the content the API returned.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class ResponseDTO {
    private ActionStatus actionStatus;
    /**
     * Typed as Object so any API result fits; readers must cast it back.
     */
    private Object content;
}
