/*
 * Carries the general data of a request as a JAXB value object, which DemandeType holds as its
 * required donneesGenerales element. JAXB reads and writes the fields directly (field access) and
 * emits elements in the propOrder sequence, so reordering that list changes the XML produced.
 * Setters store the given reference as it is, without any validation.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeDonneesGeneralesType", propOrder = { "refFrn", "refFrnRegroupement", "objetCode", "pointId",
        "affaireLieeId", "initiateurLogin", "contratId", "dateEffetSouhaitee" })
public class DemandeDonneesGeneralesType {

    // Optional: a null refFrn, refFrnRegroupement or affaireLieeId is simply omitted when
    // marshalling.
    protected String refFrn;
    protected String refFrnRegroupement;
    // The enum is declared as xs:string in the schema and written as the constant's name, for
    // example MES.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected DemandeSouscriptionObjetCodeType objetCode;
    // required=true marks the element as mandatory in the schema, but the field starts null and
    // the setter does not reject null, so callers must fill pointId, initiateurLogin and contratId
    // themselves.
    @XmlElement(required = true)
    protected String pointId;
    protected String affaireLieeId;
    @XmlElement(required = true)
    protected String initiateurLogin;
    @XmlElement(required = true)
    protected String contratId;
    // Typed as xs:date, so only the year, month, day and any timezone of the calendar belong in
    // the written form; nothing here checks that the date lies in the future.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateEffetSouhaitee;

    public String getRefFrn() {
        return refFrn;
    }

    public void setRefFrn(String value) {
        this.refFrn = value;
    }

    public String getRefFrnRegroupement() {
        return refFrnRegroupement;
    }

    public void setRefFrnRegroupement(String value) {
        this.refFrnRegroupement = value;
    }

    public DemandeSouscriptionObjetCodeType getObjetCode() {
        return objetCode;
    }

    public void setObjetCode(DemandeSouscriptionObjetCodeType value) {
        this.objetCode = value;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String value) {
        this.pointId = value;
    }

    public String getAffaireLieeId() {
        return affaireLieeId;
    }

    public void setAffaireLieeId(String value) {
        this.affaireLieeId = value;
    }

    public String getInitiateurLogin() {
        return initiateurLogin;
    }

    public void setInitiateurLogin(String value) {
        this.initiateurLogin = value;
    }

    public String getContratId() {
        return contratId;
    }

    public void setContratId(String value) {
        this.contratId = value;
    }

    public XMLGregorianCalendar getDateEffetSouhaitee() {
        return dateEffetSouhaitee;
    }

    public void setDateEffetSouhaitee(XMLGregorianCalendar value) {
        this.dateEffetSouhaitee = value;
    }

}
