package com.obroto.factu.script;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.script.Script;

/**
 * Annule les transactions valorisées ouvertes d'un ordre de traitement (OT, parameter_2 de la
 * transaction).
 * Contexte : "ot" (OT à annuler). Lève une BusinessException quand l'OT est vide ou n'a aucune
 * transaction ouverte ; le nombre de transactions annulées est rendu sous RESULT_VALUE.
 */
public class CancelRatedTransactionsV2Script extends Script {

	private static final long serialVersionUID = 1L;

	private static final String OT = "ot";

	private RatedTransactionService ratedTransactionService = (RatedTransactionService) getServiceInterface(
			RatedTransactionService.class.getSimpleName());

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		String ot = (String) methodContext.get(OT);
		if (StringUtils.isBlank(ot)) {
			throw new BusinessException("OT absent du contexte");
		}
		// A bulk JPQL update bypasses the persistence context, so RatedTransaction entities
		// already loaded keep their old status in memory. Only OPEN rows are touched, so a second
		// run on the same OT updates nothing and throws.
		int nbCanceled = ratedTransactionService.getEntityManager()
				.createQuery("update RatedTransaction rt set rt.status = org.cyberix.model.billing.RatedTransactionStatusEnum.CANCELED"
						+ " where rt.status = org.cyberix.model.billing.RatedTransactionStatusEnum.OPEN and rt.parameter2 = :ot")
				.setParameter(OT, ot).executeUpdate();
		if (nbCanceled == 0) {
			throw new BusinessException("Aucune transaction ouverte pour l'OT " + ot);
		}
		log.info("OT {} : {} transaction(s) annulée(s)", ot, nbCanceled);
		methodContext.put(RESULT_VALUE, nbCanceled);
	}
}
