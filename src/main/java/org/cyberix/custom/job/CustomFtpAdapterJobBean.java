/*
 * Imports PGP-encrypted files from a remote directory. It connects with FTPClient, downloads each
 * listed file to a local folder and keeps a copy in a year/month archive folder. A named script
 * decrypts the file into an inbound folder. The encrypted copy is then filed under a success or
 * error folder, and the remote file is moved to an archive subfolder on the server or deleted.
 * Every outcome is written as a row of a custom log table through log(), which looks the code up
 * in an error-code table. The job result receives a truncated report and counts of total, failed,
 * warned and successful items.
 */
package org.cyberix.custom.job;

import com.obroto.axepta.exception.AxeptaException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.script.ScriptInstanceService;
import org.slf4j.Logger;

@Stateless
public class CustomFtpAdapterJobBean {
	
	/**
	 * Report text used when the remote listing returns nothing.
	 */
	private final static String LE_DOSSIER_FTP_DISTANT_EST_VIDE = "Le dossier ftp distant est vide.";
	/**
	 * Name of the remote subfolder that holds archived files; a listed directory with this name is
	 * skipped without a warning.
	 */
	private final static String ARCHIVE = "archive";
	/**
	 * Codes matched against the code column of the error-code table: 001 for connection or key
	 * failures, 002 for a failed file, 900 to log a successful decryption.
	 */
	private final static String ERR_IMP_001 = "ERR_IMP_001";
	private final static String ERR_IMP_900 = "ERR_IMP_900";
	private final static String ERR_IMP_002 = "ERR_IMP_002";
	private final static String FILE = "file://";
	/**
	 * Maximum report length passed to StringUtils.truncate for every report set here.
	 */
	private final static int REPORT_MSG_LENGTH = 200;
	/**
	 * Produces two path segments, a four-digit year folder and a two-digit month folder, so
	 * archives nest by year then month.
	 */
	private final static SimpleDateFormat SDF_YYYY_MM = new SimpleDateFormat("yyyy/MM");

    @Inject
    private Logger log;

    @Inject
    private ParamBeanFactory paramBeanFactory;
    @Inject
    private JobExecutionService jobExecutionService;
    @Inject
    private CustomTableService customTableService;
    @Inject
    private ScriptInstanceService scriptInstanceService;

    /**
     * Stays null until the first file is downloaded, then is set from VFS.getManager() before each
     * file is processed.
     */
    private FileSystemManager fsManager = null;

