/*
 * Jackson binding target for a JSON document keyed by idPrm, mirroring its nested objects with one
 * getter and setter per property. Data is read top-down, from the root into donneesGenerales, the
 * situationsContractuelles list, syntheseContractuelle, dispositifComptage and situationComptage.
 * Every class ignores unknown JSON properties, so only the listed keys are read, extra keys are
 * dropped instead of failing deserialization, and absent keys leave fields null. Nothing is
 * converted beyond Jackson's defaults: dates, periods and codes stay strings, and
 * GrandeurPhysique.valeur is the only numeric field.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This setting covers only the root class. Each nested class repeats it, because a class-level
 * annotation does not carry over to the types of its properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class C68Dto {

    /**
     * Explicit property names pin the JSON keys, so renaming a Java field or accessor does not
     * change which key is read.
     */
    @JsonProperty("idPrm")
    private String idPrm;

    /**
     * A missing donneesGenerales leaves this null, so reaching the address needs a null check at
     * each of two levels.
     */
    @JsonProperty("donneesGenerales")
    private DonneesGenerales donneesGenerales;

    /**
     * Null when the key is missing and an empty list for an empty JSON array, so callers must
     * handle both before iterating.
     */
    @JsonProperty("situationsContractuelles")
    private List<SituationsContractuelles> situationsContractuelles;

    @JsonProperty("syntheseContractuelle")
    private SyntheseContractuelle syntheseContractuelle;

    @JsonProperty("dispositifComptage")
    private DispositifComptage dispositifComptage;

    /**
     * Like the other root objects, this stays null when its key is absent.
     */
    @JsonProperty("situationComptage")
    private SituationComptage situationComptage;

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

    public DispositifComptage getDispositifComptage() {
        return dispositifComptage;
    }

    public void setDispositifComptage(DispositifComptage dispositifComptage) {
        this.dispositifComptage = dispositifComptage;
    }

    public SituationComptage getSituationComptage() {
        return situationComptage;
    }

    public void setSituationComptage(SituationComptage situationComptage) {
        this.situationComptage = situationComptage;
    }

    /**
     * The nested types are static because Jackson cannot build non-static inner classes from JSON
     * without an outer instance. The address parts are kept as separate strings, and since
     * codePostal is a String, a quoted value like "01000" keeps its leading zero.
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

    // Nested class DonneesGenerales
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DonneesGenerales {
        /**
         * Holds only the address. Any other keys under donneesGenerales are skipped.
         */
        @JsonProperty("adresseInstallationNonNormalisee")
        private AdresseInstallationNonNormalisee adresseInstallationNonNormalisee;

        public AdresseInstallationNonNormalisee getAdresseInstallationNonNormalisee() {
            return adresseInstallationNonNormalisee;
        }

        public void setAdresseInstallationNonNormalisee(AdresseInstallationNonNormalisee adresseInstallationNonNormalisee) {
            this.adresseInstallationNonNormalisee = adresseInstallationNonNormalisee;
        }
    }

    // Nested class StructureTarifaire
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StructureTarifaire {
        /**
         * Each of the three parts is its own JSON object. When formuleTarifaireAcheminement or
         * grilleFournisseur is missing, its getter returns null, so reading code or
         * calendrier.code needs a null check at each level.
         */
        @JsonProperty("formuleTarifaireAcheminement")
        private FormuleTarifaireAcheminement formuleTarifaireAcheminement;
        @JsonProperty("grilleFournisseur")
        private GrilleFournisseur grilleFournisseur;
        /**
         * Reuses GrandeurPhysique, so this value arrives as a unit string plus a Double.
         */
        @JsonProperty("puissanceSouscrite")
        private GrandeurPhysique puissanceSouscrite;

        /**
         * Wraps a single code string. The JSON value must be an object with a code key, because
         * the class has no creator that accepts a bare string.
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

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GrilleFournisseur {
            @JsonProperty("calendrier")
            private Calendrier calendrier;

            /**
             * One level deeper again, so the code is reached as grilleFournisseur.calendrier.code.
             */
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

            public Calendrier getCalendrier() {
                return calendrier;
            }

            public void setCalendrier(Calendrier calendrier) {
                this.calendrier = calendrier;
            }
        }

        // Getters and Setters for StructureTarifaire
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

        public GrandeurPhysique getPuissanceSouscrite() {
            return puissanceSouscrite;
        }

        public void setPuissanceSouscrite(GrandeurPhysique puissanceSouscrite) {
            this.puissanceSouscrite = puissanceSouscrite;
        }
    }

    // Nested class InformationsContractuelles
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InformationsContractuelles {
        /**
         * etatContractuel is kept as the raw JSON string, and no set of allowed values is enforced
         * here.
         */
        @JsonProperty("etatContractuel")
        private String etatContractuel;

        public String getEtatContractuel() {
            return etatContractuel;
        }

        public void setEtatContractuel(String etatContractuel) {
            this.etatContractuel = etatContractuel;
        }
    }

    // Nested class ClientFinal
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientFinal {
        @JsonProperty("categorie")
        private String categorie;

        public String getCategorie() {
            return categorie;
        }

        public void setCategorie(String categorie) {
            this.categorie = categorie;
        }
    }

    // Nested class SituationsContractuelles
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationsContractuelles {
        /**
         * One element of the root list. segment is a plain string, while the other three
         * properties are nested objects that are each null when absent.
         */
        @JsonProperty("segment")
        private String segment;
        @JsonProperty("structureTarifaire")
        private StructureTarifaire structureTarifaire;
        @JsonProperty("clientFinal")
        private ClientFinal clientFinal;
        @JsonProperty("informationsContractuelles")
        private InformationsContractuelles informationsContractuelles;

        // Getters and Setters for SituationsContractuelles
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

    // Nested class SyntheseContractuelle
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SyntheseContractuelle {
        /**
         * Kept as a String, so the date passes through in whatever format the JSON uses. Any
         * comparison or arithmetic needs parsing by the caller.
         */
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

    // Nested class DispositifComptage
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DispositifComptage {
        /**
         * Only typeComptage is read from dispositifComptage, and other keys there are ignored.
         */
        @JsonProperty("typeComptage")
        private String typeComptage;

        public String getTypeComptage() {
            return typeComptage;
        }

        public void setTypeComptage(String typeComptage) {
            this.typeComptage = typeComptage;
        }
    }

    // Nested class Relais
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relais {
        /**
         * Only the libelle string inside plageHeuresCreuses is kept.
         */
        @JsonProperty("plageHeuresCreuses")
        private PlageHeuresCreuses plageHeuresCreuses;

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
    }

    // Nested class Compteurs
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Compteurs {
        /**
         * Each element of situationComptage.compteurs carries a single programmationHoraire.
         */
        @JsonProperty("programmationHoraire")
        private ProgrammationHoraire programmationHoraire;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ProgrammationHoraire {
            /**
             * Exactly four fixed slots are mapped. A key such as posteHoraire5 is dropped by
             * ignoreUnknown, and any slot missing from the JSON stays null.
             */
            @JsonProperty("posteHoraire1")
            private PosteHoraire posteHoraire1;

            @JsonProperty("posteHoraire2")
            private PosteHoraire posteHoraire2;

            @JsonProperty("posteHoraire3")
            private PosteHoraire posteHoraire3;

            @JsonProperty("posteHoraire4")
            private PosteHoraire posteHoraire4;

            // Getters and Setters for ProgrammationHoraire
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

        // Nested class for PosteHoraire
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PosteHoraire {
            /**
             * Both values are raw strings, so periodesHoraires is not broken down here and callers
             * parse its format themselves.
             */
            @JsonProperty("classeTemporellePosteHoraire")
            private String classeTemporellePosteHoraire;

            @JsonProperty("periodesHoraires")
            private String periodesHoraires;

            // Getters and Setters for PosteHoraire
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

        // Getter and Setter for ProgrammationHoraire
        public ProgrammationHoraire getProgrammationHoraire() {
            return programmationHoraire;
        }

        public void setProgrammationHoraire(ProgrammationHoraire programmationHoraire) {
            this.programmationHoraire = programmationHoraire;
        }
    }

    // Nested class SituationComptage
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationComptage {
        @JsonProperty("relais")
        private Relais relais;
        /**
         * A list because the JSON can hold several entries. A missing key leaves it null rather
         * than empty.
         */
        @JsonProperty("compteurs")
        private List<Compteurs> compteurs;

        public Relais getRelais() {
            return relais;
        }

        public void setRelais(Relais relais) {
            this.relais = relais;
        }

        public List<Compteurs> getCompteurs() {
            return compteurs;
        }

        public void setCompteurs(List<Compteurs> compteurs) {
            this.compteurs = compteurs;
        }
    }

    // Nested class GrandeurPhysique
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GrandeurPhysique {
        /**
         * Used for puissanceSouscrite. Because valeur is a boxed Double, a JSON 36 becomes 36.0
         * and a missing or null value stays null, so unboxing it without a check throws
         * NullPointerException.
         */
        @JsonProperty("unite")
        private String unite;

        /**
         * A JSON integer or decimal both bind here, and a quoted number is coerced under Jackson's
         * default settings.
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
}
