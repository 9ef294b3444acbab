package com.oc.contrat.script.utils;

/**
 * Processing states of a received payment callback.
 */
public enum OCPaynumCallbackStatus {
    TO_BE_PROCESSED, //pour le suivi ce sont tous les status dont le workflow doit encore évoluer
    NOT_PROCESSED, // callback reçu et chargé en base mais pas encore traité car l'ao correspondante n'a pas encore été créée
    PROCESSED, // callback reçu et traité (déclaré manuellement) -> la transaction doit être validée manuellement  par les comptables dans paynum
    CONFIRMED, // transaction validée par les comptables
    ERROR, // callback reçu et traité mais en erreur
    ABANDONNED, // callback recu et traite mais abandonné car la DI n'a pas ete trouvee et le respect des delais de transfert de PAYNUM est depassé
    MANUALLY_PROCESSED, //callback dont aucun erise n'a été populé: N° transaction Paynum, montant, email : a reaffecter manuellement
    /**
     * No comment is given on the source for this value; it is grouped with the other callback
     * states.
     */
    DOUBLON

}
