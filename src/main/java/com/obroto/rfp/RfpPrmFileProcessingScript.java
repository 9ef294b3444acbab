package com.obroto.rfp;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpDetail;
import org.cyberix.service.rfp.RfpDetailService;

/**
 * Attaches the PRMs of the files dropped in "inputDir" (CSV or Excel, column PRM) to the RFP
 * "rfpId": each known PRM not yet attached gets its RFP detail; an unknown, badly formatted or
 * already attached PRM is rejected with its reason.
 */
public class RfpPrmFileProcessingScript extends RfpFileProcessingScript {

	private static final String PRM_COLUMN = "PRM";
	/**
	 * matches() requires the whole trimmed reference to be exactly 14 digits.
	 */
	private static final String VALID_PRM_REGEX = "\\d{14}";

	protected transient RfpDetailService rfpDetailService = (RfpDetailService) getServiceInterface(RfpDetailService.class.getSimpleName());

	private transient Rfp rfp;

	public RfpPrmFileProcessingScript() {
		super();
		// The first line must begin with PRM, optionally after a quote, in any case. The \b
		// rejects a longer name such as PRMX.
		csvHeaderPattern = "(?i)^\"?" + PRM_COLUMN + "\\b";
	}

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		Object rfpId = methodContext.get("rfpId");
		// A missing id, or one with no matching RFP, fails before the base run starts, so the job
		// context gets no report.
		rfp = rfpId == null ? null : rfpDetailService.getEntityManager().find(Rfp.class, Long.valueOf(rfpId.toString().trim()));
		if (rfp == null) {
			throw new BusinessException("RFP introuvable : " + rfpId);
		}
		super.execute(methodContext);
	}

	/**
	 * The base hands the lists of processed and rejected lines: an attached PRM goes to the first,
	 * a refused one is thrown and the base rejects it with the message.
	 */
	@Override
	public void processRow(Map<String, String> values, List<Map<String, String>> linesProcessed, List<Map<String, String>> linesRejected) {
		String reference = values.get(PRM_COLUMN) == null ? "" : values.get(PRM_COLUMN).trim();
		if (!reference.matches(VALID_PRM_REGEX)) {
			throw new BusinessException("Format de PRM invalide : " + reference);
		}
		// Only a non-archived PRM with that reference counts, and the first one found is used.
		Prm prm = rfpDetailService.getEntityManager()
				.createQuery("select p from Prm p where p.reference = :reference and p.archived = false", Prm.class)
				.setParameter("reference", reference).getResultList().stream().findFirst().orElse(null);
		if (prm == null) {
			throw new BusinessException("PRM inconnu : " + reference);
		}
		if (rfpDetailService.isPrmAndRfpLinked(reference, rfp.getId())) {
			throw new BusinessException("PRM déjà rattaché à la RFP : " + reference);
		}
		RfpDetail rfpDetail = new RfpDetail();
		rfpDetail.setRfp(rfp);
		rfpDetail.setPrm(prm);
		rfpDetailService.create(rfpDetail);
		linesProcessed.add(values);
	}
}
