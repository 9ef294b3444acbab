/*
 * Defines the string codes used to pick mail and SMS messages, and a static map from each code to
 * a readable label. Every constant declared here has a matching key in messageMap, and the static
 * block fills the map once when the class loads. The map keys are written as literals rather than
 * through the constants. A renamed or added code therefore needs its map entry changed by hand.
 */
package org.obroto.admin.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the reference for sending messages
 */
public final class MessagingConstants {

	/**
	 * MAIL
	 */

	// Confirmation Prise En Compte Souscription Mail Valide
	public static final String CONF_SOUSCRIP_VALIDE = "CONF_SOUSCRIP_VALIDE";
	/**
	 * The _2 variants are separate codes with their own labels in messageMap, not aliases of the
	 * base code.
	 */
	public static final String CONF_SOUSCRIP_VALIDE_2 = "CONF_SOUSCRIP_VALIDE_2";

	// Confirmation Prise En Compte Souscription Mail non Valide
	public static final String CONF_SOUSCRIP_NON_VALIDE = "CONF_SOUSCRIP_NON_VALIDE";
	public static final String CONF_SOUSCRIP_NON_VALIDE_2 = "CONF_SOUSCRIP_NON_VALIDE_2";

	// Prise en compte de la modification d'offre
	public static final String MODIF_OFFRE = "MODIF_OFFRE";

	// Changement date prélèvement
	public static final String CHG_PRELEV = "CHG_PRELEV";
	public static final String CHG_PRELEV_2 = "CHG_PRELEV_2";

	// NOTIF_REJET Notification rejet integration rejet de prelevement
	public static final String NOTIF_REJET = "NOTIF_REJET";

	// Changement Mode facturation
	public static final String CHG_FACT = "CHG_FACT";

	// Bienvenue
	public static final String BIENV = "BIENV";

	// CHQ_ENERGIE  Integration d'un cheque energie
	public static final String CHQ_ENERGIE = "CHQ_ENERGIE";

	// Notification de mise à disposition de la facture
	public static final String NOTIF_FACT = "NOTIF_FACT";

	// Changement mensualisation
	public static final String CHG_MENS = "CHG_MENS";

	// Confirmation de retractation Mail
	public static final String CONF_RETRACT = "CONF_RETRACT";

	// Resiliation
	public static final String RESILIATION = "RESILIATION";

	// Envoie Email Suivi Conso hebdo
	public static final String SUIVI_CONSO_HEBDO = "SUIVI_CONSO_HEBDO";

    // Confirmation filleul
    public static final String CONF_FILLEUL = "CONF_FILLEUL";

    // Confirmation parrain
    public static final String CONF_PARRAIN = "CONF_PARRAIN";

    //Suivi crédit-parrain
    public static final String SUIVI_PARRAIN = "SUIVI_PARRAIN";

    //Suivi crédit-filleul
	public static final String SUIVI_FILLEUL = "SUIVI_FILLEUL";
    
	/**
	 * DECLAR_COMMUNE has no section comment, so its label in messageMap is its only description.
	 */
	public static final String DECLAR_COMMUNE = "DECLAR_COMMUNE";

	/**
	 * The M codes sit in the mail section. Their labels in messageMap only restate the code, such
	 * as MAIL 1P for M1P, with MAIL and Mail capitalised differently across entries.
	 */
	public static final String M1P = "M1P";
	public static final String M1N = "M1N";
	public static final String M2P = "M2P";
	public static final String M2N = "M2N";
	public static final String M3N = "M3N";
	public static final String M4P = "M4P";
	public static final String M4N = "M4N";

    /**
     * SMS
     */

	public static final String SOUSCRIP_RETRACT = "SOUSCRIP_RETRACT";
	/**
	 * SOUSCRIP_RETRACT and NOTIF_ECHEANCIER are listed in the SMS section, while CONF_RETRACT
	 * above is in the mail section.
	 */
	public static final String NOTIF_ECHEANCIER = "NOTIF_ECHEANCIER";

