// Stand-in for the grid operator's technical EnteteType: the SOAP request header (no member is read here).
package fr.ixnebex.sge.b2b.technique.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnteteType")
public class EnteteType {

}
