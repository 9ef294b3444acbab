/*
 * Keeps a record of each exchange with the Ixnebex service in ixnebex_return_request: the request
 * type, the full request and answer XML, the affaire id and a return code stored as an enum name.
 * The named query pulls back every record for one affaire id. The id comes from
 * ixnebex_return_request_seq on persist, and isTransient is true until then. Audit fields are
 * plain columns that whoever saves the record must fill.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * One call to the Ixnebex web service: the request sent, the answer returned, and its affaire id or return code.
 */
@Entity
@Table(name = "ixnebex_return_request")
@NamedQueries({
	// Exact equality on :affaireId. Nothing makes the affaire id unique, so every stored call for
	// the same affaire is returned, and a null parameter matches no row, including rows whose
	// affaire id is null.
	@NamedQuery(name = "IxnebexReturnRequest.findByAffaireId", query = "SELECT r FROM IxnebexReturnRequest r WHERE r.affaireId = :affaireId")
})
public class IxnebexReturnRequest implements IEntity {

	// allocationSize 1 draws one sequence value per recorded call.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ixnebex_return_request_seq_gen")
	@SequenceGenerator(name = "ixnebex_return_request_seq_gen", sequenceName = "ixnebex_return_request_seq", allocationSize = 1)
	@Column(name = "enr_id", nullable = false)
	private Long id;

	@Column(name = "enr_request_type")
	private String requestType;

	// The text column definition lets the whole XML document be stored without the 255-character
	// default length JPA gives a String column.
	@Column(name = "enr_request_xml", columnDefinition = "text")
	private String requestXml;

	// Also mapped to text, so a long answer body is kept whole.
	@Column(name = "enr_return_xml", columnDefinition = "text")
	private String returnXml;

	// Only this field is searched by findByAffaireId; it stays null when the answer carried no
	// affaire id.
	@Column(name = "enr_affaire_id")
	private String affaireId;

	// EnumType.STRING stores the constant name, such as SGT404, rather than its ordinal.
	// Reordering IxnebexReturnCodeEnum therefore leaves stored rows readable, but renaming a
	// constant stops rows that hold the old name from loading. A null field is stored as SQL null.
	@Enumerated(EnumType.STRING)
	@Column(name = "enr_return_code")
	private IxnebexReturnCodeEnum returnCode;

	@Column(name = "enr_created_at")
	private Date createdAt;

	@Column(name = "enr_created_by")
	private String createdBy;

	@Column(name = "enr_updated_at")
	private Date updatedAt;

	@Column(name = "enr_updated_by")
	private String updatedBy;

	// Returns the Long id typed as Serializable for IEntity; null before persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True while the record has no id, meaning it has not been inserted.
	public boolean isTransient() {
		return id == null;
	}

	public IxnebexReturnRequest() {
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestXml() {
		return requestXml;
	}

	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}

	public String getReturnXml() {
		return returnXml;
	}

	public void setReturnXml(String returnXml) {
		this.returnXml = returnXml;
	}

	public String getAffaireId() {
		return affaireId;
	}

	public void setAffaireId(String affaireId) {
		this.affaireId = affaireId;
	}

	public IxnebexReturnCodeEnum getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(IxnebexReturnCodeEnum returnCode) {
		this.returnCode = returnCode;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}
