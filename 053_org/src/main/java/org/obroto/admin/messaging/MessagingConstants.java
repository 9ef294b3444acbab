/*
 * Defines the codes for the messages that the admin messaging side can send, and a shared map from
 * each code to its French display label. The static initializer fills the map once, when the class
 * loads, so every code already has its label before any caller reads the map by code.
 */
package org.obroto.admin.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Messaging constants class
 */
public final class MessagingConstants {
	/**
	 * Each code's value is the same text as its constant name, so a code string matches its
	 * constant with equals. Codes starting with M get labels beginning with Mail or MAIL, and
	 * codes starting with S get labels beginning with SMS, followed by the code's digit and
	 * letter.
	 */
	public static final String M2P="M2P";
	public static final String BIENV="BIENV";
	public static final String M4N="M4N";
	public static final String CHQ_ENERGIE="CHQ_ENERGIE";
	public static final String NOTIF_FACT="NOTIF_FACT";
	public static final String S2N="S2N";
	public static final String CHG_MENS="CHG_MENS";
	public static final String CHG_PRELEV="CHG_PRELEV";
	public static final String M1P="M1P";
	public static final String NOTIF_REJET="NOTIF_REJET";
	public static final String SUIVI_PARRAIN="SUIVI_PARRAIN";
	public static final String M1N="M1N";
	public static final String CONF_SOUSCRIP_NON_VALIDE="CONF_SOUSCRIP_NON_VALIDE";
	public static final String CONF_PARRAIN="CONF_PARRAIN";
	public static final String SUIVI_FILLEUL="SUIVI_FILLEUL";
	public static final String M2N="M2N";
	public static final String SOUSCRIP_RETRACT="SOUSCRIP_RETRACT";
	public static final String S1P="S1P";
	/**
	 * The _2 suffix is only in the key; the label is plain SMS 2P.
	 */
	public static final String S2P_2="S2P_2";
	public static final String CONF_FILLEUL="CONF_FILLEUL";
	public static final String CHG_FACT="CHG_FACT";
	public static final String S4P="S4P";
	public static final String CONF_RETRACT="CONF_RETRACT";
	public static final String S3N="S3N";
	public static final String DECLAR_COMMUNE="DECLAR_COMMUNE";
	public static final String NOTIF_ECHEANCIER="NOTIF_ECHEANCIER";
	public static final String CONF_SOUSCRIP_VALIDE="CONF_SOUSCRIP_VALIDE";
	public static final String M4P="M4P";
	public static final String M3N="M3N";
	/**
	 * This label and CHG_PRELEV's label differ only by the accent in prélèvement, so the two
	 * entries are told apart by their codes rather than by their labels.
	 */
	public static final String CHG_PRELEV_2="CHG_PRELEV_2";
	public static final String S4N="S4N";
	public static final String S1N="S1N";
	public static final String SUIVI_CONSO_HEBDO="SUIVI_CONSO_HEBDO";
	public static final String CONF_SOUSCRIP_VALIDE_2="CONF_SOUSCRIP_VALIDE_2";
	public static final String CONF_SOUSCRIP_NON_VALIDE_2="CONF_SOUSCRIP_NON_VALIDE_2";
	public static final String MODIF_OFFRE="MODIF_OFFRE";
	public static final String RESILIATION="RESILIATION";
	/**
	 * Keyed by the code constants above; get returns null for any string that was never put, as
	 * HashMap does.
	 */
	public static final Map<String, String> messageMap = new HashMap<>();
	static {
		// Every put uses a distinct key, so no entry overwrites another and the map ends with 37
		// entries, one per constant.
		messageMap.put(M2P, "MAIL 2P");
		messageMap.put(BIENV, "Bienvenue");
		messageMap.put(M4N, "MAIL 4N");
		messageMap.put(CHQ_ENERGIE, "Envoie Email Intégration d'un chèque énergie");
		messageMap.put(NOTIF_FACT, "Notification de mise à disposition de la facture");
		messageMap.put(S2N, "SMS 2N");
		messageMap.put(CHG_MENS, "Envoi d'un email au client pour lui confirmer son changement de mensualité");
		messageMap.put(CHG_PRELEV, "Envoie email changement date de prélevement");
		messageMap.put(M1P, "MAIL 1P");
		messageMap.put(NOTIF_REJET, "Notification intégration rejet de prélèvement");
		messageMap.put(SUIVI_PARRAIN, "Envoie email SUIVI CREDIT PARRAIN");
		messageMap.put(M1N, "Mail  1N");
		messageMap.put(CONF_SOUSCRIP_NON_VALIDE, "Confirmation Prise En Compte Souscription Mail non Valide");
		messageMap.put(CONF_PARRAIN, "Envoi d'un email au client pour lui confirmer son parrainage");
		messageMap.put(SUIVI_FILLEUL, "Envoie email SUIVI CREDIT Filleul");
		messageMap.put(M2N, "Mail  2N");
		messageMap.put(SOUSCRIP_RETRACT, "Souscription Retracte");
		messageMap.put(S1P, "SMS 1P");
		messageMap.put(S2P_2, "SMS 2P");
		messageMap.put(CONF_FILLEUL, "Envoi d'un email au client pour lui confirmer la souscription de son filleul");
		messageMap.put(CHG_FACT, "Envoie email changement mode de facturation");
		messageMap.put(S4P, "SMS 4P");
		messageMap.put(CONF_RETRACT, "Confirmation de rétractation");
		messageMap.put(S3N, "SMS 3N");
		messageMap.put(DECLAR_COMMUNE, "Envoi Déclaration commune");
		messageMap.put(NOTIF_ECHEANCIER, "Notification du client de la mise à disposition d’un nouvel échéancier");
		messageMap.put(CONF_SOUSCRIP_VALIDE, "Confirmation Prise En Compte Souscription Mail Valide");
		messageMap.put(M4P, "MAIL 4P");
		messageMap.put(M3N, "Mail 3N");
		messageMap.put(CHG_PRELEV_2, "Envoie email changement date de prélèvement");
		messageMap.put(S4N, "SMS 4N");
		messageMap.put(S1N, "SMS 1N");
		messageMap.put(SUIVI_CONSO_HEBDO, "Envoie Email Suivi Conso hebdo");
		messageMap.put(CONF_SOUSCRIP_VALIDE_2, "Confirmation Prise En Compte Souscription Mail Validé");
		messageMap.put(CONF_SOUSCRIP_NON_VALIDE_2, "Confirmation Prise En Compte Souscription Mail non Validé");
		messageMap.put(MODIF_OFFRE, "Prise en compte de la modification d'offre");
		messageMap.put(RESILIATION, "Prise en compte de la résiliation");
	}
}
