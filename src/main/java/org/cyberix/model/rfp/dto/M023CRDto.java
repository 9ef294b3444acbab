/*
 * Jackson-bound response of the M023CR request. It holds a summary of PRM and file counts, a list
 * of published files and one result entry per requested PRM. Both FichiersPublies and PrmDemandes
 * carry an Integer cleFichier, so an entry can be matched to its file by that key. Every class
 * ignores unknown JSON fields, so extra keys in the response are dropped instead of failing
 * deserialization.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * DTO to store the response of the M023CR request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class M023CRDto {

    /**
     * Counts use Integer rather than int, so a field missing from the JSON stays null instead of
     * becoming 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Synthese {
        private Integer nbPrmTotal;
        private Integer nbPrmRecevables;
        private Integer nbPrmNonRecevables;
        private Integer nbPrmPublies;
        private Integer nbPrmNonPublies;
        private Integer nbFichiersPublies;

        public Integer getNbPrmTotal() { return nbPrmTotal; }
        public void setNbPrmTotal(Integer nbPrmTotal) { this.nbPrmTotal = nbPrmTotal; }
        public Integer getNbPrmRecevables() { return nbPrmRecevables; }
        public void setNbPrmRecevables(Integer nbPrmRecevables) { this.nbPrmRecevables = nbPrmRecevables; }
        public Integer getNbPrmNonRecevables() { return nbPrmNonRecevables; }
        public void setNbPrmNonRecevables(Integer nbPrmNonRecevables) { this.nbPrmNonRecevables = nbPrmNonRecevables; }
        public Integer getNbPrmPublies() { return nbPrmPublies; }
        public void setNbPrmPublies(Integer nbPrmPublies) { this.nbPrmPublies = nbPrmPublies; }
        public Integer getNbPrmNonPublies() { return nbPrmNonPublies; }
        public void setNbPrmNonPublies(Integer nbPrmNonPublies) { this.nbPrmNonPublies = nbPrmNonPublies; }
        public Integer getNbFichiersPublies() { return nbFichiersPublies; }
        public void setNbFichiersPublies(Integer nbFichiersPublies) { this.nbFichiersPublies = nbFichiersPublies; }
    }

    /**
     * One published file: its name and the numeric key that PrmDemandes entries reference.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FichiersPublies {
        private String nomFichier;
        private Integer cleFichier;

        public String getNomFichier() { return nomFichier; }
        public void setNomFichier(String nomFichier) { this.nomFichier = nomFichier; }
        public Integer getCleFichier() { return cleFichier; }
        public void setCleFichier(Integer cleFichier) { this.cleFichier = cleFichier; }
    }

    /**
     * Result for one requested PRM. The idPrm, admissibility, publication status and reason are
     * kept as raw strings, with no conversion to enums here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrmDemandes {
        private String idPrm;
        private String recevabilite;
        private String publication;
        private String motif;
        private Integer cleFichier;

        public String getIdPrm() { return idPrm; }
        public void setIdPrm(String idPrm) { this.idPrm = idPrm; }
        public String getRecevabilite() { return recevabilite; }
        public void setRecevabilite(String recevabilite) { this.recevabilite = recevabilite; }
        public String getPublication() { return publication; }
        public void setPublication(String publication) { this.publication = publication; }
        public String getMotif() { return motif; }
        public void setMotif(String motif) { this.motif = motif; }
        public Integer getCleFichier() { return cleFichier; }
        public void setCleFichier(Integer cleFichier) { this.cleFichier = cleFichier; }
    }

    /**
     * Jackson binds these by property name, so the JSON keys must be synthese, fichiersPublies and
     * prmDemandes. A key absent from the response leaves its field null rather than an empty list.
     */
    private Synthese synthese;
    private List<FichiersPublies> fichiersPublies;
    private List<PrmDemandes> prmDemandes;

    public Synthese getSynthese() { return synthese; }
    public void setSynthese(Synthese synthese) { this.synthese = synthese; }
    public List<FichiersPublies> getFichiersPublies() { return fichiersPublies; }
    public void setFichiersPublies(List<FichiersPublies> fichiersPublies) { this.fichiersPublies = fichiersPublies; }
    public List<PrmDemandes> getPrmDemandes() { return prmDemandes; }
    public void setPrmDemandes(List<PrmDemandes> prmDemandes) { this.prmDemandes = prmDemandes; }
}
