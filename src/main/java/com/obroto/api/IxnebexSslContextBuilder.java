/*
 * Builds a TLS SSLContext that presents a client certificate held in a PKCS12 keystore file. The
 * keystore path comes from an environment variable chosen either by login or by seller code. One
 * password, read from P12_PASS, opens every keystore and its keys. Both public methods then run
 * the same sequence: load the keystore, init a key manager with it, take the trust managers of the
 * JVM default trust store, and init a new context. Nothing is cached, so each call reads the file
 * again.
 */
package com.obroto.api;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.admin.Seller;

public abstract class IxnebexSslContextBuilder {

	/*
	 *  Logins using the AEF keystore
	 */
	private static final String HOMOLOGATION_OBROTO_COM = "homologation@energy-b.example";
	private static final String DATA_MANAGEMENT_AEF_ALPIQRETAILFRANCE_ONMICROSOFT_COM = "data.management.b@retail-tenant.example";
	
	
	
	/*
	 *  Logins using the ARF keystore
	 */
	private static final String HOMOLOGATION_ALPIQRF_FR = "homologation@energy-a.example";
	private static final String DATA_MANAGEMENT_ALPIQRETAILFRANCE_ONMICROSOFT_COM = "data.management@retail-tenant.example";
	


	/**
	 * P12_PASS holds the name of an environment variable, not a password; the password is read
	 * from that variable at run time.
	 */
	private static final String P12_PASS = "P12_PASS";
	private static final String TLS = "TLS";
	private static final String PKCS12 = "PKCS12";
	private static final String OBROTO_P12_PATH = "OBROTO_P12_PATH";
		
	
	
	
	/*
	 *  Seller code markers and their keystore environment variables
	 */
	private static final String OBROTO = "OBROTO";
	private static final String ARF_P12_PATH = "ARF_P12_PATH";
	private static final String AEF = "AEF";
	private static final String AEF_P12_PATH = "AEF_P12_PATH";

	
	/**
	 * The AEF check runs first, so a code that contains both "AEF" and "OBROTO" uses the AEF
	 * keystore.
	 */
	private static String getKeyStorePathForSeller(Seller seller) throws BusinessException {
		// A null code is rejected here as well, because isBlank treats null as blank.
		String sellerCode = seller.getCode();
		if(StringUtils.isBlank(sellerCode)) {
			throw new BusinessException("Error loading KeyStore: Seller code cannot be empty.");
		}
		
		// The match is a substring test on the upper-cased code, so "sud-aef-1" becomes
		// "SUD-AEF-1" and picks AEF_P12_PATH. A code holding OBROTO maps to ARF_P12_PATH, not to
		// OBROTO_P12_PATH; only the null-seller branch uses OBROTO_P12_PATH.
		if(sellerCode.toUpperCase().contains(AEF)) {
			return getEnvOrThrow(AEF_P12_PATH);
		} else if(sellerCode.toUpperCase().contains(OBROTO)) {
			return getEnvOrThrow(ARF_P12_PATH);
		} else {
			throw new BusinessException("No KeyStore Defined for the Seller : "+sellerCode);
		}
	}
	
	private static String getKeyStorePassword() throws BusinessException {
		String keyStorePassword = System.getenv(P12_PASS);
		if (StringUtils.isBlank(keyStorePassword)) {
			throw new BusinessException("System Property '" + P12_PASS + "' is missing");
		}
		return keyStorePassword;
	}
	
	private static String getKeyStoreType() {
		return PKCS12;
	}

	
	
	public static SSLContext getSslContextByLogin(String login) throws BusinessException {
		// This check also keeps null out of the switch below, where switching on a null String
		// would throw NullPointerException.
		if(StringUtils.isBlank(login)) {
			throw new BusinessException("Param login cannot be empty");
		}

		String keyStorePath = null;
		// Cases compare with String.equals, so a login must match one of the four constants
		// exactly, case included; anything else reaches the default branch.
		switch (login) {
		
			case DATA_MANAGEMENT_ALPIQRETAILFRANCE_ONMICROSOFT_COM :
			case HOMOLOGATION_ALPIQRF_FR :
				keyStorePath = getEnvOrThrow(ARF_P12_PATH);
				break;
				
			case DATA_MANAGEMENT_AEF_ALPIQRETAILFRANCE_ONMICROSOFT_COM :
			case HOMOLOGATION_OBROTO_COM :
				keyStorePath = getEnvOrThrow(AEF_P12_PATH);
				break;
			
			default : 
				throw new BusinessException("Invalid login param");
		}
		
		SSLContext sslContext = null;
		
		// The path is resolved before the password, so a missing path variable is reported first
		// even when P12_PASS is also unset.
		String keyStorePassword = getKeyStorePassword();
		String keyStoreType = getKeyStoreType();
		
		try {

			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			try (InputStream is = new FileInputStream(keyStorePath)) {
				// With a password, load reads the entries and checks the file's integrity. A
				// missing file or a wrong password fails here and is wrapped below.
				keyStore.load(is, keyStorePassword.toCharArray());
			}

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The store password also unlocks the private keys, so every key entry must use that
			// same password or init fails.
			kmf.init(keyStore, keyStorePassword.toCharArray());

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing null makes the factory use the JVM default trust store. The server
			// certificate is therefore checked against the default CAs, not against the loaded
			// keystore.
			tmf.init((KeyStore) null);
			
			sslContext = SSLContext.getInstance(TLS);
			
			// A null third argument makes the context use the default SecureRandom.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return sslContext;
			
		} catch (Exception e) {
			// Every exception from the block, checked or not, becomes a BusinessException that
			// keeps the cause; this includes FileNotFoundException.
			throw new BusinessException("Error loading KeyStore: "+e.getLocalizedMessage(), e);
		}
	}
	
	
	/**
	 * Builds a client-certificate TLS context. With no seller the OBROTO_P12_PATH keystore is used;
	 * otherwise the seller code selects it.
	 */
	public static SSLContext getSslContext(Seller seller) throws BusinessException {
		
		SSLContext sslContext = null;
		
		String keyStorePath = null;
		if(seller == null) {
			
			keyStorePath = getEnvOrThrow(OBROTO_P12_PATH);
		}
		else {
			
			// Errors about the seller code or a missing path variable are thrown here, before the
			// password is read or any file is opened.
			keyStorePath = getKeyStorePathForSeller(seller);
		}
		
		String keyStorePassword = getKeyStorePassword();
		String keyStoreType = getKeyStoreType();
		
		try {

			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			try (InputStream is = new FileInputStream(keyStorePath)) {
				keyStore.load(is, keyStorePassword.toCharArray());
			}

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyStorePassword.toCharArray());

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			
			sslContext = SSLContext.getInstance(TLS);
			
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return sslContext;
			
		} catch (Exception e) {
			throw new BusinessException("Error loading KeyStore: "+e.getLocalizedMessage(), e);
		}
	}

	
	
	/**
	 * Reads the process environment through System.getenv. A value of only whitespace counts as
	 * missing. Other values are returned untrimmed, so leading or trailing spaces stay in the
	 * path.
	 */
	private static String getEnvOrThrow(String propertyName) throws BusinessException {
		
		String value = System.getenv(propertyName);
		
		if(StringUtils.isBlank(value)) {
			throw new BusinessException("System Property '" + propertyName + "' is missing");
		}
		
		return value;
	}
}
