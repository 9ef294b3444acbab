/*
 * Handles a door-to-door subscription upload. It checks the request, then deletes any earlier
 * "PAP" documents that carry the same token, both the stored file and the database row. It then
 * writes the new file under the document store, creates a document row for it, and stamps the new
 * document id onto the 'ADD' order items that carry the token. uploadFileSubscription runs these
 * steps in that order and passes a per-request context map through them: validateParameters fills
 * it first, and saveFile adds the written path that the response reads back. Validation failures
 * return 400; any exception thrown later returns 500 with its root-cause message.
 */
package com.obroto.api;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorActionStatus;
import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorDto;
import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorResponseDto;
import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorStatusEnum;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.model.admin.FileType;
import org.cyberix.model.document.Document;
import org.cyberix.model.document.DocumentCategory;
import org.cyberix.model.document.DocumentStatus;
import org.cyberix.model.order.OrderItem;
import org.cyberix.service.GedService;
import org.cyberix.service.admin.impl.FileTypeService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.document.DocumentCategoryService;
import org.cyberix.service.document.DocumentService;
import org.cyberix.service.order.OrderItemService;

public class SubscriptionDoorToDoorApi extends BaseApi {

	/**
	 * Category code and prefix of every document code; the three native queries hard-code 'PAP'
	 * too, so both must change together.
	 */
	private static final String PAP = "PAP";
	/**
	 * Key in the per-request context map; saveFile writes it and uploadFileSubscription reads it
	 * for the response.
	 */
	private static final String FILE_FULL_PATH = "file_full_path";
	public static final String DOCUMENT = "document";
	public static final String DOCUMENT_CATEGORY = "documentCategory";
	/**
	 * Custom-field key on the document that holds the trimmed token; the queries read it as
	 * element 0, field "string".
	 */
	private static final String CF_DOC_OBROTO_TOKEN = "cf_doc_obroto_token";
	/**
	 * Custom-field key on each matching order item that receives the new document id.
	 */
	private static final String CF_ORDERIT_DOOR_TO_DOOR_SUBSCRIPTION_DOCUMENT_ID = "cf_orderit_door_to_door_subscription_document_id";

	/**
	 * Named parameters bound by setParameter in the native queries below.
	 */
	private static final String P_OBROTO_TOKEN = "p_obroto_token";
	private static final String P_DOCUMENT_CODE = "p_document_code";

	/**
	 * Description prefix; createNewDocument appends the pod.
	 */
	private static final String DOCUMENT_SUBSCRIPTION_DOOR_TO_DOOR = "Document de souscription porte à porte : ";
	/**
	 * Prefix for internal failures thrown as BusinessException, which reach the caller as 500
	 * responses.
	 */
	private static final String ERR_ERR000_CODE = "ERR_000";
	/**
	 * Validation messages are returned as 400 bodies; validateParameters stops at the first
	 * failing check.
	 */
	private static final String ERR_ERR001_CODE_AND_MESSAGE_PARAMETER_FILE_MISSING = "ERR_001: File n’est pas renseigné dans la requête";
	private static final String ERR_ERR002_CODE_AND_MESSAGE_PARAMETER_OBROTO_TOKEN_MISSING = "ERR_002: obroto_token n’est pas renseigné dans la requête";
	private static final String ERR_ERR003_CODE_AND_MESSAGE_PARAMETER_FILE_HEAVY = "ERR_003: file renseigné dans la requête a un poids supérieur à 10 Mo.";
	private static final String ERR_ERR004_CODE_AND_MESSAGE_PARAMETER_FILE_BAD_FORMAT = "ERR_004: file renseigné dans la requête est au mauvais format";
	private static final String ERR_ERR005_CODE_AND_MESSAGE_PARAMETER_POD_MISSING = "ERR_005: pod n’est pas renseigné dans la requête";
	private static final String ERR_ERR006_CODE_AND_MESSAGE_PARAMETER_PARTNER_MISSING = "ERR_006  door_to_door_partner n’est pas renseigné dans la requête";
	private static final String ERR_ERR007_CODE_AND_MESSAGE_PARAMETER_PROSPECT_NAME_MISSING = "ERR_007 : prospect_name n’est pas renseigné dans la requête";
	private static final String ERR_ERR008_CODE_AND_MESSAGE_PARAMETER_FILE_NAME_MISSING = "ERR_008 : file_name n’est pas renseigné dans la requête";
	/**
	 * Entries are lowercase because getFileExtension lowercases, so "scan.PDF" is accepted.
	 */
	private static final List<String> ALLOWED_EXTENSIONS = Arrays.asList("pdf", "jpg", "jpeg", "tiff", "png", "heif",
			"heic", "dng", "txt");

