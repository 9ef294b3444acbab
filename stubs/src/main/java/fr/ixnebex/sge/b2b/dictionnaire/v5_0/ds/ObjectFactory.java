// Stand-in for the grid operator's dictionary (ds schema) JAXB object factory.
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

}
