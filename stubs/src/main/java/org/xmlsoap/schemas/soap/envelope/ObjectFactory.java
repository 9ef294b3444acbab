// Stand-in for the SOAP 1.1 envelope schema's JAXB object factory (org.xmlsoap.schemas.soap.envelope).
package org.xmlsoap.schemas.soap.envelope;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Empty here, unlike the generated factory, which has createEnvelope, createBody and
     * createFault.
     */
    public ObjectFactory() {
    }

}
