/*
 * Declares the alias and table text for a native query's FROM source.
 */
package com.obroto.api.enums;

public interface INativeQueryFromEnum {

    public String getAlias();

    public String getValue();

}
