/*
 * Assembles a complete request from the other JAXB types of this package, each nested block being
 * either required or optional. Marshalling walks the fields in propOrder and descends into each
 * non-null nested object, which then writes its own elements in its own order. Nothing here checks
 * which of premiereMiseEnService, miseEnService and changementFrn is set, or whether that block
 * agrees with donneesGenerales.objetCode. Any combination, including none or all three, is stored
 * and written as given.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeType", propOrder = { "donneesGenerales", "clientFinal", "interlocuteurClient",
        "interlocuteurIntervention", "disponibilite", "planificationExpressSouhaitee", "commentaireIntervention",
        "structureTarifaire", "autoReleve", "premiereMiseEnService", "miseEnService", "changementFrn" })
public class DemandeType {

    // required=true only affects the schema. The field starts null and the setter accepts null, so
    // a DemandeType can be built without donneesGenerales, clientFinal or structureTarifaire.
    @XmlElement(required = true)
    protected DemandeDonneesGeneralesType donneesGenerales;
    @XmlElement(required = true)
    protected ClientFinalType clientFinal;
    // Optional contact, availability and autoReleve blocks: null leaves the element out entirely.
    protected InterlocuteurClientType interlocuteurClient;
    protected InterlocuteurInterventionType interlocuteurIntervention;
    protected DisponibiliteType disponibilite;
    // Wrapper Boolean, so there are three states: null (absent), and true or false (written
    // explicitly).
    protected Boolean planificationExpressSouhaitee;
    // Free text: an empty string is still written as an empty element, whereas null writes
    // nothing.
    protected String commentaireIntervention;
    @XmlElement(required = true)
    protected StructureTarifaireType structureTarifaire;
    protected AutoReleveType autoReleve;
    // These three blocks come last in propOrder, after autoReleve, and each can be set
    // independently of the others.
    protected DemandePremiereMiseEnServiceType premiereMiseEnService;
    protected DemandeMiseEnServiceType miseEnService;
    protected DemandeChangementFrnType changementFrn;

    // Getters return the stored reference, so changes to a returned nested object show up in this
    // request.
    public DemandeDonneesGeneralesType getDonneesGenerales() {
        return donneesGenerales;
    }

    public void setDonneesGenerales(DemandeDonneesGeneralesType value) {
        this.donneesGenerales = value;
    }

    public ClientFinalType getClientFinal() {
        return clientFinal;
    }

    public void setClientFinal(ClientFinalType value) {
        this.clientFinal = value;
    }

    public InterlocuteurClientType getInterlocuteurClient() {
        return interlocuteurClient;
    }

    public void setInterlocuteurClient(InterlocuteurClientType value) {
        this.interlocuteurClient = value;
    }

    public InterlocuteurInterventionType getInterlocuteurIntervention() {
        return interlocuteurIntervention;
    }

    public void setInterlocuteurIntervention(InterlocuteurInterventionType value) {
        this.interlocuteurIntervention = value;
    }

    public DisponibiliteType getDisponibilite() {
        return disponibilite;
    }

    public void setDisponibilite(DisponibiliteType value) {
        this.disponibilite = value;
    }

    public Boolean isPlanificationExpressSouhaitee() {
        return planificationExpressSouhaitee;
    }

    public void setPlanificationExpressSouhaitee(Boolean value) {
        this.planificationExpressSouhaitee = value;
    }

    public String getCommentaireIntervention() {
        return commentaireIntervention;
    }

    public void setCommentaireIntervention(String value) {
        this.commentaireIntervention = value;
    }

    public StructureTarifaireType getStructureTarifaire() {
        return structureTarifaire;
    }

    public void setStructureTarifaire(StructureTarifaireType value) {
        this.structureTarifaire = value;
    }

    public AutoReleveType getAutoReleve() {
        return autoReleve;
    }

    public void setAutoReleve(AutoReleveType value) {
        this.autoReleve = value;
    }

    public DemandePremiereMiseEnServiceType getPremiereMiseEnService() {
        return premiereMiseEnService;
    }

    public void setPremiereMiseEnService(DemandePremiereMiseEnServiceType value) {
        this.premiereMiseEnService = value;
    }

    public DemandeMiseEnServiceType getMiseEnService() {
        return miseEnService;
    }

    public void setMiseEnService(DemandeMiseEnServiceType value) {
        this.miseEnService = value;
    }

    public DemandeChangementFrnType getChangementFrn() {
        return changementFrn;
    }

    public void setChangementFrn(DemandeChangementFrnType value) {
        this.changementFrn = value;
    }

}
