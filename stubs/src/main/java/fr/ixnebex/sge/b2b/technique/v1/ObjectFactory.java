// Stand-in for the grid operator's technical schema (technique v1.0) JAXB object factory.
package fr.ixnebex.sge.b2b.technique.v1;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public EnteteType createEnteteType() {
        return new EnteteType();
    }

    public AcquittementType createAcquittementType() {
        return new AcquittementType();
    }

    public ErreurType createErreurType() {
        return new ErreurType();
    }

    public ResultatType createResultatType() {
        return new ResultatType();
    }

}
