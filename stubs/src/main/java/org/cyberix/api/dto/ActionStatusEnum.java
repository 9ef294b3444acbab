// Stand-in for the billing platform's ActionStatusEnum (outcome of an API call).
package org.cyberix.api.dto;

public enum ActionStatusEnum {
    SUCCESS, FAIL, WARNING
}
