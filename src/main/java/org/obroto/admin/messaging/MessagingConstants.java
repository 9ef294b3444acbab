package org.obroto.admin.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the message type codes used for customer notifications and a map from each code to its
 * human-readable label.
 */
public final class MessagingConstants {

	/**
	 * Private, unlike most codes here, yet still registered in the label map below.
	 */
	private static final String M3P = "M3P";

	/**
	 * Private like M3P but still given a label in the map.
	 */
	private static final String S3P = "S3P";

	/**
	 * Code whose label describes sending the invoice PDF by mail.
	 */
	public static final String INVARF = "INVARF";

	/**
	 * Mail counterpart of the SMS rejection notification SIRP.
	 */
	public static final String MIRP = "MIRP";

	// Notification SMS integration rejet de prelevement
	public static final String SIRP = "SIRP";

	// MAIL 2P
	public static final String M2P = "M2P";
	/**
	 * Label in the map is a welcome message.
	 */
	public static final String BIENV = "BIENV";

	/**
	 * Mail codes M1N to M4N parallel the SMS codes S1N to S4N.
	 */
	public static final String M4N = "M4N";

	// Email Integration d'un chèque énergie
	public static final String CHQ_ENERGIE = "CHQ_ENERGIE";

	// Notification de mise à disposition de la facture
	public static final String NOTIF_FACT = "NOTIF_FACT";

	/**
	 * SMS codes S1N to S4N parallel the mail codes M1N to M4N.
	 */
	public static final String S2N = "S2N";

	// Envoi d'un email au client pour lui confirmer son changement de
	// mensualité
	public static final String CHG_MENS = "CHG_MENS";

	// Envoie email changement date de prélèvement
	public static final String CHG_PRELEV = "CHG_PRELEV";

	// MAIL 1P
	public static final String M1P = "M1P";
	// Notification intégration rejet de prélèvement
	public static final String NOTIF_REJET = "NOTIF_REJET";

	// Envoie email SUIVI CREDIT PARRAIN
	public static final String SUIVI_PARRAIN = "SUIVI_PARRAIN";
	/**
	 * First of the M1N to M4N mail series.
	 */
	public static final String M1N = "M1N";

	// Confirmation Prise En Compte Souscription Mail non Valide
	public static final String CONF_SOUSCRIP_NON_VALIDE = "CONF_SOUSCRIP_NON_VALIDE";

	// Envoi d'un email au client pour lui confirmer son parrainage
	public static final String CONF_PARRAIN = "CONF_PARRAIN";

	// Envoie email SUIVI CREDIT Filleul
	public static final String SUIVI_FILLEUL = "SUIVI_FILLEUL";
	/**
	 * Second of the M1N to M4N mail series.
	 */
	public static final String M2N = "M2N";

	/**
	 * Label in the map reads as a retracted subscription.
	 */
	public static final String SOUSCRIP_RETRACT = "SOUSCRIP_RETRACT";

	/**
	 * SMS codes S1P to S4P parallel the mail codes M1P to M4P.
	 */
	public static final String S1P = "S1P";

	/**
	 * Second of the S1P to S4P SMS series.
	 */
	public static final String S2P = "S2P";

	// Envoi d'un email au client pour lui confirmer la souscription de
	// son
	// filleul
	public static final String CONF_FILLEUL = "CONF_FILLEUL";

	// Envoie email changement mode de facturation
	public static final String CHG_FACT = "CHG_FACT";

	/**
	 * Last of the S1P to S4P SMS series.
	 */
	public static final String S4P = "S4P";
	/**
	 * Label in the map is a retraction confirmation.
	 */
	public static final String CONF_RETRACT = "CONF_RETRACT";
	/**
	 * Third of the S1N to S4N SMS series.
	 */
	public static final String S3N = "S3N";

	// Envoi Déclaration commune
	public static final String DECLAR_COMMUNE = "DECLAR_COMMUNE";

	// Notification du client de la mise à disposition d’un nouvel
	// échéancier
	public static final String NOTIF_ECHEANCIER = "NOTIF_ECHEANCIER";
	/**
	 * Superseded in label form by CONF_SOUSCRIP_VALIDE_2; both keys stay registered in the map.
	 */
	public static final String CONF_SOUSCRIP_VALIDE = "CONF_SOUSCRIP_VALIDE";
	/**
	 * Last of the M1P to M4P mail series.
	 */
	public static final String M4P = "M4P";

	/**
	 * Third of the M1N to M4N mail series.
	 */
	public static final String M3N = "M3N";

	// Envoie email changement date de prélèvement v2
	public static final String CHG_PRELEV_2 = "CHG_PRELEV_2";
	/**
	 * Last of the S1N to S4N SMS series.
	 */
	public static final String S4N = "S4N";
	/**
	 * First of the S1N to S4N SMS series.
	 */
	public static final String S1N = "S1N";

	// Envoie Email Suivi Conso hebdo
	public static final String SUIVI_CONSO_HEBDO = "SUIVI_CONSO_HEBDO";

