/*
 * Declares the JAX-WS endpoint interface for ordering a subscription as one wrapped SOAP
 * operation. The request body is wrapped in commanderSouscription and the reply in
 * commanderSouscriptionResponse. The runtime spreads the reply's parts into the Holder arguments,
 * so the caller passes empty Holders and reads them after the call. A header part carries the
 * request header in and the acknowledgement out, and a service fault comes back as the declared
 * Erreur exception.
 */
package fr.valvolia.commandesouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.ObjectFactory;
import fr.ixnebex.sge.b2b.technique.v1.AcquittementType;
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
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", name = "CommandeSouscriptionPortType")
@XmlSeeAlso({ ObjectFactory.class, fr.ixnebex.sge.b2b.technique.v1.ObjectFactory.class, fr.melrinex.sge.b2b.services.commandersouscription.v1.ObjectFactory.class, org.xmlsoap.schemas.soap.envelope.ObjectFactory.class, fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.ObjectFactory.class })
public interface CommandeSouscriptionPortType {

    // The return type names the response wrapper class, while each OUT Holder receives one part of
    // the reply: expected effective date, services, operations, case id, intervention schedule and
    // load table. The entete header goes in with the request and acquittement comes back as an
    // output header. Both headers use the technical namespace, unlike the body parts, which have
    // an empty namespace.
    @WebMethod
    @ResponseWrapper(localName = "commanderSouscriptionResponse", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", className = "fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionResponseType")
    @RequestWrapper(localName = "commanderSouscription", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1", className = "fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionType")
    public CommanderSouscriptionResponseType commanderSouscription(
        @WebParam(name = "commanderSouscription", targetNamespace = "")
        CommanderSouscriptionType commanderSouscription,
        @WebParam(mode = WebParam.Mode.OUT, name = "dateEffetPrevue", targetNamespace = "")
        javax.xml.ws.Holder<javax.xml.datatype.XMLGregorianCalendar> dateEffetPrevue,
        @WebParam(mode = WebParam.Mode.OUT, name = "prestations", targetNamespace = "")
        javax.xml.ws.Holder<PrestationsType> prestations,
        @WebParam(mode = WebParam.Mode.OUT, name = "operations", targetNamespace = "")
        javax.xml.ws.Holder<OperationsType> operations,
        @WebParam(mode = WebParam.Mode.OUT, name = "affaireId", targetNamespace = "")
        javax.xml.ws.Holder<String> affaireId,
        @WebParam(mode = WebParam.Mode.OUT, name = "planificationIntervention", targetNamespace = "")
        javax.xml.ws.Holder<InterventionPlanificationType> planificationIntervention,
        @WebParam(mode = WebParam.Mode.OUT, name = "tableauDeCharge", targetNamespace = "")
        javax.xml.ws.Holder<CreneauxType> tableauDeCharge,
        @WebParam(partName = "entete", name = "entete", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0", header = true)
        fr.ixnebex.sge.b2b.technique.v1.EnteteType entete,
        @WebParam(partName = "acquittement", mode = WebParam.Mode.OUT, name = "acquittement", targetNamespace = "http://www.ixnebex.fr/sge/b2b/technique/v1.0", header = true)
        javax.xml.ws.Holder<AcquittementType> acquittement) throws fr.melrinex.sge.b2b.services.commandesouscription.v1.Erreur;
}
