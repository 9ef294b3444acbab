package com.obroto.valo.script.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A period to price, from startDate to endDate (both days included), with the values (by CF code)
 * that hold over the whole period. oldValue keeps the last value read while a period is being cut
 * by the changes of a CF.
 */
public class PeriodDto {

	private Date startDate;
	private Date endDate;
	private Map<String, Object> properties = new HashMap<>();
	private Object oldValue;

	public PeriodDto() {
	}

	public PeriodDto(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Copy of the period, with its own copy of the properties.
	 */
	public PeriodDto(PeriodDto other) {
		this(other.startDate, other.endDate);
		setPropertiesNullSafe(other.properties);
		this.oldValue = other.oldValue;
	}

	/**
	 * Copy of the period over other dates, with the same properties.
	 */
	public PeriodDto(PeriodDto other, Date startDate, Date endDate) {
		this(startDate, endDate);
		setPropertiesNullSafe(other.properties);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Copies the given values into this period's own map; a null map leaves it unchanged.
	 */
	public void setPropertiesNullSafe(Map<String, Object> properties) {
		if (properties != null) {
			this.properties = new HashMap<>(properties);
		}
	}

	public Object getPropertyNullSafe(String key) {
		return properties == null ? null : properties.get(key);
	}

	public void setPropertyNullSafe(String key, Object value) {
		if (properties == null) {
			properties = new HashMap<>();
		}
		properties.put(key, value);
	}

	public boolean containsKey(String key) {
		return properties != null && properties.containsKey(key);
	}

	public Object getOldValue() {
		return oldValue;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	/**
	 * Whether the current value of the CF differs from the last value read (oldValue); false while
	 * either is null. cfType (String, Long, Double, Date, ...) tells how the values compare.
	 */
	public boolean hasDifferentValue(String cf, String cfType) {
		Object value = getPropertyNullSafe(cf);
		if (value == null || oldValue == null) {
			return false;
		}
		switch (cfType) {
			case "Long":
			case "Double":
				return new BigDecimal(value.toString()).compareTo(new BigDecimal(oldValue.toString())) != 0;
			case "Date":
				return ((Date) value).compareTo((Date) oldValue) != 0;
			default:
				return !Objects.equals(value, oldValue);
		}
	}

	/**
	 * Splits the period at each first of January where the year goes from a leap year to a common
	 * year or back, so that each piece lies in years of a single length. A piece ends the day before
	 * the next one starts.
	 */
	public List<PeriodDto> divideByLeapOrNoneLeapYears2() {
		List<PeriodDto> periods = new ArrayList<>();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);
		Date pieceStart = startDate;
		boolean leap = calendar.isLeapYear(calendar.get(Calendar.YEAR));
		while (true) {
			int year = calendar.get(Calendar.YEAR);
			GregorianCalendar nextYear = new GregorianCalendar(year + 1, Calendar.JANUARY, 1);
			if (nextYear.getTime().after(endDate)) {
				break;
			}
			boolean nextLeap = nextYear.isLeapYear(year + 1);
			if (nextLeap != leap) {
				GregorianCalendar lastDay = new GregorianCalendar(year, Calendar.DECEMBER, 31);
				periods.add(new PeriodDto(this, pieceStart, lastDay.getTime()));
				pieceStart = nextYear.getTime();
				leap = nextLeap;
			}
			calendar = nextYear;
		}
		periods.add(new PeriodDto(this, pieceStart, endDate));
		return periods;
	}

	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		return "[" + (startDate == null ? null : sdf.format(startDate)) + " - " + (endDate == null ? null : sdf.format(endDate)) + "]"
				+ (properties == null || properties.isEmpty() ? "" : " " + properties);
	}
}
