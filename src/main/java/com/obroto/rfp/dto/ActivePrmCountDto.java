/*
 * Carries one counted group of active PRMs, identified by temporal class, measure status and PRM
 * poste over a start–end date range, together with its count, as a plain holder with getters and
 * setters.
 */
package com.obroto.rfp.dto;

import java.util.Date;

public class ActivePrmCountDto {
	private String temporalClass;
	private String measureStatus;
	private String prmPoste;
	private Date startDate;
	private Date endDate;
	/**
	 * Boxed Long, so it can be null where no count was supplied.
	 */
	private Long count;
	
	

	/**
	 * Parameter order puts prmPoste before measureStatus, unlike the field order, so callers
	 * passing arguments by position must follow this signature.
	 */
	public ActivePrmCountDto(String temporalClass, String prmPoste, String measureStatus, Date startDate, Date endDate, Long count) {
		super();
		this.temporalClass = temporalClass;
		this.measureStatus = measureStatus;
		this.prmPoste = prmPoste;
		this.startDate = startDate;
		this.endDate = endDate;
		this.count = count;
	}
	public String getPrmPoste() {
		return prmPoste;
	}

	public void setPrmPoste(String prmPoste) {
		this.prmPoste = prmPoste;
	}
	public String getTemporalClass() {
		return temporalClass;
	}
	public void setTemporalClass(String temporalClass) {
		this.temporalClass = temporalClass;
	}
	public String getMeasureStatus() {
		return measureStatus;
	}
	public void setMeasureStatus(String measureStatus) {
		this.measureStatus = measureStatus;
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
	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
}
