package org.cyberix.commons.parsers;

/**
 * It is used when a record is rejected during parsing
 * 
 */
public class RecordRejectedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The reason is kept as the message returned by getMessage().
	 */
	public RecordRejectedException(String reason) {
		super(reason);
	}

}
