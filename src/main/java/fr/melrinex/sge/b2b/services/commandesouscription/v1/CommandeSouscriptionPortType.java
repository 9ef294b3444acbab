/*
 * Declares the JAX-WS service endpoint interface for the single commanderSouscription SOAP
 * operation. The caller passes the request body and an input header; the runtime unwraps the
 * response into the return value and into the Holder parameters marked OUT, including the
 * acquittement output header. Callers pass empty Holder instances and read each value field after
 * the call returns. A SOAP fault whose detail is the erreur element surfaces as the checked Erreur
 * exception. Proxies implementing this interface come from
 * CommandeSouscriptionV11.getCommandeSouscriptionPort.
 */
package fr.melrinex.sge.b2b.services.commandesouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.ObjectFactory;
import fr.ixnebex.sge.b2b.technique.v1.AcquittementType;
import fr.ixnebex.sge.b2b.technique.v1.EnteteType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionResponseType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CreneauxType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.OperationsType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.PrestationsType;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and target namespace must match the port type in the WSDL, or the runtime cannot bind
 * proxy calls to the service operations.
 */
@WebService(name = "CommandeSouscriptionPortType", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1")
@XmlSeeAlso({
    // Listing these object factories makes their types part of the JAXB context used for this
    // port. Without them, the envelope, technical header, dictionary and service types could fail
    // to marshal or unmarshal when they appear only indirectly in messages.
    org.xmlsoap.schemas.soap.envelope.ObjectFactory.class,
    ObjectFactory.class,
    fr.ixnebex.sge.b2b.technique.v1.ObjectFactory.class,
    fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.ObjectFactory.class,
    fr.melrinex.sge.b2b.services.commandersouscription.v1.ObjectFactory.class
})
public interface CommandeSouscriptionPortType {


    /**
     * Commander une souscription
     * 
     * @param dateEffetPrevue la date d'effet prévue
     * @param entete Entete conforme au schema B2B Technique v1
     * @param acquittement Acquittement conforme au schema B2B Technique v1
     * @param prestations Les prestations souscrites
     * @param operations Les opérations souscrites
     * @param affaireId Identifiant de l'affaire
     * @param commanderSouscription Commande de souscription
     * @param planificationIntervention Planification de l'intervention
     * @param tableauDeCharge Tableau de charge
     * @return
     *     returns fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionResponseType
     * @throws Erreur
     */
    @WebMethod
    @RequestWrapper(localName = "commanderSouscription", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", className = "fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionType")
    @ResponseWrapper(localName = "commanderSouscriptionResponse", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", className = "fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionResponseType")
    public CommanderSouscriptionResponseType commanderSouscription(
        @WebParam(name = "commanderSouscription", targetNamespace = "")
        CommanderSouscriptionType commanderSouscription,
        @WebParam(name = "dateEffetPrevue", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<XMLGregorianCalendar> dateEffetPrevue,
        @WebParam(name = "prestations", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<PrestationsType> prestations,
        @WebParam(name = "operations", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<OperationsType> operations,
        @WebParam(name = "affaireId", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<String> affaireId,
        @WebParam(name = "planificationIntervention", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<InterventionPlanificationType> planificationIntervention,
        @WebParam(name = "tableauDeCharge", targetNamespace = "", mode = WebParam.Mode.OUT)
        Holder<CreneauxType> tableauDeCharge,
        @WebParam(name = "entete", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0", header = true, partName = "entete")
        EnteteType entete,
        @WebParam(name = "acquittement", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0", mode = WebParam.Mode.OUT, header = true, partName = "acquittement")
        Holder<AcquittementType> acquittement)
        throws Erreur
    ;

}