	/**
	 * Among the S codes only S2P_2 has a suffix, and its label in messageMap reads SMS 2P.
	 */
	public static final String S1P = "S1P";
	public static final String S1N = "S1N";
	public static final String S2N = "S2N";
	public static final String S2P_2 = "S2P_2";
	public static final String S3N = "S3N";
	public static final String S4P = "S4P";
	public static final String S4N = "S4N";

	// Message code -> label
	public static final Map<String, String> messageMap = new HashMap<>();

	static {
		// The map is a plain HashMap, so get returns null for a code with no entry, and iteration
		// order does not follow the order of these puts.
		messageMap.put("M2P", "MAIL 2P");
		messageMap.put("BIENV", "Bienvenue");
		messageMap.put("M4N", "MAIL 4N");
		messageMap.put("CHQ_ENERGIE", "Envoie Email Intégration d'un chèque énergie");
		messageMap.put("NOTIF_FACT", "Notification de mise à disposition de la facture");
		messageMap.put("S2N", "SMS 2N");
		messageMap.put("CHG_MENS", "Envoi d'un email au client pour lui confirmer son changement de mensualité");
		// CHG_PRELEV and CHG_PRELEV_2 have labels that differ only in the accent on prélèvement,
		// so the label alone hardly tells them apart.
		messageMap.put("CHG_PRELEV", "Envoie email changement date de prélevement");
		messageMap.put("M1P", "MAIL 1P");
		messageMap.put("NOTIF_REJET", "Notification intégration rejet de prélèvement");
		messageMap.put("SUIVI_PARRAIN", "Envoie email SUIVI CREDIT PARRAIN");
		messageMap.put("M1N", "Mail 1N");
		messageMap.put("CONF_SOUSCRIP_NON_VALIDE", "Confirmation Prise En Compte Souscription Mail non Valide");
		messageMap.put("CONF_PARRAIN", "Envoi d'un email au client pour lui confirmer son parrainage");
		messageMap.put("SUIVI_FILLEUL", "Envoie email SUIVI CREDIT Filleul");
		messageMap.put("M2N", "Mail 2N");
		messageMap.put("SOUSCRIP_RETRACT", "Souscription Retracte");
		messageMap.put("S1P", "SMS 1P");
		messageMap.put("S2P_2", "SMS 2P");
		messageMap.put("CONF_FILLEUL", "Envoi d'un email au client pour lui confirmer la souscription de son filleul");
		messageMap.put("CHG_FACT", "Envoie email changement mode de facturation");
        messageMap.put("S4P", "SMS 4P");
        messageMap.put("CONF_RETRACT", "Confirmation de rétractation");
		messageMap.put("S3N", "SMS 3N");
		messageMap.put("DECLAR_COMMUNE", "Envoi Déclaration commune");
		messageMap.put("NOTIF_ECHEANCIER", "Notification du client de la mise à disposition d’un nouvel échéancier");
        messageMap.put("CONF_SOUSCRIP_VALIDE", "Confirmation Prise En Compte Souscription Mail Valide");
		messageMap.put("M4P", "MAIL 4P");
		messageMap.put("M3N", "Mail 3N");
		messageMap.put("CHG_PRELEV_2", "Envoie email changement date de prélèvement");
		messageMap.put("S4N", "SMS 4N");
		messageMap.put("S1N", "SMS 1N");
		messageMap.put("SUIVI_CONSO_HEBDO", "Envoie Email Suivi Conso hebdo");
		// The _2 subscription labels differ from the base labels only by the accent in Validé.
		messageMap.put("CONF_SOUSCRIP_VALIDE_2", "Confirmation Prise En Compte Souscription Mail Validé");
		messageMap.put("CONF_SOUSCRIP_NON_VALIDE_2", "Confirmation Prise En Compte Souscription Mail non Validé");
		messageMap.put("MODIF_OFFRE", "Prise en compte de la modification d'offre");
		messageMap.put("RESILIATION", "Prise en compte de la résiliation");
	}
}