	/**
	 * Matches "PAP" documents whose cf_values JSON holds the given token at path
	 * cf_doc_obroto_token -> element 0 -> "string". The blank and CASE guards keep rows with empty
	 * or null cf_values out before the JSON path is applied.
	 */
	private static final String QUERY_GET_DOCUMENT_ALREADY_EXISTED = "SELECT doc.id AS doc_id " + "FROM document doc "
			+ "JOIN document_category doc_cat ON doc_cat.id = doc.document_category_id " + "WHERE doc_cat.code = 'PAP' "
			+ "   AND doc.cf_values IS NOT NULL " + "   AND doc.cf_values <> '' " + "   AND ( " + "       CASE "
			+ "           WHEN CAST(doc.cf_values AS json) IS NOT NULL THEN TRUE " + "           ELSE FALSE "
			+ "       END " + "   ) " + "   AND CAST(doc.cf_values as json) #>> '{" + CF_DOC_OBROTO_TOKEN
			+ ", 0, string}' = :" + P_OBROTO_TOKEN + " ";

	/**
	 * Reloads the newest document with a given code and token; LIMIT 1 keeps getSingleResult from
	 * failing when several rows share that code.
	 */
	private static final String QUERY_GET_DOCUMENT_LAST_CREATED = "SELECT doc.* " + "FROM document doc "
			+ "JOIN document_category doc_cat ON doc_cat.id = doc.document_category_id " + "WHERE doc.code = :"
			+ P_DOCUMENT_CODE + "    AND doc_cat.code = 'PAP' " + "   AND doc.creation_date IS NOT NULL "
			+ "   AND doc.cf_values IS NOT NULL " + "   AND doc.cf_values <> '' " + "   AND ( " + "       CASE "
			+ "           WHEN CAST(doc.cf_values AS json) IS NOT NULL THEN TRUE " + "           ELSE FALSE "
			+ "       END " + "   ) " + "   AND CAST(doc.cf_values as json) #>> '{" + CF_DOC_OBROTO_TOKEN
			+ ", 0, string}' = :" + P_OBROTO_TOKEN + "    ORDER BY doc.creation_date DESC " + "   LIMIT 1;";

	/**
	 * Only order items with action 'ADD' whose cf_orderit_obroto_token[0].string equals the token
	 * are linked to the new document.
	 */
	private static final String QUERY_GET_ORDER_ITEM_HAVING_OBROTO_TOKEN = "SELECT ord_item.* " + "FROM ord_order_item ord_item "
			+ "WHERE ord_item.action = 'ADD' " + "   AND ord_item.cf_values IS NOT NULL "
			+ "   AND ord_item.cf_values <> '' " + "   AND ( " + "       CASE "
			+ "           WHEN CAST(ord_item.cf_values AS json) IS NOT NULL THEN TRUE " + "           ELSE FALSE "
			+ "       END " + "   ) " + "   AND CAST(ord_item.cf_values as json) #>> '{cf_orderit_obroto_token"
			+ ", 0, string}' = :" + P_OBROTO_TOKEN + " ";

	@Inject
	private ProviderService providerService;

	@Inject
	private GedService gedService;

	@Inject
	private DocumentService documentService;

	@Inject
	private DocumentCategoryService documentCategoryService;

	@Inject
	private FileTypeService fileTypeService;

	@Inject
	private OrderItemService orderItemService;

