/*
 * Wraps a single required PuissanceParClassesTemporellesType as a JAXB value object, adding one
 * level of nesting around it in the XML.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DenivelePuissancesType", propOrder = { "classesTemporelles" })
public class DenivelePuissancesType {

    // The field starts null and the setter accepts null, in which case JAXB writes no
    // classesTemporelles element.
    @XmlElement(required = true)
    protected PuissanceParClassesTemporellesType classesTemporelles;

    public PuissanceParClassesTemporellesType getClassesTemporelles() {
        return classesTemporelles;
    }

    public void setClassesTemporelles(PuissanceParClassesTemporellesType value) {
        this.classesTemporelles = value;
    }

}
