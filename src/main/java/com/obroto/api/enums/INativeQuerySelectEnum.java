/*
 * Describes one select expression; getSelectClause renders it as value AS alias.
 */
package com.obroto.api.enums;

public interface INativeQuerySelectEnum {
    public String getValue();

    public String getAlias();

    default String getSelectClause() {
        return getValue() + " AS " + getAlias();
    }
}
