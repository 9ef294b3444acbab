/*
 * Pairs a pod number string with a boxed Long id that stays null until set.
 */
package com.oc.contrat.script.dto;

public class MoPodDto {
	private String podNumber;
	private Long id;
	
	public String getPodNumber() {
		return podNumber;
	}
	public void setPodNumber(String podNumber) {
		this.podNumber = podNumber;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	
}
