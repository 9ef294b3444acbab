package org.cyberix.service.payments.impl;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class SepaException extends Exception{
    private static final long serialVersionUID = 1L;
    /**
     * Constructeur paramétré
     * @param message Le message de l'exception
     */
    public SepaException(String message) {
        super(message);
    }
}
