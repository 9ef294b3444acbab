/*
 * Message states; addMessage stores every new message as A_ENVOYER, by name.
 */
package com.oc.message;

public enum StatusMessageEnum {
	A_ENVOYER, ECHEC, ENVOI, A_RENVOYER, ENVOYE, ABANDONNE;
}
