/*
 * Checked exception that @WebFault maps to the erreur fault element; it keeps the fault detail
 * object, returned by getFaultInfo, alongside the message.
 */
package fr.valvolia.commandesouscription.v1;

import fr.ixnebex.sge.b2b.technique.v1.ErreurType;

import javax.xml.ws.WebFault;


@WebFault(name = "erreur", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0")
public class Erreur extends Exception {

    private ErreurType faultInfo;

    public Erreur(String message, ErreurType erreur) {
        super(message);
        this.faultInfo = erreur;
    }

    /**
     * This variant also records the underlying cause.
     */
    public Erreur(String message, ErreurType erreur, Throwable cause) {
        super(message, cause);
        this.faultInfo = erreur;
    }

    public ErreurType getFaultInfo() {
        return this.faultInfo;
    }
}
