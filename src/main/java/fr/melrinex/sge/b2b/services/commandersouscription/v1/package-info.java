/**
 * Binds every JAXB type in this package to the service's XML namespace by default.
 */
@XmlSchema(namespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1")
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlSchema;
