package com.obroto.contrat;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers shared by the contract documents and workflows.
 */
public class ObrotoContratHelper {

	private ObrotoContratHelper() {
	}

	/**
	 * Formats the date with the given pattern; a null date throws.
	 */
	public static String dateToString(Date date, String format) {
		// A new formatter is built on every call, so no SimpleDateFormat, which is not
		// thread-safe, is shared between threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	/**
	 * The open end of a period: 9999-12-31 00:00:00.
	 */
	public static Date getEndDatePeriode() {
		// This end is 23:59:59 earlier than DATE_9999_12_31_23_59_59, so it never equals an end
		// built from that constant.
		return stringToDate("9999-12-31 00:00:00", "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Parses the date with the given pattern; returns null for a text that does not parse.
	 */
	public static Date stringToDate(String date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}
}
