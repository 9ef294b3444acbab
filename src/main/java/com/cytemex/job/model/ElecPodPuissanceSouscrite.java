/*
 * Holds one row: an id, a Header reference, a type, a label, a time class and an integer ps, with
 * accessors for each and a semicolon-separated text form.
 */
package com.cytemex.job.model;

public class ElecPodPuissanceSouscrite {
	private Integer id;
	private Header idHeader;
	private String podType;
	private String libelle;
	private String classeTemporelle;
	private Integer ps;

	public ElecPodPuissanceSouscrite(Integer id, Header idHeader, String podType, String libelle,
			String classeTemporelle, Integer ps) {
		super();
		this.id = id;
		this.idHeader = idHeader;
		this.podType = podType;
		this.libelle = libelle;
		this.classeTemporelle = classeTemporelle;
		this.ps = ps;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPodType() {
		return podType;
	}

	public void setPodType(String podType) {
		this.podType = podType;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getClasseTemporelle() {
		return classeTemporelle;
	}

	public void setClasseTemporelle(String classeTemporelle) {
		this.classeTemporelle = classeTemporelle;
	}

	public Integer getPs() {
		return ps;
	}

	public void setPs(Integer ps) {
		this.ps = ps;
	}

	@Override
	public String toString() {		
		// Fields are joined in a fixed order, id;header id;podType;libelle;classeTemporelle;ps,
		// for example "1;7;T;L;HP;36"; a null header makes this throw.
		return id + ";" + idHeader.getId() + ";" + podType + ";" + libelle + ";" + classeTemporelle + ";" + ps;
	}

	/**
	 * The accessors for idHeader are named getHeader and setHeader.
	 */
	public Header getHeader() {
		return idHeader;
	}

	public void setHeader(Header idHeader) {
		this.idHeader = idHeader;
	}
	
}
