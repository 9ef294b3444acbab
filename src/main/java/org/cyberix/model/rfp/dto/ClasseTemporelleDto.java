/*
 * Carries a code together with a power unit and a power value, all kept as unparsed strings, which
 * the constructor sets once and the getters only read.
 */
package org.cyberix.model.rfp.dto;

public class ClasseTemporelleDto {
    private String code;
    private String puissanceUnite;
    private String puissanceValeur;

    /**
     * Arguments are stored as given, with no validation or null check.
     */
    public ClasseTemporelleDto(String code, String puissanceUnite, String puissanceValeur) {
        this.code = code;
        this.puissanceUnite = puissanceUnite;
        this.puissanceValeur = puissanceValeur;
    }

    public String getCode() {
        return code;
    }

    public String getPuissanceUnite() {
        return puissanceUnite;
    }

    public String getPuissanceValeur() {
        return puissanceValeur;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field prints as 'null' inside quotes.
        return "ClasseTemporelleDTO{" +
                "code='" + code + '\'' +
                ", puissanceUnite='" + puissanceUnite + '\'' +
                ", puissanceValeur='" + puissanceValeur + '\'' +
                '}';
    }
}
