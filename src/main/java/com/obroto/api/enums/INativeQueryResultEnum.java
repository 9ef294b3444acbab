/*
 * Gives the column position of a named field within a native query result row.
 */
package com.obroto.api.enums;

public interface INativeQueryResultEnum {
    int getColumnNumber();
}
