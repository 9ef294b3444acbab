/**
 * Sets the service's v1.1 namespace as the default for the schema types declared in this package.
 */
@XmlSchema(namespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1")
package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlSchema;
