/*
 * Unchecked exception for invoice cancellation failures that carries a data payload beside its
 * message. The public ERROR constants are ready-made message texts for callers, each starting with
 * its own code prefix.
 */
package com.cytemex.factu.exception;

public class CancelInvoiceException  extends  RuntimeException{

    private static final long serialVersionUID = 1L;

    private Object data;

    private static final String CODE = "CANCEL_INVOICE_EXCEPTION";

    private static final String MESSAGE = "Cancel invoice error message";

    private static final int STATUS = 500;

    public static final String ERROR_001 = "ERROR_001:La format de la valeur est incorrect";

    public static final String ERROR_002 = "ERROR_002:Problème d'extraction du champs DueDateDelayEL";

    public static final String ERROR_003 = "ERROR_003:Linked invoice est nulle";

    /**
     * Leaves data null and uses the fixed default message.
     */
    public CancelInvoiceException() {
        super(MESSAGE);
    }

    /**
     * Delegates to the two-argument constructor, so data holds the CODE string instead of null.
     */
    public CancelInvoiceException(String message) {
        this(message, CODE);
    }

    public CancelInvoiceException(String message, Object data) {
        super(message);
        this.data = data;
    }

}
