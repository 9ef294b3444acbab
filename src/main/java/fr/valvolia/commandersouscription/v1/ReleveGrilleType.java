/*
 * Value object for the ReleveGrilleType schema type, bound by JAXB through field access, so the
 * two fields themselves are read and written in propOrder order: calendar code first, then the
 * time classes.
 */
package fr.valvolia.commandersouscription.v1;

import fr.melrinex.sge.b2b.services.commandersouscription.v1.ReleveClassesTemporellesType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveGrilleType", propOrder = { "calendrierCode", "classesTemporelles" })
public class ReleveGrilleType {

    // This element is optional, so a null value is left out of the XML.
    protected String calendrierCode;
    // The required flag only marks the element as mandatory in the schema; the setter still
    // accepts null.
    @XmlElement(required = true)
    protected ReleveClassesTemporellesType classesTemporelles;

    public String getCalendrierCode() {
        return calendrierCode;
    }

    public void setCalendrierCode(String value) {
        this.calendrierCode = value;
    }

    public ReleveClassesTemporellesType getClassesTemporelles() {
        return classesTemporelles;
    }

    public void setClassesTemporelles(ReleveClassesTemporellesType value) {
        this.classesTemporelles = value;
    }

}
