/*
 * Runs a scheduled job that gathers settings for a remote file import and hands them to
 * CustomFtpAdapterJobBean, which does all the transfer and decryption work. Per-instance values
 * (local directory, remote directory, file extension, archive flag, protocol) come from parameters
 * or custom fields. Server address, port and credentials come from the global parameter bean.
 * getCustomFields declares the templates that let each job instance hold those per-instance
 * values, and getJobCategory files the job under mediation. Any failure while reading settings or
 * running the bean is rethrown as a BusinessException.
 */
package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

/**
 * 
 * Job customisé; hérité de Job
 *
 */
@Stateless
public class CustomFtpAdapterJob extends Job {

	/**
	 * Bean doing download, archiving, decryption and logging; execute only collects settings and
	 * forwards them here in one call.
	 */
	@Inject
	private CustomFtpAdapterJobBean customFtpAdapterJobBean;
	@Inject
	private ParamBeanFactory paramBeanFactory;

	/**
	 * Wraps each run with job logging and performance measurement.
	 */
	@Interceptors({JobLoggingInterceptor.class, PerformanceInterceptor.class})
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
		try {
			// Each value is cast to String, so the custom fields read here must hold text, as the
			// STRING and LIST templates below do.
			String localDirectory = (String) this.getParamOrCFValue(jobInstance, "CustomFtpAdapterJob_localDirectory");
			String remoteDirectory = (String) this.getParamOrCFValue(jobInstance, "CustomFtpAdapterJob_remoteDirectory");
			String ftpExtension = (String) this.getParamOrCFValue(jobInstance, "CustomFtpAdapterJob_ftpFileExtension");
			// The LIST field stores the key TRUE or FALSE; the case-insensitive comparison at the
			// bean call turns TRUE into true, and FALSE or a null value into false.
			String moveOriginalFile = (String) this.getParamOrCFValue(jobInstance,"CustomFtpAdapterJob_moveOriginalFile");
			String ftpProtocol = (String) this.getParamOrCFValue(jobInstance, "CustomFtpAdapterJob_ftpProtocol");
			// No default for the server URI, so an unset property passes null to the bean, where
			// the connect attempt fails and is reported as a connection error.
			String remoteServer = paramBeanFactory.getInstance().getProperty("axepta.remote.ftp.server.uri", null);
			// Port defaults to 21; a non-numeric property makes Integer.valueOf throw
			// NumberFormatException, which the catch below wraps.
			int remotePort = Integer.valueOf(paramBeanFactory.getInstance().getProperty("axepta.remote.ftp.server.port", "21"));
			String ftpUsername = paramBeanFactory.getInstance().getProperty("axepta.remote.ftp.user", null);
			String ftpPassword = paramBeanFactory.getInstance().getProperty("axepta.remote.ftp.pass", null);
			// The archive flag is passed as a boolean; true makes the bean move each remote file
			// into an archive folder, false makes it delete it.
			customFtpAdapterJobBean.execute(result, jobInstance, localDirectory, remoteServer, remotePort, "true".equalsIgnoreCase(moveOriginalFile), 
					remoteDirectory, ftpExtension, ftpUsername, ftpPassword, ftpProtocol);
		} catch (Exception e) {
			// Keeps the original exception as the cause so the job logs show the root failure.
			throw new BusinessException(e.getLocalizedMessage(), e);
		}
	}

	/*
	 * @see org.cyberix.service.job.Job#getJobCategory()
	 */
	public JobCategoryEnum getJobCategory() {
		// Places the job in the mediation category of the job list.
		return CyberixJobCategoryEnum.MEDIATION;
	}

	/*
	 * @see org.cyberix.service.job.Job#getCustomFields()
	 */
	public Map<String, CustomFieldTemplate> getCustomFields() {
		// Holds one template per configurable value; each template's code matches a name read in
		// execute.
		Map<String, CustomFieldTemplate> result = new HashMap<>();
		
		// Every template applies to instances of this job and sits on the Configuration tab; the
		// field index in setGuiPosition orders them 0 to 4.
		CustomFieldTemplate localDirectory = new CustomFieldTemplate();
        localDirectory.setCode("CustomFtpAdapterJob_localDirectory");
        localDirectory.setAppliesTo("JobInstance_CustomFtpAdapterJob");
        localDirectory.setActive(true);
        localDirectory.setDescription("Dossier local");
        localDirectory.setFieldType(CustomFieldTypeEnum.STRING);
        // Required, since the bean builds the download path from it and calls replace on it
        // without a null check.
        localDirectory.setValueRequired(true);
        // Caps this text field at 255; the remote directory uses the same limit and the extension
        // 50.
        localDirectory.setMaxValue(255L);
        localDirectory.setGuiPosition("tab:Configuration:0;field:0");
        result.put("CustomFtpAdapterJob_localDirectory", localDirectory);
        
        CustomFieldTemplate remoteDirectory = new CustomFieldTemplate();
        remoteDirectory.setCode("CustomFtpAdapterJob_remoteDirectory");
        remoteDirectory.setAppliesTo("JobInstance_CustomFtpAdapterJob");
        remoteDirectory.setActive(true);
        remoteDirectory.setDescription("Répertoire du FTP");
        remoteDirectory.setFieldType(CustomFieldTypeEnum.STRING);
        // Required, since the bean changes into this directory and lists it.
        remoteDirectory.setValueRequired(true);
        remoteDirectory.setMaxValue(255L);
        remoteDirectory.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CustomFtpAdapterJob_remoteDirectory", remoteDirectory);
        
        CustomFieldTemplate ftpExtension = new CustomFieldTemplate();
        ftpExtension.setCode("CustomFtpAdapterJob_ftpFileExtension");
        ftpExtension.setAppliesTo("JobInstance_CustomFtpAdapterJob");
        ftpExtension.setActive(true);
        ftpExtension.setDescription("Extention du fichier");
        ftpExtension.setFieldType(CustomFieldTypeEnum.STRING);
        // Only the STRING field here that is optional.
        ftpExtension.setValueRequired(false);
        ftpExtension.setMaxValue(50L);
        ftpExtension.setGuiPosition("tab:Configuration:0;field:2");
        result.put("CustomFtpAdapterJob_fileExtension", ftpExtension);
        
        CustomFieldTemplate moveOriginalFile = new CustomFieldTemplate();
        moveOriginalFile.setCode("CustomFtpAdapterJob_moveOriginalFile");
        moveOriginalFile.setAppliesTo("JobInstance_CustomFtpAdapterJob");
        moveOriginalFile.setActive(true);
        moveOriginalFile.setDescription("Archiver le fichier d'origine distant ?");
        // A LIST field stores the map key (TRUE or FALSE) and shows the label.
        moveOriginalFile.setFieldType(CustomFieldTypeEnum.LIST);
        Map<String, String> removeOriginalFileListValues = new HashMap<>();
        removeOriginalFileListValues.put("TRUE", "True");
        removeOriginalFileListValues.put("FALSE", "False");
        moveOriginalFile.setListValues(removeOriginalFileListValues);
        // Required, so each instance picks between archiving and deleting the remote file.
        moveOriginalFile.setValueRequired(true);
        moveOriginalFile.setGuiPosition("tab:Configuration:0;field:3");
        result.put("CustomFtpAdapterJob_moveOriginalFile", moveOriginalFile);
        
        CustomFieldTemplate ftpProtocol = new CustomFieldTemplate();
        ftpProtocol.setCode("CustomFtpAdapterJob_ftpProtocol");
        ftpProtocol.setAppliesTo("JobInstance_CustomFtpAdapterJob");
        ftpProtocol.setActive(true);
        ftpProtocol.setDescription("Protocole FTP");
        // The bean only enters passive mode when this value equals FTP, ignoring case.
        ftpProtocol.setFieldType(CustomFieldTypeEnum.LIST);
        Map<String, String> ftpProtocolListValues = new HashMap<>();
        ftpProtocolListValues.put("FTP", "FTP");
        ftpProtocolListValues.put("SFTP", "SFTP");
        ftpProtocol.setListValues(ftpProtocolListValues);
        // Required, since the bean calls equalsIgnoreCase on it without a null check.
        ftpProtocol.setValueRequired(true);
        ftpProtocol.setGuiPosition("tab:Configuration:0;field:4");
        result.put("CustomFtpAdapterJob_ftpProtocol", ftpProtocol);
        
		// The job framework uses these templates to build the custom fields of each instance.
		return result;
	}

}
