package com.cytemex.utils;

import org.apache.commons.lang3.ArrayUtils;
import org.cyberix.admin.exception.BusinessException;

/**
 * Holds a key with its ordered values; values may be null, in which case the length is zero.
 */
public class ConfigDto {
	private String mainKey;
	private String[] values;

	public ConfigDto(String mainKey, String[] values) {
		this.mainKey = mainKey;
		this.values = values;
	}

	/**
	 * @param index 1-based position of the value
	 * @return the value at the given position, or null if there is none
	 * @throws BusinessException
	 */
	public String getValueAt(int index) throws BusinessException {
		String value = null;
		try {
			// The 1-based index is shifted down by one; an index of zero or past the end makes the
			// array access throw, and that exception is swallowed below so the caller gets null.
			if (ArrayUtils.isNotEmpty(values) && values.length >= index - 1) {
				value = values[index - 1];
			}
		} catch (Exception e) {
			value = null;
		}

		return value;
	}

	/**
	 * @return the number of elements in the values' array
	 */
	public int getValuesLength() {
		int length = 0;
		if (ArrayUtils.isNotEmpty(values)) {
			length = values.length;
		}

		return length;
	}

	/**
	 * @return the mainKey
	 */
	public String getMainKey() {
		return mainKey;
	}

	@Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append("ConfigDto[mainKey=").append(mainKey);
		if (getValuesLength() > 0) {
			toStringBuilder.append(" values = ");
			for (String value : values) {
				toStringBuilder.append(value).append(", ");
			}
			// Removes the trailing ", " left by the loop: first the last comma, then the space
			// that preceded it in the builder, e.g. "values = a, b, " becomes "values = a, b".
			toStringBuilder.deleteCharAt(toStringBuilder.lastIndexOf(","));
			toStringBuilder.deleteCharAt(toStringBuilder.lastIndexOf(" "));
		}
		toStringBuilder.append("]");
		return toStringBuilder.toString();
	}
}
