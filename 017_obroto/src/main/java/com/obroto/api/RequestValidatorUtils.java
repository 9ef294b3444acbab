package com.obroto.api;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Error codes are paired with French message templates whose %s receives the field name.
 */
public class RequestValidatorUtils {

    public static final String ERR_G_001 = "ERR_G_001";
    public static final String ERR_G_002 = "ERR_G_002";

    public static final String ERR_G_001_MESSAGE = "Champ %s obligatoire manquant";
    public static final String ERR_G_002_MESSAGE = "Format du champ %s non respecté";

    /** Empêche d’envoyer "120" sous forme de chaîne, dans le JSON. */
    public static void validateParameterTypeStrictInteger(
            JsonNode content, String parameter) {
        // A missing field is accepted here; presence is checked separately by
        // validateParameterNotEmpty. Decimals such as 120.5 and strings such as "120" both fail.
        if (content != null && !content.isIntegralNumber()) {
            throw new BusinessHttpException(ERR_G_002, String.format(ERR_G_002_MESSAGE, parameter));
        }
    }

    /** Empêche d’omettre un champ obligatoire ou de l’envoyer vide. */
    public static void validateParameterNotEmpty(
            JsonNode content, String parameter) {
        if( isNullOrEmpty(content) ) {
            throw new BusinessHttpException(ERR_G_001, String.format(ERR_G_001_MESSAGE, parameter));
        }
    }

    /** Utilisé dans la méthode de validation 'validateParameterNotEmpty' */
    private static boolean isNullOrEmpty(JsonNode node) {
        // Whitespace-only text such as " " counts as filled; only the exact empty string is
        // treated as empty.
        if (node == null || node.isNull()) return true;
        // Une chaîne vide, par ex "" = vide !
        if (node.isTextual() && node.asText().isEmpty()) return true;
        // Un tableau/objet sans élément = vide (mais on n’autorise pas null)
        return (node.isArray() || node.isObject()) && node.isEmpty();
    }


}
