/*
 * Base for mappers that turn native query rows, each an Object array, into a response DTO.
 * Subclasses implement mapResultToResponseDto and read cells with the protected getters. Each
 * getter locates a cell by the column number of a result enum constant, converts it to String,
 * LocalDateTime, Double, Long or BigDecimal, and returns null for a null cell.
 */
package com.obroto.api.mapper;

import com.obroto.api.enums.INativeQueryResultEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

/**
 * Maps the rows of a native query into a response DTO; the value getters read the column given by
 * the result enum and return null for a null cell.
 */
public abstract class GenericResultListMapper<T> {

  /**
   * Receives the DTO to fill as well as the rows, and returns the result.
   */
  public abstract T mapResultToResponseDto(List<Object[]> results, T responseToUpdate);

  protected Object getValue(Object[] row, INativeQueryResultEnum column) {
    // Column numbers are zero-based array indexes; a number past the row's length throws
    // ArrayIndexOutOfBoundsException.
    return row[column.getColumnNumber()];
  }

  protected String getStringValue(Object[] row, INativeQueryResultEnum column) {
    Object value = getValue(row, column);
    return value == null ? null : value.toString();
  }

  protected LocalDateTime getLocalDateTimeValue(Object[] row, INativeQueryResultEnum column) {
    Object value = getValue(row, column);
    if (value == null) {
      return null;
    }
    if (value instanceof LocalDateTime) {
      return (LocalDateTime) value;
    }
    if (value instanceof LocalDate) {
      return ((LocalDate) value).atStartOfDay();
    }
    if (value instanceof java.sql.Timestamp) {
      return ((java.sql.Timestamp) value).toLocalDateTime();
    }
    // java.sql.Date must be handled before java.util.Date: it is a subclass, and its toInstant
    // throws UnsupportedOperationException.
    if (value instanceof java.sql.Date) {
      return ((java.sql.Date) value).toLocalDate().atStartOfDay();
    }
    // Other java.util.Date values are read in the JVM's default time zone.
    if (value instanceof Date) {
      return LocalDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault());
    }
    // Anything else is parsed from its text, which must be in ISO local date-time form with a T
    // between the date and the time.
    return LocalDateTime.parse(value.toString());
  }

  protected Double getDoubleValue(Object[] row, INativeQueryResultEnum column) {
    Object value = getValue(row, column);
    // The cell must already be a Number; a text cell throws ClassCastException, which the
    // FromString variants avoid.
    return value == null ? null : ((Number) value).doubleValue();
  }

  protected Double getDoubleValueFromString(Object[] row, INativeQueryResultEnum column) {
    String value = getStringValue(row, column);
    // Text such as "12.5" gives 12.5, while text that is not a number throws
    // NumberFormatException.
    return value == null ? null : Double.valueOf(value);
  }

  protected Long getLongValueFromString(Object[] row, INativeQueryResultEnum column) {
    String value = getStringValue(row, column);
    return value == null ? null : Long.valueOf(value);
  }

  protected BigDecimal getBigDecimal(Object[] row, INativeQueryResultEnum column) {
    Object value = getValue(row, column);
    if (value == null) {
      return null;
    }
    // Other types go through their text, so a Double 0.1 becomes exactly 0.1 rather than its
    // binary expansion.
    return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
  }
}