	/**
	 * Entry point: a null DTO or a failed check gives 400, success gives 200 with the stored
	 * paths, document id and creation instant, and any thrown exception gives 500.
	 */
	public Response uploadFileSubscription(SubscriptionDoorToDoorDto subscriptionDoorToDoorDto) {
		if (subscriptionDoorToDoorDto == null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new SubscriptionDoorToDoorActionStatus(SubscriptionDoorToDoorStatusEnum.FAILED,
							"Missing parameters"))
					.build();
		}

		try {
			Map<String, Object> contextData = new HashMap<>();
			String messageError = validateParameters(subscriptionDoorToDoorDto, contextData);

			if (StringUtils.isNotBlank(messageError)) {
				return Response.status(Response.Status.BAD_REQUEST)
						.entity(new SubscriptionDoorToDoorActionStatus(SubscriptionDoorToDoorStatusEnum.FAILED,
								messageError))
						.build();
			}

			// Called before DOCUMENT_ROOT_DIR is read and before any file path is built.
			gedService.init();

			String documentRootDir = GedService.DOCUMENT_ROOT_DIR;
			DocumentCategory documentCategory = getDocumentCategoryByCode(PAP);
			EntityManager entityManager = documentService.getEntityManager();

			// Old documents are removed before the new one exists, because the cleanup query
			// matches on the token alone and would otherwise also catch the new row.
			manageDocumentAlreadyExisted(subscriptionDoorToDoorDto.getObrotoToken().trim(), documentRootDir, documentCategory,
					entityManager);

			Document document = saveFileAndCreateNewDocumentLine(subscriptionDoorToDoorDto, documentCategory,
					documentRootDir, contextData);

			updateSubscriptionData(subscriptionDoorToDoorDto.getObrotoToken(), document.getId());

			String fileFullPath = (String) contextData.get(FILE_FULL_PATH);

			// Instant.toString gives ISO-8601 text in UTC ending in 'Z'.
			Date dateCreated = document.getCreationDate() != null ? document.getCreationDate() : new Date();
			Instant instant = dateCreated.toInstant();

			String created = instant.toString();

			// The file name contains File.separator, so it is normalized to '/' for the response.
			return Response.status(Response.Status.OK)
					.entity(new SubscriptionDoorToDoorResponseDto(SubscriptionDoorToDoorStatusEnum.SUCCESS,
							subscriptionDoorToDoorDto.getPod(),
							normalizePath(document.getFileName(), "/"), fileFullPath, document.getId(),
							created))
					.build();

		} catch (Exception e) {
			// Catches every failure after validation, including BusinessException from the
			// helpers, and reports it as 500.
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(new SubscriptionDoorToDoorActionStatus(SubscriptionDoorToDoorStatusEnum.FAILED,
							this.getMessageError(e)))
					.build();
		}
	}

	/**
	 * Builds the code PARTNER/PAP_PROSPECT_POD_ddMMyyyy; for example partner "acme", prospect "Zoé
	 * Martin" and pod "123" give "ACME/PAP_ZOE MARTIN_123_<date>". It creates the row, then writes
	 * the file into the folder that gedService derives from that row.
	 */
	private Document saveFileAndCreateNewDocumentLine(SubscriptionDoorToDoorDto dto,
			DocumentCategory documentCategory, String documentRootDir, Map<String, Object> contextData)
			throws Exception {
		// The extension was already checked in validateParameters, so it is non-null here; the
		// FileType code is its uppercase form, e.g. "pdf" becomes "PDF".
		String fileExtension = getFileExtension(dto.getFileName());
		FileType fileType = fileTypeService.findByCode(fileExtension.toUpperCase());

		if (fileType == null) {
			log.error(ERR_ERR000_CODE + ": Aucune file_type " + fileExtension + " n'est trouvé dans la base de données.");
			throw new BusinessException(
					ERR_ERR000_CODE + ": Aucune file_type " + fileExtension + " n'est trouvé dans la base de données.");
		}

		if (documentCategory != null && documentCategory.getRelativePath() != null) {

			Date dateNow = new Date();
			SimpleDateFormat sdf_ddMMyyyy = new SimpleDateFormat("ddMMyyyy");
			String dateFormat_ddMMyyyy = sdf_ddMMyyyy.format(dateNow);

			// Document Code
			String documentCode = PAP + "_" + dto.getProspectName() + "_" + dto.getPod() + "_" + dateFormat_ddMMyyyy;
			documentCode = this.sanitize(documentCode);
			String partnerUpper = this.sanitize(dto.getPartner()).toUpperCase();
			// A partner made only of dots, such as "..", becomes "__" so it cannot act as a
			// parent-directory segment.
			if (partnerUpper.matches("\\.+")) {
				partnerUpper = partnerUpper.replace('.', '_');
			}
			// sanitize has already replaced '/' and '\' in both parts, so the separator added here
			// is the only one and the partner becomes exactly one folder level.
			documentCode = partnerUpper + File.separator + documentCode;
			documentCode = documentCode.toUpperCase();

			// doc file name
			String newFileName = documentCode + "." + fileExtension;
			// Returns the row as reloaded from the database, or null when the reload finds none;
			// in that case no file is written.
			Document document = createNewDocument(dto, documentCode, documentCategory, newFileName, fileType, dateNow);

			if (document != null) {
				String fileLocationPath = gedService.getFileLocationPath(documentRootDir, document, documentCategory);
				saveFile(dto, fileLocationPath, newFileName, contextData);
			}

			return document;
		} else {
			throw new BusinessException(ERR_ERR000_CODE + ": Le relative path n'est pas valide.");
		}

	}

	/**
	 * Persists the document, then fetches it again by code and token with the native query; any
	 * failure is rewrapped as BusinessException with its cause.
	 */
	private Document createNewDocument(SubscriptionDoorToDoorDto dto, String docCode,
			DocumentCategory documentCategory, String fileName, FileType fileType, Date creationDate)
			throws Exception {

		Document document = null;
		try {
			document = new Document();
			document.setCode(docCode);

			document.setFileName(fileName);
			document.setFileType(fileType);

			document.setDescription(DOCUMENT_SUBSCRIPTION_DOOR_TO_DOOR + dto.getPod());
			document.setCategory(documentCategory);
			document.setDocumentStatus(DocumentStatus.ACTIVE);
			document.setCreationDate(creationDate != null ? creationDate : new Date());

			// Stored trimmed so that it matches the trimmed token used by the exact-equality JSON
			// queries.
			document.setCfValue(CF_DOC_OBROTO_TOKEN, dto.getObrotoToken().trim());

			documentService.create(document);
			document = getDocumentFilterBy(document.getCode(), dto.getObrotoToken().trim());

			return document;

		} catch (Exception e) {
			throw new BusinessException(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Sets the document id on every 'ADD' order item whose token matches; when none match, nothing
	 * changes. Failures are rethrown as ERR_000 carrying only the message text.
	 */
	private void updateSubscriptionData(String obrotoToken, Long docId) throws Exception {
		try {
			List<OrderItem> orderItems = this.getOrderItemFilterBy(obrotoToken);

			if (CollectionUtils.isNotEmpty(orderItems)) {
				for (OrderItem orderItem : orderItems) {
					orderItem.setCfValue(CF_ORDERIT_DOOR_TO_DOOR_SUBSCRIPTION_DOCUMENT_ID, docId);
					orderItemService.updateNoCheck(orderItem);
				}
			}

		} catch (Exception e) {
			throw new BusinessException(
					ERR_ERR000_CODE + ": query update order_item cf_values. Message: " + e.getLocalizedMessage());
		}
	}

	/**
	 * For each earlier document with this token, the file is deleted first and the row second,
	 * because deleteFileTreatment needs the row to find the file's name and folder.
	 */
	private void manageDocumentAlreadyExisted(String token, String documentRootDir,
			DocumentCategory documentCategory, EntityManager entityManager) throws Exception {

		List<BigInteger> idList = fetchDocumentAlreadyExisted(token, entityManager);

		if (CollectionUtils.isNotEmpty(idList)) {
			// The native query returns the id column as BigInteger, hence the longValue
			// conversions.
			for (BigInteger id : idList) {
				Document document = documentService.findById(id.longValue());

				deleteFileTreatment(documentRootDir, document, documentCategory);
				documentService.remove(id.longValue());

				log.info("delete document: document.id = {}: done.", id.longValue());
			}
		}
	}

	/**
	 * Resolves the file from the same folder rule used when saving. A missing path, folder or file
	 * only logs a warning, so the caller still removes the row.
	 */
	private void deleteFileTreatment(String documentRootDir, Document document,
			DocumentCategory documentCategory) throws Exception {
		String fileName = document.getFileName();
		String fileLocationPath = gedService.getFileLocationPath(documentRootDir, document, documentCategory);

		if (fileLocationPath == null) {
			log.warn("Erreur lors de la récupération du chemin du dossier parent.");
			return;
		}

		// Construire le chemin complet vers le fichier
		String fileFullPathWithName = fileLocationPath + File.separator + fileName;
		// The file name can hold a platform separator from the document code, so the whole path is
		// normalized to '/'.
		fileFullPathWithName = this.normalizePath(fileFullPathWithName, "/");

		// Extraire le dossier parent et le nom du fichier
		File file = new File(fileFullPathWithName);
		String fileNameOnly = file.getName();
		File parentFolder = new File(file.getParent());

		// Vérifier si le dossier parent existe
		if (!parentFolder.exists() || !parentFolder.isDirectory()) {
			log.warn("Le dossier parent " + parentFolder + " n'existe pas.");
			return;
		}

		boolean fileFound = false;

		// Rechercher le fichier directement dans le dossier parent s'il n'est pas vide
		if (parentFolder.isDirectory() && parentFolder.listFiles().length > 0) {
			File fileToDelete = new File(parentFolder, fileNameOnly);
			if (fileToDelete.exists()) {
				this.deleteFile(fileToDelete);
				log.info("delete file: document.id = {}, subFolder = {}, file name = {} ", document.getId(),
						parentFolder.getPath(), fileName);
				fileFound = true;
			}
		}

		if (!fileFound) {
			log.warn("Le fichier " + fileNameOnly + " n'a pas été trouvé dans les sous-dossiers.");
		}
	}

	/**
	 * Returns the matching order items as managed OrderItem entities; the list is empty when no
	 * item matches.
	 */
	private List<OrderItem> getOrderItemFilterBy(String token) {
		try {
			return documentService.getEntityManager()
					.createNativeQuery(QUERY_GET_ORDER_ITEM_HAVING_OBROTO_TOKEN, OrderItem.class)
					.setParameter(P_OBROTO_TOKEN, token).getResultList();
		} catch (NoResultException e) {
			log.error(e.getLocalizedMessage(), e);
			return null;
		} catch (Exception e) {
			throw new BusinessException(ERR_ERR000_CODE + ": query get order_item linked to obroto_token. Message: "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Returns null when no row matches; any other query error becomes ERR_000.
	 */
	private Document getDocumentFilterBy(String docCode, String token) {
		try {
			return (Document) documentService.getEntityManager()
					.createNativeQuery(QUERY_GET_DOCUMENT_LAST_CREATED, Document.class)
					.setParameter(P_DOCUMENT_CODE, docCode).setParameter(P_OBROTO_TOKEN, token).getSingleResult();
		} catch (NoResultException e) {
			log.error(e.getLocalizedMessage(), e);
			return null;
		} catch (Exception e) {
			throw new BusinessException(
					ERR_ERR000_CODE + ": query get last document created. Message: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the ids of all "PAP" documents whose stored token equals the given one.
	 */
	private List<BigInteger> fetchDocumentAlreadyExisted(String token, EntityManager entityManager) {
		try {
			return entityManager.createNativeQuery(QUERY_GET_DOCUMENT_ALREADY_EXISTED)
					.setParameter(P_OBROTO_TOKEN, token).getResultList();
		} catch (NoResultException e) {
			log.error(e.getLocalizedMessage(), e);
			return null;
		} catch (Exception e) {
			throw new BusinessException(
					ERR_ERR000_CODE + ": query fetch document already existed. Message: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Fails with ERR_000 when the code is null or no category has it, so later steps can rely on a
	 * non-null category.
	 */
	private DocumentCategory getDocumentCategoryByCode(String code) {
		if (code == null) {
			throw new BusinessException(ERR_ERR000_CODE + ": Le code du document_category n'est pas valide.");
		}

		DocumentCategory newDocumentCategory = documentCategoryService.findByCode(code);
		if (newDocumentCategory == null) {
			throw new BusinessException(ERR_ERR000_CODE + ": Aucune ligne de document_category code= 'PAP' n'est trouvée.");
		}

		return newDocumentCategory;
	}

	private String extractDateFromFileName(String fileName) {

		Pattern pattern = Pattern.compile("(\\d{8})");
		Matcher matcher = pattern.matcher(fileName);

		String lastMatch = null;

		while (matcher.find()) {
			lastMatch = matcher.group(1);
		}

		return lastMatch;
	}

	private String formatDateToFolderName(String dateString) {
		try {
			SimpleDateFormat sdfInput = new SimpleDateFormat("ddMMyyyy");
			Date date = sdfInput.parse(dateString);
			return this.formatDateTo_yyyy_MMMM(date);
		} catch (Exception e) {
			log.error("Erreur de formatage de la date pour " + dateString, e);
			return null;
		}
	}

	private String formatDateTo_yyyy_MMMM(Date date) {
		if (date == null) {
			log.warn("La date fournie est nulle. Impossible de formater.");
			return null;
		}

		try {
			SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MMMM", Locale.FRENCH);
			return sdfOutput.format(date);
		} catch (Exception e) {
			log.error("Erreur de formatage de la date pour " + date.toString(), e);
			return null;
		}
	}

	/**
	 * Checks run in a fixed order: file present, size, token, pod, partner, prospect name, file
	 * name, extension. The first failure's message is returned; null means valid.
	 */
	private String validateParameters(SubscriptionDoorToDoorDto dto, Map<String, Object> contextData) {
		if (dto.getFileContent() != null && dto.getFileContent().length > 0) {
			// Dividing by the double 1024. avoids integer division; exactly 10,485,760 bytes gives
			// 10.0 and passes, while one byte more fails.
			double fileSizeInMo = dto.getFileContent().length / 1024. / 1024.;

			contextData.put("fileSizeInBytes", dto.getFileContent().length);
			contextData.put("fileSizeInMo", fileSizeInMo);

			if (fileSizeInMo > 10.0) {
				return ERR_ERR003_CODE_AND_MESSAGE_PARAMETER_FILE_HEAVY;
			} else if (StringUtils.isBlank(dto.getObrotoToken())) {
				return ERR_ERR002_CODE_AND_MESSAGE_PARAMETER_OBROTO_TOKEN_MISSING;
			} else if (StringUtils.isBlank(dto.getPod())) {
				return ERR_ERR005_CODE_AND_MESSAGE_PARAMETER_POD_MISSING;
			} else if (StringUtils.isBlank(dto.getPartner())) {
				return ERR_ERR006_CODE_AND_MESSAGE_PARAMETER_PARTNER_MISSING;
			} else if (StringUtils.isBlank(dto.getProspectName())) {
				return ERR_ERR007_CODE_AND_MESSAGE_PARAMETER_PROSPECT_NAME_MISSING;
			} else if (StringUtils.isBlank(dto.getFileName())) {
				return ERR_ERR008_CODE_AND_MESSAGE_PARAMETER_FILE_NAME_MISSING;
			} else if (!this.isValidExtension(dto.getFileName())) {
				return ERR_ERR004_CODE_AND_MESSAGE_PARAMETER_FILE_BAD_FORMAT;
			}

			return null;
		} else {
			return ERR_ERR001_CODE_AND_MESSAGE_PARAMETER_FILE_MISSING;
		}
	}

	/**
	 * I/O errors are logged rather than thrown, so one failed deletion does not stop the remaining
	 * cleanup.
	 */
	private void deleteFile(File file) throws Exception {
		try {
			if (file.exists()) {
				Files.delete(file.toPath());
				log.info("Fichier supprimé : " + file.getAbsolutePath());
			} else {
				log.warn("Le fichier n'existe pas : " + file.getAbsolutePath());
			}
		} catch (DirectoryNotEmptyException e) {
			log.error("Le dossier n'est pas vide : " + file.getAbsolutePath(), e);
		} catch (IOException e) {
			log.error("Erreur lors de la suppression du fichier : " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Joins folder and name, normalizes to '/', creates missing parent folders, writes the bytes
	 * and records the path in contextData. Files.write without options creates the file or
	 * truncates an existing one.
	 */
	private void saveFile(SubscriptionDoorToDoorDto dto, String filePath, String fileName, Map<String, Object> contextData) throws Exception {
		if (!StringUtils.isBlank(filePath) && !StringUtils.isBlank(fileName)) {

			String fileFullPath = filePath + File.separator + fileName;
			fileFullPath = this.normalizePath(fileFullPath, "/");

			Path outputPath = Paths.get(fileFullPath);
			// filePath is non-blank and a separator is always inserted, so the joined path has a
			// parent folder.
			String directoryPath = outputPath.getParent().toString();

			this.createDirIfNotExists(directoryPath);
			Files.write(outputPath, dto.getFileContent());
			contextData.put(FILE_FULL_PATH, fileFullPath);

		} else {
			throw new BusinessException(ERR_ERR000_CODE + ": Sauvegarde du fichier: le chemin ou le nom du fichier n'est pas valide.");
		}
	}

	private boolean isValidExtension(String fileName) {
		String extension = getFileExtension(fileName);
		if (StringUtils.isNotBlank(extension)) {
			return ALLOWED_EXTENSIONS.contains(extension);
		}

		return false;
	}

	/**
	 * Takes the text after the last dot, in lowercase: "a.b.PDF" gives "pdf" and "name." gives "",
	 * which isValidExtension treats as invalid.
	 */
	private String getFileExtension(String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		int lastDotIndex = fileName.lastIndexOf(".");
		if (lastDotIndex == -1) {
			return null;
		}
		return fileName.substring(lastDotIndex + 1).toLowerCase();
	}

	/**
	 * mkdirs creates every missing parent folder; if it returns false, the RuntimeException makes
	 * the upload return 500.
	 */
	private void createDirIfNotExists(String dir) {
		File directory = new File(dir);
		if (!directory.exists()) {
			boolean success = directory.mkdirs();

			if (!success) {
				throw new RuntimeException("Impossible de créer le dossier : " + dir);
			}
		}
	}

	/**
	 * When an exception has a cause, the innermost cause's message is reported; otherwise the
	 * exception's own message is used.
	 */
	private String getMessageError(Exception e) {
		if (e.getCause() != null) {
			return ExceptionUtils.getRootCause(e).getLocalizedMessage();
		} else {
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Turns both '\' and '/' into the separator, then collapses repeats: "a\\b//c" with "/" gives
	 * "a/b/c". A null or empty path is returned unchanged.
	 */
	private static String normalizePath(String path, String separator) {
		if (path == null || path.isEmpty()) {
			return path;
		}

		path = path.replace("\\", separator).replace("/", separator);
		path = path.replaceAll(Pattern.quote(separator) + "+", separator);

		return path;
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, and \p{M} removes the
	 * marks, so "é" becomes "e". The characters \ / : * ? " < > | then become '_'; spaces are
	 * kept.
	 */
	private String sanitize(String value) {
		if (value == null) {
			return null;
		}

		String normalized = Normalizer.normalize(value, Normalizer.Form.NFD);
		normalized = normalized.replaceAll("\\p{M}", "");
		normalized = normalized.replaceAll("[\\\\/:*?\"<>|]", "_");

		return normalized;
	}
}