    /**
     * Runs outside any container transaction, so a long transfer is not held inside one.
     */
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance, String localDirectory, String remoteServer, int remotePort,
                        boolean moveOriginalFile, String remoteDirectory, String extention, String ftpUsername, String ftpPassword, String ftpProtocol) {

    	// The finally block copies these counters into the result: cpAll is the listing size, cpKo
    	// failed files, cpWarn an empty listing or unexpected subfolders, cpOk decrypted files.
    	int cpOk = 0;
    	int cpKo = 0;
    	int cpAll = 0;
    	int cpWarn = 0;
    	// liste des codes erreur du módule "card payment"
    	List<Map<String, Object>> errorCodes = customTableService.list("ct_card_payment_error_code");
    	// Created before the try so the finally block can log out and disconnect whatever happens
    	// inside it.
    	FTPClient ftpClient = new FTPClient();

    	try {
    		
    		ParamBean paramBean = paramBeanFactory.getInstance();
    		
    		String rootDir = paramBeanFactory.getChrootDir();
    		log.info("axepta rootDir : {}", rootDir);
    		
    		// localDir must not contain ".." for security reasons
    		localDirectory = rootDir + localDirectory.replace("..", "");
    		log.info("axepta localDirectory : {}", localDirectory);

    		// At this point the path is the chroot root plus the configured folder with every ".."
    		// removed, so "/in/../x" becomes "/in//x"; it is created with its parents if absent.
    		if (Files.notExists(Path.of(localDirectory))) {
    			new File(localDirectory).mkdirs();
    		}

    		// répertoire d'archivage des fichiers téléchargés
    		String archiveDir = createDirIfNotExists(paramBean, "axepta.archive.dir", "/imports/payment/card/archive");
    		log.info("axepta archiveDir : {}", archiveDir);
    		// répertoire de récéption des fichiers déchiffrés
    		String inDir = createDirIfNotExists(paramBean, "axepta.in.dir", "/imports/payment/card/in");
    		log.info("axepta inDir : {}", inDir);
    		// répertoire d'archivage des fichiers dont le déchiffrement a réussi
    		String pgpSuccesDir = createDirIfNotExists(paramBean, "axepta.decipher.succes.dir", "/imports/payment/card/decipher_succes");
    		log.info("axepta pgpSuccesDir : {}", pgpSuccesDir);
    		// répertoire d'archivage des fichiers dont le déchiffrement a échoué
    		String pgpErrorDir = createDirIfNotExists(paramBean, "axepta.decipher.error.dir", "/imports/payment/card/decipher_error");
    		log.info("axepta pgpErrorDir : {}", pgpErrorDir);

    		// se connecte au ftp distant
    		boolean connected = connectToFtp(result, remoteServer, remotePort, remoteDirectory,
    				ftpUsername, ftpPassword, ftpProtocol, errorCodes, ftpClient);

    		// When the connection fails only the report is set, and every counter stays at zero.
    		if (!connected) {
    			// probleme de connection au ftp distant
    			String errLibelle = log(null, errorCodes, ERR_IMP_001);
    			String errLog = ERR_IMP_001 + " : " + errLibelle;
    			result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    		} else {

    			// The listing includes subdirectories, and cpAll counts them as items too.
    			FTPFile[] files = ftpClient.listFiles(remoteDirectory);
    			
    			// Both a null and a zero-length listing count as empty and add one warning.
    			if (ArrayUtils.isEmpty(files)) {
    				// dossier ftp distant vide
    				cpWarn++;
    				String errLog = LE_DOSSIER_FTP_DISTANT_EST_VIDE;
    				result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    			} else {
    				cpAll = files.length;

    				// chemin d'acces au fichier contenant la clé privée axepta
    				String pgpPrivatekeyPath = rootDir + paramBean.getProperty("axepta.pgp.private.key.location", "/imports/payment/keys/axeptaPrivateKey.asc");
    				// The key file path is resolved under the chroot root like the working
    				// folders.
    				log.info("axepta pgpPrivatekeyPath : {}", pgpPrivatekeyPath);

    				// passphrase pour déchiffrer le contenu
    				String passphrase = paramBean.getProperty("axepta.pgp.passphrase", "password");
    				// Only a mask is logged, never the passphrase.
    				log.info("axepta passphrase : {}", "****");
    				// lecture de la clé privée
    				try (InputStream privateKeyInput = new BufferedInputStream(new FileInputStream(pgpPrivatekeyPath))){
    					// The key is read once and reused for every file; if it can't be read, the
    					// catch at the end of this block reports ERR_IMP_001 and no file is
    					// touched.
    					PGPSecretKey pgpSecretKey = readSecretKey(privateKeyInput, passphrase);
    					log.info("axepta pgpSecretKey : {}", pgpSecretKey);

    					for (FTPFile file : files) {

    						String remoteFile = null;
    						try {

    							// Checked before each file; once the job no longer runs on this
    							// node the loop stops, leaving the remaining files on the server.
    							if (jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {

    								remoteFile = file.getName();

    								// file abstract name (without path); used to resolve local or archive file names
    								String relativePath = File.separatorChar + remoteFile;

    								// Any other subdirectory adds a warning and overwrites the
    								// report, and nothing is downloaded.
    								if (file.isDirectory()) {
    									if (!ARCHIVE.equals(remoteFile)) {
    										// TODO : ce cas de test est un peu agressif : il faudrait un peu plus de souplesse
    										cpWarn++;
    										String errLog = remoteFile + " est un dossier";
    										result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    									}
    								} else {

    									String localFile = localDirectory + relativePath;

    									File downloadFile = new File(localFile);
    									// Opening the stream creates or overwrites the local file
    									// with the same name.
    									try (FileOutputStream outputStream = new FileOutputStream(downloadFile)){

    										// récupère le fichier distant dans le répertoire local
    										boolean isDownloaded = ftpClient.retrieveFile(remoteFile, outputStream);
    										if (isDownloaded) {


    											try {
    												fsManager = VFS.getManager();
    											} catch (FileSystemException ex1) {
    												throw new RuntimeException("failed to get fsManager from VFS", ex1);
    											}

    											FileObject localFileObject = fsManager.resolveFile(FILE + Paths.get(localFile).toAbsolutePath().toString());

    											// archivage local du fichier distant
    											String cuurentArchiveDir = FILE + Paths.get(archiveDir).toAbsolutePath().toString() + File.separator + SDF_YYYY_MM.format(new Date());
    											log.info("axepta cuurentArchiveDir : {}", cuurentArchiveDir);
    											if (Files.notExists(Path.of(cuurentArchiveDir.substring(FILE.length())))) {
    												new File(cuurentArchiveDir.substring(FILE.length())).mkdirs();
    											}

    											String localArchiveFileAP = cuurentArchiveDir + relativePath;
    											log.info("axepta localArchiveFileAP : {}", localArchiveFileAP);
    											FileObject toArchiveFileObject = fsManager.resolveFile(localArchiveFileAP);
    											// Copies the downloaded encrypted file into the
    											// dated archive folder before decryption is tried.
    											toArchiveFileObject.copyFrom(localFileObject, new AllFileSelector());
    											log.info("axepta toArchiveFileObject : {}", toArchiveFileObject);

    											// fichier déchiffré dans le répertoire de réception
    											// TODO :
    											// même nom de fichier que remoteFile ? vu comme ca
    											// ou changer le nom du fichier déchiffré vu que n'a plus l'extention .pgp ?
    											String decryptedFile = inDir;
    											// Recreates the inbound folder in case it was
    											// removed after startup.
    											if (Files.notExists(Path.of(decryptedFile))) {
    												new File(decryptedFile).mkdirs();
    											}

    											decryptedFile = decryptedFile + relativePath;
    											// TODO :
    											// remplacement simpliste de l'extent pgp : à améliorer
    											decryptedFile = decryptedFile.replaceAll(".pgp", "");
    											// Every ".pgp" match is removed from the path, so
    											// "pay.csv.pgp" becomes "pay.csv".
    											File decryptedFileFile = new File(decryptedFile);
    											// Creates the empty target file that the decryption
    											// script writes into.
    											decryptedFileFile.createNewFile();

    											// These four keys are what the decryption script
    											// reads.
    											Map<String, Object> context = new HashMap<>();
    											context.put("pgpSecretKey", pgpSecretKey);
    											context.put("encryptedFile", localFile);
    											context.put("decryptedFile", decryptedFile);
    											context.put("passphrase", passphrase);
    											// déchiffrement du fichier téléchargé
    											context = scriptInstanceService.execute("com.obroto.axepta.pgp.PgpDecryptionScript", context);
    											// The script reports a failure by storing the
    											// exception under the "exception" key; no entry
    											// means the decryption succeeded.
    											AxeptaException ae = (AxeptaException) context.getOrDefault("exception", null);
    											boolean success = (ae == null);
    											if (success) {    // succes déchiffrement du pgp
    												// Logs the success row with code 900; its label is
    												// not used.
    												log(remoteFile, errorCodes, ERR_IMP_900);
    												String successFile = FILE + Paths.get(pgpSuccesDir + File.separator + SDF_YYYY_MM.format(new Date())).toAbsolutePath().toString() + relativePath;
    												FileObject successFileObject = fsManager.resolveFile(successFile);
    												successFileObject.copyFrom(localFileObject, new AllFileSelector());
    												cpOk++;
    											} else { // echec de déchiffrement du pgp

    												// Failed files go to the error folder under the same
    												// year/month layout.
    												String failedFile = FILE + Paths.get(pgpErrorDir + File.separator + SDF_YYYY_MM.format(new Date())).toAbsolutePath().toString() + relativePath;
    												FileObject failedFileObject = fsManager.resolveFile(failedFile);
    												failedFileObject.copyFrom(localFileObject, new AllFileSelector());

    												// efface le fichier déchiffré; le fichier chiffré est déjà archivé
    												// dans le dossier d'erreur
    												decryptedFileFile.delete();

    												// A failed decryption counts as an error and
    												// replaces the report with the ERR_IMP_002 label.
    												cpKo++;
    												String errLibelle = log(remoteFile, errorCodes, ERR_IMP_002);
    												String errLog = ERR_IMP_002 + " : " + errLibelle;
    												result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    											}

    											// efface le fichier chiffré du répertoire local
    											localFileObject.delete();

    											// gestion du fichier distant
    											if (moveOriginalFile) {
    												// le fichier distant est archivé dans le dossier "archive"
    												String remoteArchiveDir = remoteDirectory + File.separator + ARCHIVE + File.separator + SDF_YYYY_MM.format(new Date());
    												// The archive, year and month folders are created
    												// one level at a time; lastIndexOf('/') drops the
    												// month segment to get the year folder.
    												ftpClient.makeDirectory(remoteDirectory + File.separator + ARCHIVE);
    												ftpClient.makeDirectory(remoteArchiveDir.substring(0, remoteArchiveDir.lastIndexOf('/')));
    												ftpClient.makeDirectory(remoteArchiveDir);

    												remoteArchiveDir = remoteArchiveDir + File.separator + file.getName();
    												// Renaming moves the remote file into the dated
    												// archive folder, so the next run no longer lists
    												// it.
    												ftpClient.rename(remoteDirectory + File.separator + file.getName(), remoteArchiveDir);
    											} else {
    												// le fichier distant est effacé du ftp
    												ftpClient.deleteFile(remoteDirectory + File.separator + file.getName());
    											}
    										} else {
    											// le fichier n'a pas pu être récupéré du ftp distant
    											cpKo++;
    											// retrieveFile returned false, so the file counts as
    											// an error and stays on the server.
    											String errLibelle = log(remoteFile, errorCodes, ERR_IMP_002);
    											String errLog = ERR_IMP_002 + " : " + errLibelle;
    											result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    										}
    									} catch (IOException e) {
    										// Covers stream, transfer and local copy failures for
    										// this file; the loop then goes on to the next file.
    										cpKo++;
    										String errLibelle = log(remoteFile, errorCodes, ERR_IMP_002);
    										String errLog = ERR_IMP_002 + " : " + errLibelle + " root cause : " + e.getMessage();
    										result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    										log.error(errLog, e);
    									}
    								}
    							} else {
    								// le job n'est plus en cours d'execution sur le noeud
    								break;
    							}
    						} catch (Exception e) {
    							// TOOD : probleme pas trop genant; le traitement passe au fichier suivant
    							// faire un break ?; préférable d'avoir un import à moitié complet?
    							cpKo++;
    							// Any other failure on one file is counted and reported, and the
    							// loop still goes on to the next file.
    							String errLibelle = log(remoteFile, errorCodes, ERR_IMP_002);
    							String errLog = ERR_IMP_002 + " : " + errLibelle + " root cause : " + e.getMessage();
    							result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    							log.error(errLog, e);
    						}
    					}
    				} catch (Exception e) {
    					// TOOD : probleme de lecture de la clé privée axepta; blocker
    					// TODO : s'agit il d'un problem de connection avec le share ?
    					// retentative ? si oui : combien ?
    					String errLibelle = log(null, errorCodes, ERR_IMP_001);
    					// Reached when the private key can't be read or decrypted, or when reading
    					// its file fails.
    					String errLog = ERR_IMP_001 + " : " + errLibelle + " root cause : " + e.getMessage();
    					result.setReport(StringUtils.truncate(errLog, REPORT_MSG_LENGTH, true));
    					log.error(errLog, e);
    				}
    			}
    		}
    	} catch (Exception e) {
			// Outermost failures, such as a listing or folder error, only set the report; the
			// counters keep the values reached so far.
			log.error(e.getLocalizedMessage(), e);
			result.setReport(StringUtils.truncate(e.getMessage(), REPORT_MSG_LENGTH, true));
		} finally {
			// update metrics
			result.setNbItemsToProcess(cpAll);
			// Counters are written even after a failure, so the result reflects the files handled
			// before it.
			result.setNbItemsProcessedWithError(cpKo);
			result.setNbItemsProcessedWithWarning(cpWarn);
			result.setNbItemsCorrectlyProcessed(cpOk);
			// Logs out before disconnecting; a failure in either step is only logged as a warning.
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
				} catch (IOException e) {
					log.warn(e.getLocalizedMessage(), e);
				}
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					log.warn(e.getLocalizedMessage(), e);
				}
			}
		}
    }

    // lecture de la clé privée utilisée pour déchiffrer le fichier pgp
    private PGPSecretKey readSecretKey(InputStream secretKeyInput, String passphrase) throws IOException, PGPException {
        // Registering an already installed provider has no effect, so calling this on every run is
        // harmless.
        Security.addProvider(new BouncyCastleProvider());
        // Closes the passed stream when done.
        try (InputStream keyIn = secretKeyInput) {
            // The decoder stream accepts both ASCII-armored and binary key rings.
            PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new JcaKeyFingerprintCalculator());
            Iterator<PGPSecretKeyRing> keyRingIter = pgpSec.getKeyRings();

            while (keyRingIter.hasNext()) {
                PGPSecretKeyRing keyRing = keyRingIter.next();
                Iterator<PGPSecretKey> keyIter = keyRing.getSecretKeys();
                while (keyIter.hasNext()) {
                    PGPSecretKey key = keyIter.next();
                    // Picks the first signing key across all rings, in iteration order.
                    if (key.isSigningKey()) {
					    PBESecretKeyDecryptor decryptor = new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(passphrase.toCharArray());
                        // Extracting the private key checks the passphrase and throws PGPException
                        // if it is wrong; the returned key is still the secret key, and the script
                        // gets the passphrase separately.
                        key.extractPrivateKey(decryptor);
					    return key;
                    }
                }
            }
            // Thrown when no ring holds a signing key; the caller's catch reports it as
            // ERR_IMP_001.
            throw new IllegalArgumentException("Secret key for signing not found");
        }
    }

    // connection au ftp Axepta
    private boolean connectToFtp(JobExecutionResultImpl result, String remoteServer, int remotePort, String remoteDirectory,
			String ftpUsername, String ftpPassword, String ftpProtocol, List<Map<String, Object>> errorCodes, FTPClient ftpClient) {
		// Returns true only when connect, login and the directory change all succeed.
		boolean connected = false;
		try {
			// Unreachable hosts or I/O errors throw, are logged and give false.
			ftpClient.connect(remoteServer, remotePort);
			int replyCode = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				connected = false;
			}
			boolean login = ftpClient.login(ftpUsername, ftpPassword);
			if (!login) {
				connected = false;
			} else {
				// passive mode for the FTP protocol
				if (ftpProtocol.equalsIgnoreCase("FTP")) {
					// Passive mode is set only for the FTP choice; for SFTP the same FTPClient
					// keeps its default mode.
					ftpClient.enterLocalPassiveMode();
				}

				// passe dans le répertoire distant contenant les fichiers à importer dans cyberix
				if (! ftpClient.changeWorkingDirectory(remoteDirectory)) {
					// A missing or forbidden remote directory counts as a failed connection.
					connected = false;
				} else {
					connected = true;
				}
			}
		} catch (Exception e) {
			connected = false;
			log.error(e.getLocalizedMessage(), e);
		}
		return connected;
	}

	// log l'erreur et retourne son libelle
	private String log(String fileName, List<Map<String, Object>> errorCodes, String errCode) {
		// Takes the first error-code row whose code column equals errCode; with no matching row,
		// get(0) throws IndexOutOfBoundsException to the caller.
		Map<String, Object> ERR_ = errorCodes.parallelStream().filter(entry -> errCode.equals(entry.getOrDefault("code", "")))
				.collect(Collectors.toList()).get(0);

		// A log row is written only when the matched row has an id to link to.
		if (MapUtils.isNotEmpty(ERR_) && ERR_.containsKey("id")) {
			Map<String, Object> log = new HashMap<>();
			log.put("date", new Date());
			if (StringUtils.isNotBlank(fileName)) {
				// The file name is set only for per-file events; connection and key errors log
				// without it.
				log.put("file_name", fileName);
			}
			log.put("error_code_id", ERR_.get("id"));
			
			customTableService.create("ct_card_payment_log", log);
			
			// Returns the label column of the matched row, which the caller puts into the report.
			return (String) ERR_.getOrDefault("libelle", null);
		}
		return null;
	}

	/**
	 * Resolves the folder from the property or its default, prefixes the chroot root and creates
	 * it with parents if missing; a blank value returns null.
	 */
	private String createDirIfNotExists(ParamBean paramBean, String dirKey, String defaultPath) {
		String dir = paramBean.getProperty(dirKey, defaultPath);
		if (StringUtils.isNotBlank(dir)) {
			String targetDir = paramBeanFactory.getChrootDir() + dir;
			if (Files.notExists(Path.of(targetDir))) {
				new File(targetDir).mkdirs();
			}
			return targetDir;
		}
		return null;
	}

}