	/**
	 * Second variant of CONF_SOUSCRIP_VALIDE with its own key and label.
	 */
	public static final String CONF_SOUSCRIP_VALIDE_2 = "CONF_SOUSCRIP_VALIDE_2";

	// Confirmation Prise En Compte Souscription Mail non Validé
	public static final String CONF_SOUSCRIP_NON_VALIDE_2 = "CONF_SOUSCRIP_NON_VALIDE_2";

	// Prise en compte de la modification d’offre
	public static final String MODIF_OFFRE = "MODIF_OFFRE";

	// Prise en compte de la résiliation
	public static final String RESILIATION = "RESILIATION";

	/**
	 * SMS codes S1R to S4R are labelled as levels R1 to R4.
	 */
	public static final String S1R = "S1R";

	/**
	 * Level R2 in the S1R to S4R SMS series.
	 */
	public static final String S2R = "S2R";

	/**
	 * Level R3 in the S1R to S4R SMS series.
	 */
	public static final String S3R = "S3R";

	// R1 PL, R2 PL et R3 PL
	public static final String MR1PL = "MR1PL";
	/**
	 * Second of the PL mail series.
	 */
	public static final String MR2PL = "MR2PL";
	/**
	 * Third of the PL mail series.
	 */
	public static final String MR3PL = "MR3PL";

	// R1 NPL, R2 NPL et R3 NPL
	public static final String MR1NPL = "MR1NPL";
	/**
	 * Second of the NPL mail series.
	 */
	public static final String MR2NPL = "MR2NPL";
	/**
	 * Third of the NPL mail series.
	 */
	public static final String MR3NPL = "MR3NPL";

	// R1 PNL, R2 PNL R3 PNL et R4 PNL
	public static final String MR1PNL = "MR1PNL";
	/**
	 * Second of the PNL mail series.
	 */
	public static final String MR2PNL = "MR2PNL";
	/**
	 * Third of the PNL mail series.
	 */
	public static final String MR3PNL = "MR3PNL";
	/**
	 * Fourth of the PNL mail series.
	 */
	public static final String MR4PNL = "MR4PNL";

	// R1 NPNL, R2 NPNL R3 NPNL et R4 NPNL
	public static final String MR1NPNL = "MR1NPNL";
	/**
	 * Second of the NPNL mail series.
	 */
	public static final String MR2NPNL = "MR2NPNL";
	/**
	 * Third of the NPNL mail series.
	 */
	public static final String MR3NPNL = "MR3NPNL";
	/**
	 * Fourth of the NPNL mail series.
	 */
	public static final String MR4NPNL = "MR4NPNL";

	/**
	 * Level R4 in the S1R to S4R SMS series.
	 */
	public static final String S4R = "S4R";

	/**
	 * Label in the map concerns a change of monthly amount between two schedules.
	 */
	public static final String MME = "MME";

	/**
	 * A public, mutable HashMap filled once in the static block; any code missing from it yields
	 * null on lookup.
	 */
	public static final Map<String, String> messageMap = new HashMap<String, String>();

