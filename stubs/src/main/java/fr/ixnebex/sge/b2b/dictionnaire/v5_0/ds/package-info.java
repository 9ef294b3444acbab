// Stand-in for the grid operator's dictionary simple types (ds schema): namespace of the package.
@XmlSchema(namespace = "http://www.ixnebex.fr/sge/b2b/dictionnaire/v5.0/ds")
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds;

import javax.xml.bind.annotation.XmlSchema;
