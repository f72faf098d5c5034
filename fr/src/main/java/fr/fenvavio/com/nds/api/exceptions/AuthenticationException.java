package fr.fenvavio.com.nds.api.exceptions;

/**
 * Refus d'authentification par le serveur NDS.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;
}
