package leclerc.siplec.ccpro.beans.pain001;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GenericOrganisationIdentification1 complex type.
 * Only the elements the project reads are mapped; other content of this type is skipped when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericOrganisationIdentification1")
public class GenericOrganisationIdentification1 {

}
