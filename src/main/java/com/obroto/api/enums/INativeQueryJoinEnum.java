/*
 * Describes one SQL join; getJoinClause renders it as value, alias, ON condition.
 */
package com.obroto.api.enums;

public interface INativeQueryJoinEnum {

    String getAlias();

    String getValue();

    String getCondition();

    default String getJoinClause() {
        return getValue() + " " + getAlias() + " ON " + getCondition();
    }
}
