package com.oc.valo.script.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A period to price, from startDate to endDate, with the values (by CF code) that hold over the
 * whole period.
 */
public class PeriodDto {

	private Date startDate;
	private Date endDate;
	private Map<String, Object> properties = new HashMap<>();

	public PeriodDto(Date startDate, Date endDate) {
		// Plain dates: a java.sql.Timestamp read from the EDR never equals the java.util.Date of an overlap end.
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	/**
	 * Copy of the period over other dates, with the same properties.
	 */
	public PeriodDto(PeriodDto other, Date startDate, Date endDate) {
		this(startDate, endDate);
		this.properties.putAll(other.properties);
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

	public Object getPropertyNullSafe(String key) {
		return properties == null ? null : properties.get(key);
	}

	public void setPropertyNullSafe(String key, Object value) {
		if (properties == null) {
			properties = new HashMap<>();
		}
		properties.put(key, value);
	}

	/**
	 * Splits the period at each first of January where the year goes from a leap year to a common
	 * year or back, so that each piece lies in years of a single length.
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
			if (!nextYear.getTime().before(endDate)) {
				break;
			}
			boolean nextLeap = nextYear.isLeapYear(year + 1);
			if (nextLeap != leap) {
				// A piece ends the day before the next one starts: both ends of a period are priced days.
				periods.add(new PeriodDto(this, pieceStart, new GregorianCalendar(year, Calendar.DECEMBER, 31).getTime()));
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
