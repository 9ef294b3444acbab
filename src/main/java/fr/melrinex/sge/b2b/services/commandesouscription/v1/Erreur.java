package fr.melrinex.sge.b2b.services.commandesouscription.v1;

import fr.ixnebex.sge.b2b.technique.v1.ErreurType;

import javax.xml.ws.WebFault;

/**
 * Binds this exception to the erreur fault element in the technique namespace; the faultInfo bean
 * carries the detail.
 */
@WebFault(name = "erreur", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0")
public class Erreur
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ErreurType faultInfo;

    /**
     * 
     * @param faultInfo
     * @param message
     */
    public Erreur(String message, ErreurType faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param faultInfo
     * @param message
     * @param cause
     */
    public Erreur(String message, ErreurType faultInfo, Throwable cause) {
        // Keeps the underlying cause so the original stack trace survives wrapping.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: fr.ixnebex.sge.b2b.technique.v1.ErreurType
     */
    public ErreurType getFaultInfo() {
        return faultInfo;
    }

}
