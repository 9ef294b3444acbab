// Stand-in for the billing platform's BaseEntityDto (base of the API's DTOs).
package org.cyberix.api.dto;

import java.io.Serializable;

public abstract class BaseEntityDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
