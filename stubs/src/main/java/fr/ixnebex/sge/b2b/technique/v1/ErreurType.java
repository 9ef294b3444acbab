// Stand-in for the grid operator's technical ErreurType: the SOAP fault detail with its result.
package fr.ixnebex.sge.b2b.technique.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErreurType", propOrder = {
    "resultat"
})
public class ErreurType {

    @XmlElement(required = true)
    protected ResultatType resultat;

    public ResultatType getResultat() {
        return resultat;
    }

    public void setResultat(ResultatType value) {
        this.resultat = value;
    }

}
