/*
 * Pairs a WHERE condition text with the named bind parameter it uses.
 */
package com.obroto.api.enums;

public interface INativeQueryWhereEnum {

    public String getParam();

    public String getValue();

}
