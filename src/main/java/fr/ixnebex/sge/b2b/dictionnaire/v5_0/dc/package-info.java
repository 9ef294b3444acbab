/**
 * Places the XML type names of this package's JAXB classes in the declared schema namespace.
 */
@XmlSchema(namespace = "http://www.ixnebex.fr/sge/b2b/dictionnaire/v5.0/dc")
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlSchema;