	static {
		// Some labels contain double spaces, for example "SMS  1N"; they are kept exactly as
		// written.
		messageMap.put(MessagingConstants.S1N, "SMS  1N");
		messageMap.put(MessagingConstants.S2N, "SMS  2N");
		messageMap.put(MessagingConstants.S3N, "SMS  3N");
		messageMap.put(MessagingConstants.S4N, "SMS 4N");

		messageMap.put(MessagingConstants.S1P, "SMS 1P");
		messageMap.put(MessagingConstants.S2P, "SMS 2P");
		messageMap.put(MessagingConstants.S3P, "SMS 3P");
		messageMap.put(MessagingConstants.S4P, "SMS 4P");

		// The R levels use a different label style from the N and P series.
		messageMap.put(MessagingConstants.S1R, "SMS - Niveau R1");
		messageMap.put(MessagingConstants.S2R, "SMS - Niveau R2");
		messageMap.put(MessagingConstants.S3R, "SMS - Niveau R3");
		messageMap.put(MessagingConstants.S4R, "SMS - Niveau R4");

		// The SMS rejection label shares its wording with NOTIF_REJET apart from the word SMS.
		messageMap.put(MessagingConstants.SIRP,
				"Notification SMS intégration rejet de prélèvement");

		// The M1N to M3N labels use "Mail" while M4N uses "MAIL".
		messageMap.put(MessagingConstants.M1N, "Mail  1N");
		messageMap.put(MessagingConstants.M2N, "Mail  2N");
		messageMap.put(MessagingConstants.M3N, "Mail  3N");
		messageMap.put(MessagingConstants.M4N, "MAIL 4N");

		messageMap.put(MessagingConstants.M1P, "MAIL 1P");
		messageMap.put(MessagingConstants.M2P, "MAIL 2P");
		messageMap.put(MessagingConstants.M3P, "MAIL 3P");
		messageMap.put(MessagingConstants.M4P, "MAIL 4P");

		// Every R level mail code declared above is registered here.
		messageMap.put(MessagingConstants.MR1PL, "Mail R1 PL");
		messageMap.put(MessagingConstants.MR2PL, "Mail R2 PL");
		messageMap.put(MessagingConstants.MR3PL, "Mail R3 PL");
		messageMap.put(MessagingConstants.MR1NPL, "Mail R1 NPL");
		messageMap.put(MessagingConstants.MR2NPL, "Mail R2 NPL");
		messageMap.put(MessagingConstants.MR3NPL, "Mail R3 NPL");
		messageMap.put(MessagingConstants.MR1PNL, "Mail R1 PNL");
		messageMap.put(MessagingConstants.MR2PNL, "Mail R2 PNL");
		messageMap.put(MessagingConstants.MR3PNL, "Mail R3 PNL");
		messageMap.put(MessagingConstants.MR4PNL, "Mail R4 PNL");
		messageMap.put(MessagingConstants.MR1NPNL, "Mail R1 NPNL");
		messageMap.put(MessagingConstants.MR2NPNL, "Mail R2 NPNL");
		messageMap.put(MessagingConstants.MR3NPNL, "Mail R3 NPNL");
		messageMap.put(MessagingConstants.MR4NPNL, "Mail R4 NPNL");
		// Each single-purpose code below has a label matching, or close to, its declaration
		// comment.
		messageMap.put(MessagingConstants.BIENV, "Bienvenue");
		messageMap.put(MessagingConstants.NOTIF_FACT,
				"Notification de mise à disposition de la facture");
		messageMap.put(MessagingConstants.CHQ_ENERGIE,
				"Envoie Email Intégration d'un chèque énergie");
		messageMap.put(
				MessagingConstants.CHG_MENS,
				"Envoi d'un email au client pour lui confirmer son changement de mensualité");
		messageMap.put(MessagingConstants.CHG_PRELEV,
				"Envoie email changement date de prélevement");
		messageMap.put(MessagingConstants.NOTIF_REJET,
				"Notification intégration rejet de prélèvement");
		messageMap.put(MessagingConstants.SUIVI_PARRAIN,
				"Envoie email SUIVI CREDIT PARRAIN");
		messageMap.put(MessagingConstants.CONF_SOUSCRIP_NON_VALIDE,
				"Confirmation Prise En Compte Souscription Mail non Valide");
		messageMap
				.put(MessagingConstants.CONF_PARRAIN,
						"Envoi d'un email au client pour lui confirmer son parrainage");
		messageMap.put(MessagingConstants.SUIVI_FILLEUL,
				"Envoie email SUIVI CREDIT Filleul");
		messageMap.put(MessagingConstants.SOUSCRIP_RETRACT,
				"Souscription Retracte");
		messageMap
				.put(MessagingConstants.CONF_FILLEUL,
						"Envoi d'un email au client pour lui confirmer la souscription de son filleul");
		messageMap.put(MessagingConstants.CHG_FACT,
				"Envoie email changement mode de facturation");
		messageMap.put(MessagingConstants.CONF_RETRACT,
				"Confirmation de rétractation");
		messageMap.put(MessagingConstants.DECLAR_COMMUNE,
				"Envoi Déclaration commune");
		messageMap
				.put(MessagingConstants.NOTIF_ECHEANCIER,
						"Notification du client de la mise à disposition d’un nouvel échéancier");
		messageMap.put(MessagingConstants.CONF_SOUSCRIP_VALIDE,
				"Confirmation Prise En Compte Souscription Mail Valide");

		// CHG_PRELEV_2 has the same wording as CHG_PRELEV apart from the accent, so the two labels
		// cannot be told apart by text alone.
		messageMap.put(MessagingConstants.CHG_PRELEV_2,
				"Envoie email changement date de prélèvement");

		// Envoie Email Suivi Conso hebdo

		messageMap.put(MessagingConstants.SUIVI_CONSO_HEBDO,
				"Envoie Email Suivi Conso hebdo");

		// Differs from the CONF_SOUSCRIP_VALIDE label only by the accent on "Validé".
		messageMap.put(MessagingConstants.CONF_SOUSCRIP_VALIDE_2,
				"Confirmation Prise En Compte Souscription Mail Validé");

		// Differs from the CONF_SOUSCRIP_NON_VALIDE label only by the accent on "Validé".
		messageMap.put(MessagingConstants.CONF_SOUSCRIP_NON_VALIDE_2,
				"Confirmation Prise En Compte Souscription Mail non Validé");
		messageMap.put(MessagingConstants.MODIF_OFFRE,
				"Prise en compte de la modification d'offre");

		messageMap.put(MessagingConstants.RESILIATION,
				"Prise en compte de la résiliation");

		// MME is registered although it has no declaration comment.
		messageMap.put(MessagingConstants.MME,
				"Notification de modification de mens entre 2 échéanciers");

		// Mail counterpart of the SIRP label.
		messageMap
				.put(MessagingConstants.MIRP, "Notification MAIL intégration rejet de prélèvement");
		// Last registration; codes declared without a put call here have no label.
		messageMap.put(MessagingConstants.INVARF, "Envoi du PDF de facture par mail - ARF");
	}

}
