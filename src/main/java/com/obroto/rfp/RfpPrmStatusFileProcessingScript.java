package com.obroto.rfp;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.service.rfp.RfpDetailService;

/**
 * Status update (MAJ_STATUS) of the PRMs of an RFP from the one file dropped in "inputDir" (CSV or
 * Excel, columns PRM and STATUT = OK, KO or NULL): the status "statusType" of the context (MFI load
 * curve demand, MFA billed readings, ITC contractual data, MFI_INDEX index demand) of each PRM
 * attached to the RFP "rfpId" is set; a PRM not attached or an unknown status is rejected.
 */
public class RfpPrmStatusFileProcessingScript extends RfpProjectionFileProcessingScript {

	private static final String PRM_COLUMN = "PRM";
	private static final String STATUS_COLUMN = "STATUT";

	protected transient RfpDetailService rfpDetailService = (RfpDetailService) getServiceInterface(RfpDetailService.class.getSimpleName());

	private transient Long rfpId;
	private transient String sqlColumn;

	public RfpPrmStatusFileProcessingScript() {
		super();
		// The first line must start with PRM then STATUT, each optionally quoted and joined by a
		// literal ";" whatever csvSeparator is.
		csvHeaderPattern = "(?i)^\"?" + PRM_COLUMN + "\"?;\"?" + STATUS_COLUMN + "\\b";
	}

	@Override
	public Operation getOperation() {
		return Operation.MAJ_STATUS;
	}

	@Override
	public void execute(Map<String, Object> context) throws BusinessException {
		// A missing rfpId becomes the text "null" and fails Long.valueOf before the base run
		// starts.
		rfpId = Long.valueOf(String.valueOf(context.get("rfpId")).trim());
		String statusType = String.valueOf(context.getOrDefault("statusType", "MFI")).trim();
		// Only these fixed column names reach the SQL text below. Any other type fails the run
		// before files are read.
		switch (statusType) {
			case "MFI":
				sqlColumn = "rfd_load_curve_demand_status_id";
				break;
			case "MFA":
				sqlColumn = "rfd_billed_meter_readings_status_id";
				break;
			case "ITC":
				sqlColumn = "rfd_ixnebex_contractual_data_status_id";
				break;
			case "MFI_INDEX":
				sqlColumn = "rfd_load_index_demand_status_id";
				break;
			default:
				throw new BusinessException("Type de statut inconnu : " + statusType);
		}
		super.execute(context);
	}

	@Override
	public void processRow(Map<String, String> values, List<Map<String, String>> processedLines, List<Map<String, String>> rejectedLines) {
		String reference = values.get(PRM_COLUMN) == null ? "" : values.get(PRM_COLUMN).trim();
		RfpStatusEnum status = RfpStatusEnum.fromString(values.get(STATUS_COLUMN) == null ? "" : values.get(STATUS_COLUMN).trim());
		// Updates only the non-archived detail rows of this RFP whose non-archived PRM has the
		// reference. Zero rows updated rejects the line.
		int updated = rfpDetailService.getEntityManager()
				.createNativeQuery("update ao_rfp_detail set " + sqlColumn + " = cast(:statusId as bigint), rfd_updated_at = now() where rfd_rfp_id = :rfpId"
						+ " and rfd_archived = false and rfd_prm_id in (select prm_id from ao_prm where prm_reference = :reference and prm_archived = false)")
				.setParameter("statusId", status.getId() == null ? null : status.getId().toString())
				.setParameter("rfpId", rfpId)
				.setParameter("reference", reference)
				.executeUpdate();
		if (updated == 0) {
			throw new BusinessException("PRM non rattaché à la RFP : " + reference);
		}
		processedLines.add(values);
	}
}
