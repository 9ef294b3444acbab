/*
 * Processes self-declaration report records one at a time in an iterator-based batch job. For each
 * record it parses the report file the record names, checks the terminal data, and hands work sets
 * of terminals to an asynchronous bean, then waits for all of them. Afterwards it raises the usage
 * quantity of the subscription's self-declaration service and applies a one-shot charge based on
 * the billing account's next invoice date. Completion flags, an error history and OK/KO maps are
 * shared by every step and saved as the record's status on success and on failure.
 */
package org.cyberix.admin.job.selfdeclaration;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.admin.job.JobUtils;
import org.cyberix.admin.job.selfdeclaration.async.AsyncSelfDeclarationJobBean;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.dto.biztalk.response.BusinessFeedback;
import org.cyberix.dto.biztalk.response.Detail;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class SelfDeclarationJobBean extends IteratorBasedJobBean<CustomTableRecordDto> {


	private static final long serialVersionUID = -1117556720357725851L;
	@Inject
	private AsyncSelfDeclarationJobBean asyncSelfDeclarationJobBean;
	@Inject
	private TerminalService terminalService;
	@Inject
	private SubscriptionService subscriptionService;
	@Inject
	private SubscriptionApi subscriptionApi;
	@Inject
	private InvoiceServiceIngenico invoiceServiceIngenico;
	@Inject
	private BiztalkService biztalkService;
	@Inject
	private ServiceInstanceService serviceInstanceService;

	/**
	 * Set once per run in initJobAndGetDataToProcess and read for every record, so that method
	 * must run before any record is processed.
	 */
	private Long nbRuns;

	/**
	 * NEVER makes the container run execute outside any transaction and reject a caller that
	 * already holds one.
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		// Passes initJobAndGetDataToProcess as the data source and
		// createOrUpdateTerminalsForCustomer as the per-record processor; the three remaining
		// hooks are null.
		super.execute(result, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateTerminalsForCustomer, null, null, null);
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		return true;
	}

	private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl result) {
		nbRuns = (Long) getParamOrCFValue(result.getJobInstance(), "nbRuns", 1L);
		// A value of -1 means one worker per available processor, e.g. 8 on an eight-core host.
		if (nbRuns == -1)
			nbRuns = (long) Runtime.getRuntime().availableProcessors();

		// The true argument here differs from the terminal report job, which passes false.
		return terminalService.initJobAndGetDataToProcess(true);

	}

	private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
		// The terminal service and the async workers fill these four collections, and every exit
		// path passes them to updateSlmFileStatus.
		List<Boolean> completed = new ArrayList<>();
		StringBuilder errorHistory = new StringBuilder();
		Map<String, Integer> subscriptionKoMap = new HashMap<>();
		Map<String, Integer> subscriptionOkMap = new HashMap<>();

		// entree custom entity
		ReportRequestDTO reportRequestDTO = null;
		// Objects.toString turns a missing value into the text "null", so these locals are never
		// null.
		String billingAccountCode = Objects.toString(customEntityInstance.getValues().get("billing_account_code"), "null");
		String filenameLower = Objects.toString(customEntityInstance.getValues().get("filename"), "null");
		// creation du dto du reporting
		try {
			// On a parse failure the status is saved with a single false flag before the business
			// exception stops this record.
			reportRequestDTO = terminalService.generateJson(terminalService.getPathForSLMFile(filenameLower, billingAccountCode));
		} catch (Exception e) {
			completed.add(false);
			Log.error(e.getMessage());

			String message = String.format("error to generate json from file %s %s", filenameLower, billingAccountCode);
			errorHistory.append("\n*").append(message);
			jobExecutionResult.addReport(message);
			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			throw new IngenicoBusinessException(message);
		}

		try {

			// The service appends flags, error notes and KO counts while returning the terminals
			// to process.
			List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherence(reportRequestDTO, true, completed, jobExecutionResult, errorHistory, subscriptionKoMap);

			List<Future<String>> futures = new ArrayList<>();
			// Each work set built from nbRuns goes to its own async call, which receives the same
			// history, maps, report month and gidate.
			SubListCreator<TerminalDTO> subListCreator = new SubListCreator(terminalDTOList, nbRuns.intValue());
			while (subListCreator.isHasNext()) {
				futures.add(asyncSelfDeclarationJobBean.launchAndForget(subListCreator.getNextWorkSet(), jobExecutionResult, errorHistory, subscriptionKoMap,
						subscriptionOkMap, reportRequestDTO.getMonth(), reportRequestDTO.getGidate()));
			}

			// Blocks until every work set finishes, so the usage update and charge below happen
			// only after all terminals are handled.
			JobUtils.waitForFuturesToComplete(futures, jobExecutionResult, this.getClass().getName());

			//Service Usage Update for Self Declaration
			Subscription subscription = subscriptionService.findByCode(terminalDTOList.get(0).getSubscriptionCode());
			List<ServiceInstance> serviceInstanceList = subscription.getServiceInstances();
			// Takes the first service instance whose code contains "SELF" and adds the terminal
			// count to its quantity, e.g. 5 plus 3 terminals gives 8; with no match, get() throws
			// and the record is reported as failed.
			Optional<ServiceInstance> serviceInstance = serviceInstanceList.stream().filter(qt -> qt.getCode().contains("SELF")).findFirst();
			serviceInstance.get().setQuantity(serviceInstance.get().getQuantity().add(new BigDecimal(terminalDTOList.size())));
			serviceInstanceService.update(serviceInstance.get());

			//Exceptional Charge
			ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(subscription);
			subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);

			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			String message = String.format("Processing file [%s] [%s] terminals: [%s]", filenameLower == null ? "" : filenameLower, billingAccountCode == null ? "" : billingAccountCode, TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
			errorHistory.append("\n").append(message);
			jobExecutionResult.addReport(message);

		} catch (Exception e) {

			// Adds a false flag only when no step recorded one, so a failure is never saved with
			// an empty flag list.
			if (completed.isEmpty()) {
				completed.add(false);
			}

			Log.error(e.getMessage());
			Log.error(e.getStackTrace());
			String message = String.format("Error processing file [%s] [%s] terminals: [%s]", filenameLower == null ? "" : filenameLower, billingAccountCode == null ? "" : billingAccountCode, TerminalService.buildSubscriptionMap(subscriptionKoMap, subscriptionOkMap));
			errorHistory.append("\n").append(message);
			errorHistory.append("\n").append(e.getMessage());
			jobExecutionResult.addReport(message);
			terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString(), subscriptionKoMap, subscriptionOkMap);
			throw new IngenicoBusinessException(e.getMessage());
		}


	}

	/**
	 * Requests the "OS_CH_SELF_DECLARATION" charge once on this subscription, using the computed
	 * amount both with and without tax and the current time as operation date.
	 */
	private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(Subscription subscription) {

		double billedAmount = calculateExceptionalCharge(subscription);

		ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
		oneShotChargeInstanceRequestDto.setQuantity(BigDecimal.ONE);
		oneShotChargeInstanceRequestDto.setCreateWallet(true);
		oneShotChargeInstanceRequestDto.setOneShotCharge("OS_CH_SELF_DECLARATION");
		oneShotChargeInstanceRequestDto.setSubscription(subscription.getCode());
		oneShotChargeInstanceRequestDto.setAmountWithoutTax(BigDecimal.valueOf(billedAmount));
		oneShotChargeInstanceRequestDto.setAmountWithTax(BigDecimal.valueOf(billedAmount));
		oneShotChargeInstanceRequestDto.setOperationDate(new Date());
		return oneShotChargeInstanceRequestDto;
	}

	private void sendInvoiceToBiztalk(Invoice invoice, JobExecutionResultImpl jobExecutionResult) {

		Map<String, String> materialMap = biztalkService.getAllMaterialsFromSeller(invoice.getSeller(), jobExecutionResult);

		String biztalkPayload = biztalkService.createBiztalkPayload(invoice, materialMap, jobExecutionResult);

		HttpResponse httpResponse = biztalkService.sendPayloadToBiztalk(biztalkPayload);

		BiztalkResponseDTO biztalkResponseDTO = JobUtils.createBiztalkResponseDto(httpResponse.body().toString());

		if (biztalkResponseDTO.getGlobalStatus().equals("S")) {
			log.info("OK - The invoice {} has been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), ((BusinessFeedback) biztalkResponseDTO.getBusinessFeedbacks()
					.getBusinessFeedback().get(0)).getInternalReference());
			invoiceServiceIngenico.updateInvoiceSentStatus(invoice, biztalkPayload, ((BusinessFeedback) biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0))
					.getInternalReference());


		} else {
			log.info("KO - The invoice {} has not been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), ((BusinessFeedback) biztalkResponseDTO.getBusinessFeedbacks()
					.getBusinessFeedback().get(0)).getInternalReference());
			invoiceServiceIngenico.updateInvoiceErrorStatus(invoice, biztalkPayload, ((Detail) ((BusinessFeedback) biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0))
					.getDetails().getDetail().get(0)).getMessage());
		}
	}

	/**
	 * Multiplies the "CF_SI_INITIAL_QUANTITY" custom field of the "PR_SELF_DECLARATION" instance
	 * by the unit amount and by the months DateUtils counts from now to the next invoice date;
	 * e.g. 10 × 2.5 × 3 gives 75.0.
	 */
	private static double calculateExceptionalCharge(Subscription subscription) {
		Double unitAmount = getUnitAmount(subscription);
		Date nextInvoiceDate = subscription.getUserAccount().getBillingAccount().getNextInvoiceDate();
		LocalDateTime billingDate = LocalDateTime.now();
		LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
		int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
		ServiceInstance serviceInstance =                subscription.getServiceInstances()
				.stream()
				.filter(qt -> qt.getCode().equals("PR_SELF_DECLARATION"))
				.findFirst()
				.get();
		// Unboxing the Long throws NullPointerException when the custom field has no value.
		long initialQuantity = (Long) serviceInstance.getCfValues().getValue("CF_SI_INITIAL_QUANTITY");

		return initialQuantity * unitAmount * monthBetween;


	}

	/**
	 * Reads attribute "ZA01" from the "PR_SELF_DECLARATION" service instance. An absent attribute gives 0.0,
	 * which makes the whole charge zero.
	 */
	private static Double getUnitAmount(Subscription subscription) {

		List<ServiceInstance> serviceInstanceList = subscription.getServiceInstances();

		// get() throws NoSuchElementException when no "PR_SELF_DECLARATION" instance exists; only
		// the attribute lookup may be empty.
		Optional<AttributeInstance> attributeInstance = serviceInstanceList.stream()
				.filter(si -> si.getCode().equals("PR_SELF_DECLARATION"))
				.findFirst()
				.get()
				.getAttributeInstances()
				.stream()
				.filter(qt -> qt.getAttribute().getCode().equals("ZA01"))
				.findFirst();
		Double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue().doubleValue() : 0.0;
		return unitAmount;
	}
}
