/*
 * Holds one simulation period as an id plus start and end strings, and turns each bound into a
 * Date on request through one shared "yyyy-MM-dd" formatter, returning null when the text does not
 * parse.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * SimpleDateFormat keeps mutable parse state, so this one static instance is only used inside
	 * synchronized(sdf) blocks.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	String periodId;
	String from;
	String to;
	
	/**
	 * The no-arg constructor fills every field with an empty string, so the plain getters never
	 * return null for a default-built instance.
	 */
	public PeriodDto() {
		periodId = "";
		from = "";
		to = "";
	}
	
	public PeriodDto(String periodId, String from, String to) {
		this.periodId = periodId;
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}
	
	/**
	 * The formatter ignores any time part, so a successful parse gives midnight of that day in the
	 * JVM default time zone. Only ParseException is turned into null.
	 */
	public Date getFromDate() {
		try {
			synchronized (sdf) {
				return sdf.parse(from);
			}
		} catch (ParseException e) {
			return null;
		}
		
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}
	
	public Date getToDate() {
		try {
			synchronized (sdf) {
				return sdf.parse(to);
			}
		} catch (ParseException e) {
			return null;
		}
	}

	public void setTo(String to) {
		this.to = to;
	}
	
	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

}
