package org.cyberix.client;

/**
 * The Enum HttpMethodsEnum.
 * 
 * 
 */
public enum HttpMethodsEnum {

    /**
     * perform a GET request.
     */
    GET,
    /**
     * perform a POST request.
     */
    POST,
    /**
     * perform a PUT request.
     */
    PUT,
    /**
     * perform a DELETE request.
     */
    DELETE,
    /**
     * perform a HEAD request.
     */
    HEAD,
    /**
     * perform a TRACE request.
     */
    TRACE,
    /**
     * perform a OPTIONS request.
     */
    OPTIONS;
}
