/*
 * Decrypts one file per call. It opens the input through PGPUtil's decoder so armoured and binary
 * files both work, and picks the first public-key packet whose key findPrivateKey can unlock. The
 * literal data is then streamed into the output file and the integrity check runs afterwards.
 * findPrivateKey prefers the key handed in the context and falls back to the configured key ring.
 * Nothing is thrown to the caller: every failure ends up in the context, so callers must inspect
 * it after the call instead of catching.
 */
package com.obroto.axepta.pgp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.util.io.Streams;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.service.script.Script;

import com.obroto.axepta.exception.AxeptaException;

/**
 * Déchiffre un fichier PGP Axepta.
 * Contexte en entrée : "encryptedFile" (chemin du fichier chiffré), "decryptedFile" (chemin du fichier déchiffré à
 * écrire), "passphrase", "pgpSecretKey" (clé secrète lue par le job). Quand le fichier est chiffré pour une autre clé
 * (sous-clé de chiffrement), la clé est cherchée dans le trousseau du paramètre axepta.pgp.private.key.location.
 * En sortie : "exception" (AxeptaException) quand le déchiffrement échoue, absent sinon.
 */
public class PgpDecryptionScript extends Script {

	private static final long serialVersionUID = 1L;

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		String encryptedFile = (String) methodContext.get("encryptedFile");
		String decryptedFile = (String) methodContext.get("decryptedFile");
		String passphrase = (String) methodContext.get("passphrase");
		PGPSecretKey pgpSecretKey = (PGPSecretKey) methodContext.get("pgpSecretKey");
		try {
			// Registers Bouncy Castle under the name "BC" used by the decryptor builders below; a
			// repeated registration returns -1 and changes nothing.
			Security.addProvider(new BouncyCastleProvider());
			// Both streams are closed by try-with-resources even when an AxeptaException leaves
			// the block.
			try (InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(encryptedFile)));
					OutputStream out = new FileOutputStream(decryptedFile)) {
				JcaPGPObjectFactory pgpFactory = new JcaPGPObjectFactory(in);
				Object object = pgpFactory.nextObject();
				// le premier objet peut être un marqueur PGP
				PGPEncryptedDataList encryptedDataList = object instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) object
						: (PGPEncryptedDataList) pgpFactory.nextObject();
				PGPPublicKeyEncryptedData encryptedData = null;
				PGPPrivateKey privateKey = null;
				Iterator<?> it = encryptedDataList.getEncryptedDataObjects();
				// Stops at the first packet whose key is found; packets of other kinds are
				// skipped. encryptedData holds the last packet examined, which is the matching one
				// whenever privateKey is set.
				while (privateKey == null && it.hasNext()) {
					Object data = it.next();
					if (data instanceof PGPPublicKeyEncryptedData) {
						encryptedData = (PGPPublicKeyEncryptedData) data;
						privateKey = findPrivateKey(pgpSecretKey, encryptedData.getKeyID(), passphrase);
					}
				}
				// Neither the context key nor the key ring holds a key for any recipient packet of
				// the file.
				if (privateKey == null) {
					throw new AxeptaException("Clé privée introuvable pour le fichier " + encryptedFile);
				}
				// The private key recovers the session key; the returned stream yields the
				// decrypted inner packets.
				InputStream clear = encryptedData.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey));
				Object message = new JcaPGPObjectFactory(clear).nextObject();
				// Compressed content is unwrapped one level, and a one-pass signature list in
				// front of the literal data is stepped over so the next object can be the literal
				// data.
				if (message instanceof PGPCompressedData) {
					JcaPGPObjectFactory compressedFactory = new JcaPGPObjectFactory(((PGPCompressedData) message).getDataStream());
					message = compressedFactory.nextObject();
					if (message instanceof PGPOnePassSignatureList) {
						message = compressedFactory.nextObject();
					}
				}
				// Uncompressed literal data arrives here directly; any other packet type is
				// rejected.
				if (!(message instanceof PGPLiteralData)) {
					throw new AxeptaException("Le fichier " + encryptedFile + " ne contient pas de données en clair");
				}
				Streams.pipeAll(((PGPLiteralData) message).getInputStream(), out);
				// verify() needs the data stream read to its end, so the check can only follow the
				// copy; when it fails the written output file stays on disk and only the context
				// reports the failure.
				if (encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
					throw new AxeptaException("Contrôle d'intégrité en échec pour le fichier " + encryptedFile);
				}
			}
			log.info("axepta fichier déchiffré : {}", decryptedFile);
		} catch (AxeptaException e) {
			log.error(e.getMessage(), e);
			methodContext.put("exception", e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			methodContext.put("exception", new AxeptaException("Echec du déchiffrement de " + encryptedFile + " : " + e.getMessage(), e));
		}
	}

	// la clé du contexte si elle porte l'identifiant attendu, sinon celle du trousseau configuré
	private PGPPrivateKey findPrivateKey(PGPSecretKey contextKey, long keyId, String passphrase) throws Exception {
		// The context key is used only when its key id equals the packet's; otherwise, including
		// when it is null, the key ring file is read again on every call.
		PGPSecretKey secretKey = contextKey != null && contextKey.getKeyID() == keyId ? contextKey : null;
		if (secretKey == null) {
			ParamBean paramBean = ParamBean.getInstance();
			// The key ring path is the chroot directory followed by the configured location, or by
			// the default location when the parameter is unset.
			String keyLocation = paramBean.getChrootDir() + paramBean.getProperty("axepta.pgp.private.key.location", "/imports/payment/keys/axeptaPrivateKey.asc");
			try (InputStream keyIn = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(keyLocation)))) {
				// getSecretKey returns null when the ring has no key with this id, so the caller's
				// loop moves on to the next packet.
				secretKey = new PGPSecretKeyRingCollection(keyIn, new JcaKeyFingerprintCalculator()).getSecretKey(keyId);
			}
		}
		if (secretKey == null) {
			return null;
		}
		try {
			// A wrong passphrase raises PGPException, which becomes an AxeptaException naming the
			// key id in hex and ends the whole search instead of trying the next packet.
			return secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(passphrase.toCharArray()));
		} catch (PGPException e) {
			throw new AxeptaException("Phrase secrète invalide pour la clé " + Long.toHexString(keyId), e);
		}
	}
}
