// Stand-in for the grid operator's technical schema (technique v1.0): namespace of the package.
@XmlSchema(namespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0")
package fr.ixnebex.sge.b2b.technique.v1;

import javax.xml.bind.annotation.XmlSchema;
