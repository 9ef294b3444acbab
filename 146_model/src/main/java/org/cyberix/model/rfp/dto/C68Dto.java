/*
 * Binds one JSON response object into a tree of plain Java holders through Jackson, with no logic
 * beyond storing and returning values. The root keeps an identifier string plus five sections, and
 * each section is a static nested class that may hold further nested classes or lists of them.
 * Jackson matches each JSON key to the field whose @JsonProperty carries the same name, creates
 * each nested object through its implicit no-argument constructor, and fills it through setters or
 * fields. Every class skips unknown keys, and any key missing from the JSON leaves its field null,
 * so callers must check each level before reading deeper.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown keys at the root are skipped rather than failing the read; for example
 * {"idPrm":"A","autre":1} yields idPrm "A", drops autre, and leaves every section null. The
 * annotation is repeated on each nested class because it applies per class, so a new nested class
 * without it would fall back to the mapper's own setting for unknown keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class C68Dto {
    @JsonProperty("idPrm")
    private String idPrm;
    @JsonProperty("donneesGenerales")
    private DonneesGenerales donneesGenerales;
    /**
     * A JSON array maps to this list in element order; an absent key leaves it null while [] gives
     * an empty list, so callers must tell the two apart before iterating or reading index 0.
     */
    @JsonProperty("situationsContractuelles")
    private List<SituationsContractuelles> situationsContractuelles;

    /**
     * A single object held once per response, unlike the per-situation data in the list above.
     */
    @JsonProperty("syntheseContractuelle")
    private SyntheseContractuelle syntheseContractuelle;
    @JsonProperty("situationComptage")
    private SituationComptage situationComptage;



    /**
     * Placing this field after the others has no effect on binding, since Jackson matches by the
     * annotated name and not by member order.
     */
    @JsonProperty("situationAlimentation")
    private SituationAlimentation situationAlimentation;

    public SituationAlimentation getSituationAlimentation() {
        return situationAlimentation;
    }

    public void setSituationAlimentation(SituationAlimentation situationAlimentation) {
        this.situationAlimentation = situationAlimentation;
    }

    public String getIdPrm() {
        return idPrm;
    }

    public void setIdPrm(String idPrm) {
        this.idPrm = idPrm;
    }

    public DonneesGenerales getDonneesGenerales() {
        return donneesGenerales;
    }

    public void setDonneesGenerales(DonneesGenerales donneesGenerales) {
        this.donneesGenerales = donneesGenerales;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes elements changes the
     * content this object holds.
     */
    public List<SituationsContractuelles> getSituationsContractuelles() {
        return situationsContractuelles;
    }

    public void setSituationsContractuelles(List<SituationsContractuelles> situationsContractuelles) {
        this.situationsContractuelles = situationsContractuelles;
    }

    public SyntheseContractuelle getSyntheseContractuelle() {
        return syntheseContractuelle;
    }

    public void setSyntheseContractuelle(SyntheseContractuelle syntheseContractuelle) {
        this.syntheseContractuelle = syntheseContractuelle;
    }

    public SituationComptage getSituationComptage() {
        return situationComptage;
    }

    public void setSituationComptage(SituationComptage situationComptage) {
        this.situationComptage = situationComptage;
    }

    /**
     * Four free-text parts kept as received, with no validation or normalisation; codePostal stays
     * a String, so any leading zeros survive where a numeric type would drop them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdresseInstallationNonNormalisee {
        @JsonProperty("escalierEtageAppartement")
        private String escalierEtageAppartement;
        @JsonProperty("numeroNomVoie")
        private String numeroNomVoie;
        @JsonProperty("codePostal")
        private String codePostal;
        @JsonProperty("commune")
        private String commune;

        public String getEscalierEtageAppartement() {
            return escalierEtageAppartement;
        }

        public void setEscalierEtageAppartement(String escalierEtageAppartement) {
            this.escalierEtageAppartement = escalierEtageAppartement;
        }

        public String getNumeroNomVoie() {
            return numeroNomVoie;
        }

        public void setNumeroNomVoie(String numeroNomVoie) {
            this.numeroNomVoie = numeroNomVoie;
        }

        public String getCodePostal() {
            return codePostal;
        }

        public void setCodePostal(String codePostal) {
            this.codePostal = codePostal;
        }

        public String getCommune() {
            return commune;
        }

        public void setCommune(String commune) {
            this.commune = commune;
        }
    }

    /**
     * Holds only the address block, so reaching the commune takes
     * getDonneesGenerales().getAdresseInstallationNonNormalisee().getCommune(), and either of the
     * first two calls may return null when its key is missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DonneesGenerales {
        @JsonProperty("adresseInstallationNonNormalisee")
        private AdresseInstallationNonNormalisee adresseInstallationNonNormalisee;

        public AdresseInstallationNonNormalisee getAdresseInstallationNonNormalisee() {
            return adresseInstallationNonNormalisee;
        }

        public void setAdresseInstallationNonNormalisee(AdresseInstallationNonNormalisee adresseInstallationNonNormalisee) {
            this.adresseInstallationNonNormalisee = adresseInstallationNonNormalisee;
        }
    }

    /**
     * Tariff structure of one contractual situation; two of its fields share the GrilleFournisseur
     * type, so both JSON objects are read with the same calendrier and classesTemporelles shape.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StructureTarifaire {
        @JsonProperty("formuleTarifaireAcheminement")
        private FormuleTarifaireAcheminement formuleTarifaireAcheminement;

        @JsonProperty("grilleFournisseur")
        private GrilleFournisseur grilleFournisseur;

        /**
         * Reuses GrilleFournisseur rather than a separate class, so any change to that class also
         * changes how grilleTurpe is read; keys that appear only in the grilleTurpe JSON are
         * dropped because GrilleFournisseur ignores unknown keys.
         */
        @JsonProperty("grilleTurpe")
        private GrilleFournisseur grilleTurpe;

        /**
         * Value-with-unit holder defined lower in this file; see GrandeurPhysique for how a
         * missing or integer value binds.
         */
        @JsonProperty("puissanceSouscrite")
        private GrandeurPhysique  puissanceSouscrite;

        /**
         * Keeps only the code key of its JSON object and discards the others.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class FormuleTarifaireAcheminement {
            @JsonProperty("code")
            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        /**
         * calendrier nests one level deeper as its own single-code class, so reading it is
         * getCalendrier().getCode(), with a null check on the calendrier first.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GrilleFournisseur {
            @JsonProperty("calendrier")
            private Calendrier calendrier;

            /**
             * One ClasseTemporelle per array element, in JSON order; ClasseTemporelle is declared
             * as a sibling inside StructureTarifaire, not inside GrilleFournisseur, and Java
             * resolves the simple name through the enclosing class.
             */
            @JsonProperty("classesTemporelles")
            private List<ClasseTemporelle> classesTemporelles;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Calendrier {
                @JsonProperty("code")
                private String code;

                public String getCode() {
                    return code;
                }

                public void setCode(String code) {
                    this.code = code;
                }
            }

            public List<ClasseTemporelle> getClassesTemporelles() {
                return classesTemporelles;
            }

            public void setClassesTemporelles(List<ClasseTemporelle> classesTemporelles) {
                this.classesTemporelles = classesTemporelles;
            }

            public Calendrier getCalendrier() {
                return calendrier;
            }

            public void setCalendrier(Calendrier calendrier) {
                this.calendrier = calendrier;
            }
        }

        /**
         * Code and label are two independent strings; nothing ties one to the other, so either can
         * be null on its own.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ClasseTemporelle {
            @JsonProperty("code")
            private String code;

            @JsonProperty("libelle")
            private String libelle;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getLibelle() {
                return libelle;
            }

            public void setLibelle(String libelle) {
                this.libelle = libelle;
            }
        }

        public GrilleFournisseur getGrilleTurpe() {
            return grilleTurpe;
        }

        public void setGrilleTurpe(GrilleFournisseur grilleTurpe) {
            this.grilleTurpe = grilleTurpe;
        }

        public FormuleTarifaireAcheminement getFormuleTarifaireAcheminement() {
            return formuleTarifaireAcheminement;
        }

        public void setFormuleTarifaireAcheminement(FormuleTarifaireAcheminement formuleTarifaireAcheminement) {
            this.formuleTarifaireAcheminement = formuleTarifaireAcheminement;
        }

        public GrilleFournisseur getGrilleFournisseur() {
            return grilleFournisseur;
        }

        public void setGrilleFournisseur(GrilleFournisseur grilleFournisseur) {
            this.grilleFournisseur = grilleFournisseur;
        }

        public GrandeurPhysique  getPuissanceSouscrite() {
            return puissanceSouscrite;
        }

        public void setPuissanceSouscrite(GrandeurPhysique  puissanceSouscrite) {
            this.puissanceSouscrite = puissanceSouscrite;
        }
    }

    /**
     * etatContractuel is kept as the raw string, so any comparison made against it must match the
     * JSON text exactly; no enum mapping or case folding is applied here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InformationsContractuelles {
        @JsonProperty("etatContractuel")
        private String etatContractuel;

        public String getEtatContractuel() {
            return etatContractuel;
        }

        public void setEtatContractuel(String etatContractuel) {
            this.etatContractuel = etatContractuel;
        }
    }

    /**
     * categorie stays a raw string; the client's address, contact and company data sit one level
     * down in informationsClient, which is null when that key is missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientFinal {
        @JsonProperty("categorie")
        private String categorie;
        @JsonProperty("informationsClient")
        private InformationsClient informationsClient;

        public InformationsClient getInformationsClient() {
            return informationsClient;
        }

        public void setInformationsClient(InformationsClient informationsClient) {
            this.informationsClient = informationsClient;
        }

        public String getCategorie() {
            return categorie;
        }

        public void setCategorie(String categorie) {
            this.categorie = categorie;
        }
    }

    /**
     * Groups the postal address, contact details and legal-entity data; a client described without
     * a personneMorale key simply gets null there.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InformationsClient {
        @JsonProperty("adresse")
        private Adresse adresse;
        @JsonProperty("coordonneesContact")
        private CoordonneesContact coordonneesContact;
        @JsonProperty("personneMorale")
        private PersonneMorale personneMorale;

        public Adresse getAdresse() {
            return adresse;
        }

        public void setAdresse(Adresse adresse) {
            this.adresse = adresse;
        }

        public CoordonneesContact getCoordonneesContact() {
            return coordonneesContact;
        }

        public void setCoordonneesContact(CoordonneesContact coordonneesContact) {
            this.coordonneesContact = coordonneesContact;
        }

        public PersonneMorale getPersonneMorale() {
            return personneMorale;
        }

        public void setPersonneMorale(PersonneMorale personneMorale) {
            this.personneMorale = personneMorale;
        }
    }

    /**
     * All six values are Strings, so numeric-looking identifiers keep leading zeros and their
     * exact length; no format or length check is made on numSiret or numSiren.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PersonneMorale {
        @JsonProperty("denominationSociale")
        private String denominationSociale;
        @JsonProperty("nomCommercial")
        private String nomCommercial;
        @JsonProperty("activiteNaf")
        private String activiteNaf;
        @JsonProperty("secteur")
        private String secteur;
        @JsonProperty("numSiret")
        private String numSiret;
        @JsonProperty("numSiren")
        private String numSiren;

        public String getDenominationSociale() {
            return denominationSociale;
        }

        public void setDenominationSociale(String denominationSociale) {
            this.denominationSociale = denominationSociale;
        }

        public String getNomCommercial() {
            return nomCommercial;
        }

        public void setNomCommercial(String nomCommercial) {
            this.nomCommercial = nomCommercial;
        }

        public String getActiviteNaf() {
            return activiteNaf;
        }

        public void setActiviteNaf(String activiteNaf) {
            this.activiteNaf = activiteNaf;
        }

        public String getSecteur() {
            return secteur;
        }

        public void setSecteur(String secteur) {
            this.secteur = secteur;
        }

        public String getNumSiret() {
            return numSiret;
        }

        public void setNumSiret(String numSiret) {
            this.numSiret = numSiret;
        }

        public String getNumSiren() {
            return numSiren;
        }

        public void setNumSiren(String numSiren) {
            this.numSiren = numSiren;
        }
    }

    /**
     * Only email is read from the contact object; any other contact keys in the JSON are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CoordonneesContact {
        @JsonProperty("email")
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Seven numbered lines read independently; a JSON object holding only ligne1 and ligne4 leaves
     * the other five null rather than shifting values up.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Adresse {
        @JsonProperty("ligne1")
        private String ligne1;
        @JsonProperty("ligne2")
        private String ligne2;
        @JsonProperty("ligne3")
        private String ligne3;
        @JsonProperty("ligne4")
        private String ligne4;
        @JsonProperty("ligne5")
        private String ligne5;
        @JsonProperty("ligne6")
        private String ligne6;
        @JsonProperty("ligne7")
        private String ligne7;

        public String getLigne1() {
            return ligne1;
        }

        public void setLigne1(String ligne1) {
            this.ligne1 = ligne1;
        }

        public String getLigne2() {
            return ligne2;
        }

        public void setLigne2(String ligne2) {
            this.ligne2 = ligne2;
        }

        public String getLigne3() {
            return ligne3;
        }

        public void setLigne3(String ligne3) {
            this.ligne3 = ligne3;
        }

        public String getLigne4() {
            return ligne4;
        }

        public void setLigne4(String ligne4) {
            this.ligne4 = ligne4;
        }

        public String getLigne5() {
            return ligne5;
        }

        public void setLigne5(String ligne5) {
            this.ligne5 = ligne5;
        }

        public String getLigne6() {
            return ligne6;
        }

        public void setLigne6(String ligne6) {
            this.ligne6 = ligne6;
        }

        public String getLigne7() {
            return ligne7;
        }

        public void setLigne7(String ligne7) {
            this.ligne7 = ligne7;
        }
    }

    /**
     * Each instance is one element of the root's situationsContractuelles list and carries its own
     * segment, tariff structure, client and contractual state.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationsContractuelles {
        @JsonProperty("segment")
        private String segment;
        @JsonProperty("structureTarifaire")
        private StructureTarifaire structureTarifaire;
        @JsonProperty("clientFinal")
        private ClientFinal clientFinal;
        @JsonProperty("informationsContractuelles")
        private InformationsContractuelles informationsContractuelles;

        public String getSegment() {
            return segment;
        }

        public void setSegment(String segment) {
            this.segment = segment;
        }

        public StructureTarifaire getStructureTarifaire() {
            return structureTarifaire;
        }

        public void setStructureTarifaire(StructureTarifaire structureTarifaire) {
            this.structureTarifaire = structureTarifaire;
        }

        public ClientFinal getClientFinal() {
            return clientFinal;
        }

        public void setClientFinal(ClientFinal clientFinal) {
            this.clientFinal = clientFinal;
        }

        public InformationsContractuelles getInformationsContractuelles() {
            return informationsContractuelles;
        }

        public void setInformationsContractuelles(InformationsContractuelles informationsContractuelles) {
            this.informationsContractuelles = informationsContractuelles;
        }
    }

    /**
     * Both values are kept as strings as received; the date is not parsed, so callers needing
     * ordering or arithmetic must parse it themselves and handle null when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SyntheseContractuelle {
        @JsonProperty("datePremierePoseCompteurLinky")
        private String datePremierePoseCompteurLinky;
        @JsonProperty("numeroTelephoneDepannage")
        private String numeroTelephoneDepannage;

        public String getDatePremierePoseCompteurLinky() {
            return datePremierePoseCompteurLinky;
        }

        public void setDatePremierePoseCompteurLinky(String datePremierePoseCompteurLinky) {
            this.datePremierePoseCompteurLinky = datePremierePoseCompteurLinky;
        }

        public String getNumeroTelephoneDepannage() {
            return numeroTelephoneDepannage;
        }

        public void setNumeroTelephoneDepannage(String numeroTelephoneDepannage) {
            this.numeroTelephoneDepannage = numeroTelephoneDepannage;
        }
    }

    /**
     * Holds only typeComptage, as a raw string.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DispositifComptage {

        @JsonProperty("typeComptage")
        private String typeComptage;

        public String getTypeComptage() {
            return typeComptage;
        }

        public void setTypeComptage(String typeComptage) {
            this.typeComptage = typeComptage;
        }
    }

    /**
     * plageHeuresCreuses is declared below its accessors; Jackson still binds it by the annotated
     * name, because member order plays no part.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relais {

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PlageHeuresCreuses {
            @JsonProperty("libelle")
            private String libelle;

            public String getLibelle() {
                return libelle;
            }

            public void setLibelle(String libelle) {
                this.libelle = libelle;
            }
        }

        public PlageHeuresCreuses getPlageHeuresCreuses() {
            return plageHeuresCreuses;
        }

        public void setPlageHeuresCreuses(PlageHeuresCreuses plageHeuresCreuses) {
            this.plageHeuresCreuses = plageHeuresCreuses;
        }

        @JsonProperty("plageHeuresCreuses")
        private PlageHeuresCreuses plageHeuresCreuses;
    }

    /**
     * Each element of SituationComptage's compteurs list is one instance, and each carries its own
     * programmationHoraire.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Compteurs {

        @JsonProperty("programmationHoraire")
        private ProgrammationHoraire programmationHoraire;

        /**
         * Four fixed slots rather than a list: the JSON must use the keys posteHoraire1 to
         * posteHoraire4, a key such as posteHoraire5 is dropped, and any unused slot stays null,
         * so code looping over the slots needs a null check on each.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ProgrammationHoraire {

            @JsonProperty("posteHoraire1")
            private PosteHoraire posteHoraire1;

            @JsonProperty("posteHoraire2")
            private PosteHoraire posteHoraire2;

            @JsonProperty("posteHoraire3")
            private PosteHoraire posteHoraire3;

            @JsonProperty("posteHoraire4")
            private PosteHoraire posteHoraire4;

            public PosteHoraire getPosteHoraire1() {
                return posteHoraire1;
            }

            public void setPosteHoraire1(PosteHoraire posteHoraire1) {
                this.posteHoraire1 = posteHoraire1;
            }

            public PosteHoraire getPosteHoraire2() {
                return posteHoraire2;
            }

            public void setPosteHoraire2(PosteHoraire posteHoraire2) {
                this.posteHoraire2 = posteHoraire2;
            }

            public PosteHoraire getPosteHoraire3() {
                return posteHoraire3;
            }

            public void setPosteHoraire3(PosteHoraire posteHoraire3) {
                this.posteHoraire3 = posteHoraire3;
            }

            public PosteHoraire getPosteHoraire4() {
                return posteHoraire4;
            }

            public void setPosteHoraire4(PosteHoraire posteHoraire4) {
                this.posteHoraire4 = posteHoraire4;
            }
        }

        /**
         * One slot of the schedule, holding a time-class string and a periods string as received.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PosteHoraire {

            @JsonProperty("classeTemporellePosteHoraire")
            private String classeTemporellePosteHoraire;

            /**
             * Kept as one unparsed string, so any splitting into individual periods has to happen
             * in the caller.
             */
            @JsonProperty("periodesHoraires")
            private String periodesHoraires;

            public String getClasseTemporellePosteHoraire() {
                return classeTemporellePosteHoraire;
            }

            public void setClasseTemporellePosteHoraire(String classeTemporellePosteHoraire) {
                this.classeTemporellePosteHoraire = classeTemporellePosteHoraire;
            }

            public String getPeriodesHoraires() {
                return periodesHoraires;
            }

            public void setPeriodesHoraires(String periodesHoraires) {
                this.periodesHoraires = periodesHoraires;
            }
        }

        public ProgrammationHoraire getProgrammationHoraire() {
            return programmationHoraire;
        }

        public void setProgrammationHoraire(ProgrammationHoraire programmationHoraire) {
            this.programmationHoraire = programmationHoraire;
        }
    }

    /**
     * Groups three parts: relais and dispositifComptage are single objects and compteurs is a
     * list, and each is null on its own when its key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationComptage {
        @JsonProperty("relais")
        private Relais relais;

        public Relais getRelais() {
            return relais;
        }

        public void setRelais(Relais relais) {
            this.relais = relais;
        }

        /**
         * Reading the first counter's schedule means
         * getCompteurs().get(0).getProgrammationHoraire(), which throws NullPointerException on a
         * null list and IndexOutOfBoundsException on an empty one, so both cases must be checked
         * first.
         */
        @JsonProperty("compteurs")
        private List<Compteurs> compteurs;

        @JsonProperty("dispositifComptage")
        private DispositifComptage dispositifComptage;

        public List<Compteurs> getCompteurs() {
            return compteurs;
        }

        public void setCompteurs(List<Compteurs> compteurs) {
            this.compteurs = compteurs;
        }

        public DispositifComptage getDispositifComptage() {
            return dispositifComptage;
        }

        public void setDispositifComptage(DispositifComptage dispositifComptage) {
            this.dispositifComptage = dispositifComptage;
        }
    }

    /**
     * A numeric quantity and its unit held as separate fields; no unit conversion is done here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GrandeurPhysique {
        @JsonProperty("unite")
        private String unite;

        /**
         * The boxed Double lets an absent valeur stay null instead of 0.0, so callers can tell a
         * missing value from a real zero; a JSON integer such as 36 binds as 36.0, and unboxing a
         * null value throws NullPointerException.
         */
        @JsonProperty("valeur")
        private Double valeur;

        public String getUnite() {
            return unite;
        }

        public void setUnite(String unite) {
            this.unite = unite;
        }

        public Double getValeur() {
            return valeur;
        }

        public void setValeur(Double valeur) {
            this.valeur = valeur;
        }
    }

    /**
     * A supply-state string plus an optional coupure object; reading the motif goes through
     * getCoupure().getRestriction().getMotif(), with a null check at each step.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationAlimentation {

        @JsonProperty("etatAlimentation")
        private String etatAlimentation;

        @JsonProperty("coupure")
        private Coupure coupure;

        public String getEtatAlimentation() {
            return etatAlimentation;
        }

        public void setEtatAlimentation(String etatAlimentation) {
            this.etatAlimentation = etatAlimentation;
        }

        public Coupure getCoupure() {
            return coupure;
        }

        public void setCoupure(Coupure coupure) {
            this.coupure = coupure;
        }
    }

    /**
     * Wraps one restriction object and nothing else.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Coupure {
        @JsonProperty("restriction")
        private Restriction restriction;

        public Restriction getRestriction() {
            return restriction;
        }

        public void setRestriction(Restriction restriction) {
            this.restriction = restriction;
        }
    }

    /**
     * motif is the only key read from the restriction, and it stays a raw string.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Restriction {
        @JsonProperty("motif")
        private String motif;

        public String getMotif() {
            return motif;
        }

        public void setMotif(String motif) {
            this.motif = motif;
        }
    }
}
