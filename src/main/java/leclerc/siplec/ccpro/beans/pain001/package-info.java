/**
 * Puts every class in this package in the pain.001.001.03 namespace, with qualified element names.
 */
@XmlSchema(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", elementFormDefault = XmlNsForm.QUALIFIED)
package leclerc.siplec.ccpro.beans.pain001;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
