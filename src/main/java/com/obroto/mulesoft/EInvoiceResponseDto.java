/*
 * Carries the result of one Mulesoft call: an error, a token and success data. postMulesoftInvoice
 * checks the success data first, then the error, and stores any new token. refreshToken reads only
 * the token.
 */
package com.obroto.mulesoft;

import java.util.Map;

public class EInvoiceResponseDto {
    private EInvoiceErrorResponseDto error;
    private TokenDto token;
    private Map<String, Object> successResponseData;

    public EInvoiceErrorResponseDto getError() {
        return error;
    }

    public void setError(EInvoiceErrorResponseDto error) {
        this.error = error;
    }

    public TokenDto getToken() {
        return token;
    }

    public void setToken(TokenDto token) {
        this.token = token;
    }

    public Map<String, Object> getSuccessResponseData() {
        return successResponseData;
    }

    public void setSuccessResponseData(Map<String, Object> successResponseData) {
        this.successResponseData = successResponseData;
    }
}
