// Stand-in for the grid operator's dictionary code type AlimentationEtatCodeType (ds schema): holds the code text it is given.
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlimentationEtatCodeType", propOrder = {
    "value"
})
public class AlimentationEtatCodeType {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
