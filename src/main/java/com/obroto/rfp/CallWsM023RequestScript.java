package com.obroto.rfp;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;

import com.obroto.api.IxnebexService;

/**
 * M023 request to the grid operator for the type given by "requestType" of the context:
 * MFI (load curves, service CommandeHistoriqueDonneesMesuresFines), INDEX (index readings, same
 * service), MFA (billed readings, CommandeHistoriqueDonneesMesuresFacturantes) or ITC (technical
 * and contractual data, CommandeInformationsTechniquesEtContractuelles, without dates). The PRMs
 * are the "prmList" (separated by ';') or those of the RFPs "rfpId" with the status "prmStatus";
 * "startDate"/"endDate" default to one year ago and today.
 */
public class CallWsM023RequestScript extends CallWsM023Script {

	private static final long serialVersionUID = 1L;

	private static final String REQUEST_TYPE = "requestType";
	private static final String PRM_STATUS = "prmStatus";

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		// A key that is present with a null value does not get the default: String.valueOf gives
		// "null", which falls to the default branch and fails.
		requestType = String.valueOf(methodContext.getOrDefault(REQUEST_TYPE, "MFI")).trim();
		statusParam = PRM_STATUS;
		requestPeriod = -1;
		switch (requestType) {
			case "MFI":
			case "INDEX":
				ixnebexService = IxnebexService.CommandeHistoriqueDonneesMesuresFines;
				handleDates = true;
				break;
			case "MFA":
				ixnebexService = IxnebexService.CommandeHistoriqueDonneesMesuresFacturantes;
				handleDates = true;
				break;
			case "ITC":
				ixnebexService = IxnebexService.CommandeInformationsTechniquesEtContractuelles;
				handleDates = false;
				break;
			default:
				throw new BusinessException("Unknown M023 request type: " + requestType);
		}
		// The parent's execute reads the fields set above, so they must be assigned before this
		// call.
		super.execute(methodContext);
	}
}
