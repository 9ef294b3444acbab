/*
 * Holds a Jackson-read tree of metering data for one idPrm: a Periode with start and end strings,
 * then nested lists going from Contexte to Grandeur to Calendrier to ClasseTemporelle to Valeur,
 * where the leaf entries carry the values. No field carries @JsonProperty, so each JSON key must
 * match a bean property name exactly, as in "dateDebut" or "classeTemporelle". Every level ignores
 * unknown keys, so extra fields in the payload never fail the read. Nothing is computed here, and
 * callers walk the nested lists themselves.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class R64Dto {

    private String idPrm;

    /**
     * Dates stay as strings and no format is checked on reading, so a malformed date only shows up
     * where a caller parses it.
     */
    private Periode periode;

    /**
     * Each list in this tree is null, not empty, when its key is missing from the JSON, so a walk
     * down through Contexte, Grandeur, Calendrier, ClasseTemporelle and Valeur needs a null check
     * at every level.
     */
    private List<Contexte> contexte;

    public String getIdPrm() {
        return idPrm;
    }

    public void setIdPrm(String idPrm) {
        this.idPrm = idPrm;
    }

    public Periode getPeriode() {
        return periode;
    }

    public void setPeriode(Periode periode) {
        this.periode = periode;
    }

    public List<Contexte> getContexte() {
        return contexte;
    }

    public void setContexte(List<Contexte> contexte) {
        this.contexte = contexte;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Periode {

        private String dateDebut;
        private String dateFin;

        public String getDateDebut() {
            return dateDebut;
        }

        public void setDateDebut(String dateDebut) {
            this.dateDebut = dateDebut;
        }

        public String getDateFin() {
            return dateFin;
        }

        public void setDateFin(String dateFin) {
            this.dateFin = dateFin;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Contexte {

        private String etapeMetier;

        private String typeReleve;
        private String contexteReleve;

        /**
         * Each Grandeur carries its own unite string, so a caller reading values must take the
         * unit from the Grandeur that encloses them.
         */
        private List<Grandeur> grandeur;

        public String getEtapeMetier() {
            return etapeMetier;
        }

        public void setEtapeMetier(String etapeMetier) {
            this.etapeMetier = etapeMetier;
        }

        public String getTypeReleve() {
            return typeReleve;
        }

        public void setTypeReleve(String typeReleve) {
            this.typeReleve = typeReleve;
        }

        public String getContexteReleve() {
            return contexteReleve;
        }

        public void setContexteReleve(String contexteReleve) {
            this.contexteReleve = contexteReleve;
        }

        public List<Grandeur> getGrandeur() {
            return grandeur;
        }

        public void setGrandeur(List<Grandeur> grandeur) {
            this.grandeur = grandeur;
        }


    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Grandeur {

        private String grandeurMetier;

        private String grandeurPhysique;

        private String unite;

        private List<Calendrier> calendrier;

        public String getGrandeurMetier() {
            return grandeurMetier;
        }

        public void setGrandeurMetier(String grandeurMetier) {
            this.grandeurMetier = grandeurMetier;
        }

        public String getGrandeurPhysique() {
            return grandeurPhysique;
        }

        public void setGrandeurPhysique(String grandeurPhysique) {
            this.grandeurPhysique = grandeurPhysique;
        }

        public String getUnite() {
            return unite;
        }

        public void setUnite(String unite) {
            this.unite = unite;
        }

        public List<Calendrier> getCalendrier() {
            return calendrier;
        }

        public void setCalendrier(List<Calendrier> calendrier) {
            this.calendrier = calendrier;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Calendrier {

        private String libelleGrille;

        private String libelleCalendrier;

        /**
         * Values are grouped by ClasseTemporelle inside each Calendrier, and a group is told apart
         * only by its idClasseTemporelle and libelleClasseTemporelle.
         */
        private List<ClasseTemporelle> classeTemporelle;

        public String getLibelleGrille() {
            return libelleGrille;
        }

        public void setLibelleGrille(String libelleGrille) {
            this.libelleGrille = libelleGrille;
        }

        public String getLibelleCalendrier() {
            return libelleCalendrier;
        }

        public void setLibelleCalendrier(String libelleCalendrier) {
            this.libelleCalendrier = libelleCalendrier;
        }

        public List<ClasseTemporelle> getClasseTemporelle() {
            return classeTemporelle;
        }

        public void setClasseTemporelle(List<ClasseTemporelle> classeTemporelle) {
            this.classeTemporelle = classeTemporelle;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClasseTemporelle {


        private String idClasseTemporelle;

        private String libelleClasseTemporelle;

        /**
         * The entries keep the order of the JSON array, and nothing here sorts them.
         */
        private List<Valeur> valeur;

        public String getIdClasseTemporelle() {
            return idClasseTemporelle;
        }

        public void setIdClasseTemporelle(String idClasseTemporelle) {
            this.idClasseTemporelle = idClasseTemporelle;
        }

        public String getLibelleClasseTemporelle() {
            return libelleClasseTemporelle;
        }

        public void setLibelleClasseTemporelle(String libelleClasseTemporelle) {
            this.libelleClasseTemporelle = libelleClasseTemporelle;
        }

        public List<Valeur> getValeur() {
            return valeur;
        }

        public void setValeur(List<Valeur> valeur) {
            this.valeur = valeur;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Valeur {

        private String d;

        /**
         * Because v and iv are primitives, a missing key leaves them at 0, so a stored 0 cannot be
         * told apart from an absent value. d is kept as a plain string.
         */
        private double v;

        private int iv;

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public double getV() {
            return v;
        }

        public void setV(double v) {
            this.v = v;
        }

        public int getIv() {
            return iv;
        }

        public void setIv(int iv) {
        this.iv = iv;
        }
    }
}
