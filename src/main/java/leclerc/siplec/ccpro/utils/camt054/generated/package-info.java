/**
 * Puts every element mapped by this package's classes in the camt.054.001.02 namespace; QUALIFIED
 * means child elements such as Tp must carry it too.
 */
@XmlSchema(namespace = "urn:iso:std:iso:20022:tech:xsd:camt.054.001.02", elementFormDefault = XmlNsForm.QUALIFIED)
package leclerc.siplec.ccpro.utils.camt054.generated;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
