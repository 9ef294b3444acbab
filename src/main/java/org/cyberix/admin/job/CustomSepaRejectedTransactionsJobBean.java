/*
 * Imports one rejected SEPA direct-debit file per call and files it in the reject or archive
 * folder. execute ensures output, reject and archive folders exist under the input folder, and
 * renames the file with a processing suffix that carries the cluster node. It then parses the file
 * with CustomSepaRejectedTransactionsService for the credit or debit category set on the job
 * instance. The parsed counts go into the job result. When the file has no OK items and was not
 * itself rejected, it goes to the reject folder; otherwise its rejects are applied through
 * DDRequestLOTService and it is archived. The folder paths are kept in instance fields that each
 * call overwrites.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.io.PrintWriter;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.beanutils.BeanUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.CustomDDRejectFileInfos;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.payments.impl.CustomSepaRejectedTransactionsService;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestLOTService;
import org.cyberix.service.payments.impl.SepaBusinessException;
import org.slf4j.Logger;

/**
 * Job execution implementation to handle the import of sepa rejected files
 *
 */

@Stateless
public class CustomSepaRejectedTransactionsJobBean extends BaseJobBean {

	@Inject
	private Logger log;

	@Inject
	private DDRequestLOTService ddRequestLotService;
	@EJB
	private CustomSepaRejectedTransactionsService customSepaRejectedTransactionsService;
	/**
	 * These paths are recomputed from inputDir at the start of every execute call, so they hold
	 * the values of the last call.
	 */
	String outputDir;
	PrintWriter outputFileWriter;
	String rejectDir;

	String archiveDir;

	PrintWriter rejectFileWriter;


	/**
	 * REQUIRED joins the caller's transaction when one is active, or starts a new one otherwise.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance, File file, DDRequestBuilderInterface ddRequestBuilderInterface, String inputDir) throws BusinessException {
	
		CustomDDRejectFileInfos customDdRejectFileInfos = new CustomDDRejectFileInfos();
		File currentFile = null ; 
		 String fileName = file.getName();	 
		
			try {

				
				outputDir = inputDir + File.separator + "output";
				rejectDir = inputDir + File.separator + "reject";
				archiveDir = inputDir + File.separator + "archive";
				File f = new File(outputDir);
				createDirectory(f);

				f = new File(rejectDir);
				createDirectory(f);

				f = new File(archiveDir);
				createDirectory(f);
						 
				// The suffix includes the current cluster node, which makes the renamed name
				// differ on each node.
				currentFile = FileUtils.addExtension(file, (".processing_" + EjbUtils.getCurrentClusterNode()));
				
				OperationCategoryEnum operationCategory = OperationCategoryEnum.CREDIT;
					
				 
					// The setting is upper-cased before the enum lookup, so "credit" resolves to
					// CREDIT; a value with no matching constant throws and ends in the catch
					// below.
					operationCategory = OperationCategoryEnum.valueOf(((String) jobInstance.getCfValue("RejectSepaJob_creditOrDebit")).toUpperCase());
			
				DDRejectFileInfos ddRejectFileInfos = null;
				try {
					 ddRejectFileInfos = customSepaRejectedTransactionsService.processRejectedFile(operationCategory, ddRequestBuilderInterface, currentFile);
				} catch (SepaBusinessException sbe) {
					// This exception can still carry the parsed file info, so a failing parse
					// keeps its counts and routing instead of aborting.
					ddRejectFileInfos = sbe.getCustomDDRejectFileInfos();
				} catch (Exception e) {
					// Any other parsing error is wrapped; the outer catch then records it and
					// moves the file to the reject folder.
					throw new BusinessException(e.getLocalizedMessage(), e);
				}
				
				
				if(ddRejectFileInfos != null) {
					// Commons BeanUtils copies the same-named readable properties from the parsed
					// info into the custom info object.
					BeanUtils.copyProperties(customDdRejectFileInfos, ddRejectFileInfos);
					if(customDdRejectFileInfos != null) {
					result.addReport(customDdRejectFileInfos.toString());
					result.addNbItemsCorrectlyProcessed(customDdRejectFileInfos.getNbItemsOk());
					result.addNbItemsProcessedWithError(customDdRejectFileInfos.getNbItemsKo());
					result.addNbItemsProcessedWithWarning(customDdRejectFileInfos.getNbItemsWarn());
					
					 // Routing rule: with 0 OK items and the request file not rejected, the file
					 // goes to the reject folder. With 0 OK items but a rejected request file, or
					 // any OK item, the rejects are processed and the file is archived.
					 if ((customDdRejectFileInfos.getNbItemsOk() <= 0) && !customDdRejectFileInfos.isTheDDRequestFileWasRejected()) {
	                        FileUtils.moveFile(rejectDir,  currentFile, fileName);
	                        
					 }
					 else {			 
					 	ddRequestLotService.processRejectFile(customDdRejectFileInfos, result);	
	                        FileUtils.moveFile(archiveDir,   currentFile, fileName);
	                        result.addReport("Processing " + fileName + " done");
					 }			               
					}
				}				
	        
			} catch (Exception e) {
				
				// The error is registered under the original file name, not the renamed processing
				// name.
				result.registerError(fileName +  " :" + e.getMessage());
				log.error("Processing " + file.getName() + " failed : " + e.getLocalizedMessage(), e);
				FileUtils.moveFile(rejectDir,  currentFile, fileName);
				
				return;
			} finally {
				if (currentFile != null) {
					// The finally block runs after both the normal and the error path, and deletes
					// whatever remains at the processing path.
					currentFile.delete();
				}

			}

	}

	/**
	 * mkdirs also creates any missing parent folders, so a fresh input folder gets all three
	 * subfolders.
	 */
	private void createDirectory(File f) {
		if(!f.exists()) {
			f.mkdirs();
		}
	}


	

}
