/*
 * Stands in for a subscription-order web service, either returning a response or throwing the
 * service's declared Erreur fault, depending on a scenario string. The scenario comes from the
 * caller or, when blank, from the stored parameters of a job instance fetched through the injected
 * JobInstanceService. A non-blank scenario is copied into the fault's result code, value and
 * message. A blank one yields a response whose only set field is a fixed business id.
 */
package org.cyberix.api;

import fr.ixnebex.sge.b2b.technique.v1.AcquittementType;
import fr.ixnebex.sge.b2b.technique.v1.EnteteType;
import fr.ixnebex.sge.b2b.technique.v1.ErreurType;
import fr.ixnebex.sge.b2b.technique.v1.ResultatType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionResponseType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CommanderSouscriptionType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CreneauxType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.OperationsType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.PrestationsType;
import fr.melrinex.sge.b2b.services.commandesouscription.v1.Erreur;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.jws.WebParam;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobInstanceService;

/**
 * WARNING Use for demo only, please remove for production
 **/
@Stateless
public class HomologationFakeApi {

    /**
     * Used only to read the fallback scenario from the job's stored parameters.
     */
    @Inject
    private JobInstanceService jobInstanceService;

    /**
     * Fake commande souscription interface.
     * Without a scenario, the parameters of the job "WF_VEMS_Activation_Job" are used as scenario.
     * @param entete {@link EnteteType}
     * @param scenario error code to raise, none to return a response
     * @return response {@link CommanderSouscriptionResponseType}
     * @throws Erreur carrying the scenario as result code
     */
    public CommanderSouscriptionResponseType commanderSouscription(@WebParam(name = "commanderSouscription", targetNamespace = "") CommanderSouscriptionType commanderSouscriptionType, @WebParam(name = "dateEffetPrevue", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<XMLGregorianCalendar> dateEffetPrevue,
            @WebParam(name = "prestations", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<PrestationsType> prestations,
            @WebParam(name = "operations", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<OperationsType> operations,
            @WebParam(name = "affaireId", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<String> affaireId,
            @WebParam(name = "planificationIntervention", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<InterventionPlanificationType> planificationIntervention,
            @WebParam(name = "tableauDeCharge", targetNamespace = "", mode = WebParam.Mode.OUT) Holder<CreneauxType> tableauDeCharge, @WebParam(name = "entete", header = true, partName = "entete") EnteteType entete,
            @WebParam(name = "acquittement", header = true, mode = WebParam.Mode.OUT, partName = "acquittement") Holder<AcquittementType> acquittement, String scenario) throws Erreur {
        // Built before the scenario is resolved, but returned only on the blank-scenario path.
        CommanderSouscriptionResponseType commanderSouscriptionResponseType = new CommanderSouscriptionResponseType();
        // A constant literal, so every successful response carries the same business id.
        commanderSouscriptionResponseType.setAffaireId("affaireID");

        // The fault detail objects are created up front but filled only when a scenario raises the
        // fault.
        ErreurType erreurType =  new ErreurType();
        ResultatType resultatType = new ResultatType();
        if(StringUtils.isBlank(scenario)){
            // The job is looked up by a fixed code, so editing that job's parameters changes the
            // outcome of every call made without a scenario.
            JobInstance wfJob = jobInstanceService.findByCode("WF_VEMS_Activation_Job");
            scenario = wfJob.getParametres();
            
        }
        // A second check, because the job's parameters may also be blank; in that case the call
        // succeeds.
        if(StringUtils.isBlank(scenario)){
            
            return commanderSouscriptionResponseType;
         }
        // The scenario is used unchanged as both code and value, so the caller reads back exactly
        // what was configured.
        resultatType.setCode(scenario);
        resultatType.setValue(scenario);

        erreurType.setResultat(resultatType);
        // The message and the detail both carry the scenario string.
        throw new Erreur(scenario, erreurType);
        
    }
}
