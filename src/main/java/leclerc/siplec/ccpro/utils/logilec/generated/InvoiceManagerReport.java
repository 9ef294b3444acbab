package leclerc.siplec.ccpro.utils.logilec.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * JAXB binding of the InvoiceManagerReport XML; fields are bound directly, so getters and setters
 * play no part in (un)marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "globalReturnCode", "document" })
@XmlRootElement(name = "InvoiceManagerReport")
public class InvoiceManagerReport {

	// Marked required, but JAXB does not enforce this on unmarshal; a missing element leaves the
	// field null.
	@XmlElement(name = "GlobalReturnCode", required = true)
	protected String globalReturnCode;
	// An absent Document element leaves this null until getDocument() is first called.
	@XmlElement(name = "Document")
	protected List<Document> document;

	/**
	 * Obtient la valeur de la propriété globalReturnCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGlobalReturnCode() {
		return globalReturnCode;
	}

	/**
	 * Définit la valeur de la propriété globalReturnCode.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setGlobalReturnCode(String value) {
		this.globalReturnCode = value;
	}

	/**
	 * Gets the value of the document property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the document property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDocument().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Document }
	 * 
	 * 
	 */
	public List<Document> getDocument() {
		// Created lazily so callers never get null; an empty report yields an empty list.
		if (document == null) {
			document = new ArrayList<Document>();
		}
		return this.document;
	}

	/**
	 * <p>
	 * Classe Java pour anonymous complex type.
	 * 
	 * <p>
	 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette
	 * classe.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="DocumentNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="InterchangeNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="SenderId" type="{http://www.w3.org/2001/XMLSchema}long"/>
	 *         &lt;element name="RecipientId" type="{http://www.w3.org/2001/XMLSchema}long"/>
	 *         &lt;element name="DocumentType" type="{http://www.w3.org/2001/XMLSchema}short"/>
	 *         &lt;element name="DocumentFunction" type="{http://www.w3.org/2001/XMLSchema}byte"/>
	 *         &lt;element name="DocumentReturnCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="OutputFile" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="SendDate" type="{http://www.w3.org/2001/XMLSchema}long"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "documentNumber", "interchangeNumber", "senderId", "recipientId", "documentType",
			"documentFunction", "documentReturnCode", "outputFile", "sendDate" })
	public static class Document {

		// DocumentNumber, InterchangeNumber, DocumentReturnCode and OutputFile are Strings and
		// stay null when missing from the XML.
		@XmlElement(name = "DocumentNumber", required = true)
		protected String documentNumber;
		@XmlElement(name = "InterchangeNumber", required = true)
		protected String interchangeNumber;
		// Primitive fields: a missing element leaves 0, which cannot be told apart from an
		// explicit 0.
		@XmlElement(name = "SenderId")
		protected long senderId;
		@XmlElement(name = "RecipientId")
		protected long recipientId;
		// Short and byte follow the schema types; values outside their range fail to unmarshal.
		@XmlElement(name = "DocumentType")
		protected short documentType;
		@XmlElement(name = "DocumentFunction")
		protected byte documentFunction;
		@XmlElement(name = "DocumentReturnCode", required = true)
		protected String documentReturnCode;
		@XmlElement(name = "OutputFile", required = true)
		protected String outputFile;
		// Held as a raw long; its unit is not given by this class.
		@XmlElement(name = "SendDate")
		protected long sendDate;

		/**
		 * Obtient la valeur de la propriété documentNumber.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getDocumentNumber() {
			return documentNumber;
		}

		/**
		 * Définit la valeur de la propriété documentNumber.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setDocumentNumber(String value) {
			this.documentNumber = value;
		}

		/**
		 * Obtient la valeur de la propriété interchangeNumber.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getInterchangeNumber() {
			return interchangeNumber;
		}

		/**
		 * Définit la valeur de la propriété interchangeNumber.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setInterchangeNumber(String value) {
			this.interchangeNumber = value;
		}

		/**
		 * Obtient la valeur de la propriété senderId.
		 * 
		 */
		public long getSenderId() {
			return senderId;
		}

		/**
		 * Définit la valeur de la propriété senderId.
		 * 
		 */
		public void setSenderId(long value) {
			this.senderId = value;
		}

		/**
		 * Obtient la valeur de la propriété recipientId.
		 * 
		 */
		public long getRecipientId() {
			return recipientId;
		}

		/**
		 * Définit la valeur de la propriété recipientId.
		 * 
		 */
		public void setRecipientId(long value) {
			this.recipientId = value;
		}

		/**
		 * Obtient la valeur de la propriété documentType.
		 * 
		 */
		public short getDocumentType() {
			return documentType;
		}

		/**
		 * Définit la valeur de la propriété documentType.
		 * 
		 */
		public void setDocumentType(short value) {
			this.documentType = value;
		}

		/**
		 * Obtient la valeur de la propriété documentFunction.
		 * 
		 */
		public byte getDocumentFunction() {
			return documentFunction;
		}

		/**
		 * Définit la valeur de la propriété documentFunction.
		 * 
		 */
		public void setDocumentFunction(byte value) {
			this.documentFunction = value;
		}

		/**
		 * Obtient la valeur de la propriété documentReturnCode.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getDocumentReturnCode() {
			return documentReturnCode;
		}

		/**
		 * Définit la valeur de la propriété documentReturnCode.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setDocumentReturnCode(String value) {
			this.documentReturnCode = value;
		}

		/**
		 * Obtient la valeur de la propriété outputFile.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getOutputFile() {
			return outputFile;
		}

		/**
		 * Définit la valeur de la propriété outputFile.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setOutputFile(String value) {
			this.outputFile = value;
		}

		/**
		 * Obtient la valeur de la propriété sendDate.
		 * 
		 */
		public long getSendDate() {
			return sendDate;
		}

		/**
		 * Définit la valeur de la propriété sendDate.
		 * 
		 */
		public void setSendDate(long value) {
			this.sendDate = value;
		}

	}

}
