/*
 * Checks that each pair of subscription code and customer code in a request maps to a subscription
 * with no termination date, and answers with an HTTP response. Checks run in a fixed order: caller
 * role, then the request body and its reference, then the pair count, then one database lookup per
 * pair. Failing pairs are collected and returned together. Any exception thrown after the role
 * check becomes a 500 response, whose message comes from getMessageError.
 */
package com.obroto.api;

import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.Query;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.chequeEnergie.ChequeEnergieActionStatus;
import org.cyberix.api.dto.chequeEnergie.ChequeEnergieActionStatusCheque;
import org.cyberix.api.dto.chequeEnergie.ChequeEnergieActionStatusChequeResult;
import org.cyberix.api.dto.chequeEnergie.ChequeEnergieDto;
import org.cyberix.api.dto.chequeEnergie.ChequeEnergieStatusEnum;
import org.cyberix.api.dto.chequeEnergie.CoupleDTO;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.SubscriptionService;

public class ObrotoChequeEnergieApi extends BaseApi {


	/**
	 * The role the current user must hold. Without it, getChequeEnergie returns 401 before
	 * anything else is read.
	 */
	private static final String API_CHQ_NRJ_ACCESS_ROLE = "APIChqNRJAccess";

	public static final String PARAM_JSON_PARAM = "params";

	public static final Integer HTTP_SUCCESS_CODE = 200;

	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;

	/**
	 * injected @{link SubscriptionService} instance
	 */
	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * Supplies the ParamBean from which the expected reference is read on every call.
	 */
	@Inject
	private ParamBeanFactory paramBeanFactory;

	/** The current user. */
	@Inject
	@CurrentUser
	protected CyberixUser currentUser;

	/**
	 * Vérifie que chaque couple (code contrat, code client) correspond à une souscription active
	 *
	 * @param chequeEnergieDto la référence et les couples à vérifier
	 * @return OK si tous les couples sont valides, sinon une réponse d'erreur
	 */
	public Response getChequeEnergie(ChequeEnergieDto chequeEnergieDto) {
		ParamBean param=paramBeanFactory.getInstance();
		// Defaults to empty when the property is unset. Because blank references are rejected
		// first, an unset property makes every request fail the reference check.
		String REFERENCE_ENV = param.getProperty("ce.reference", "");
		// A set, so pairs are de-duplicated by CoupleDTO's equals and hashCode.
		HashSet<CoupleDTO> invalides = new HashSet<>();
		String subCode = null;
		String customerCode = null;

		// This check sits outside the try, so it is not covered by the 500 handler.
		if (!currentUser.hasRole(API_CHQ_NRJ_ACCESS_ROLE)) {
			return Response.status(Status.UNAUTHORIZED).entity(new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, "User does not have required role")).build();}

			try {if(chequeEnergieDto==null) {
				return Response.status(Status.BAD_REQUEST).entity(new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED,
						"Missing Parameter chequeEnergieDto")).build();
			}



			String reference = chequeEnergieDto.getReference();
			if (StringUtils.isBlank(reference)) {
				return Response.status(Status.BAD_REQUEST).entity(
						new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, "Missing Parameter reference")).build();
			}

			// The reference must match the configured value exactly, including case.
			if (!reference.equals(REFERENCE_ENV)) {
				return Response.status(Status.BAD_REQUEST).entity(
						new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, "la valeur de la reference n'est pas valide"))
						.build();
			}

			List<CoupleDTO> couples = chequeEnergieDto.getCouples();
			if (couples == null || couples.size() == 0) {
				return Response.status(Status.BAD_REQUEST)
						.entity(new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, "Missing Parameter bloc couples"))
						.build();
			}
			// A list of 1001 pairs is rejected here with result "0" before any query runs.
			if (couples.size() > 1000) {
				return Response.status(Status.BAD_REQUEST)
						.entity(new ChequeEnergieActionStatusChequeResult("0"))
						.build(); }

			// Matches subscriptions by code whose customer, reached through user account, billing
			// account and customer account, has the given code. Terminated subscriptions are
			// excluded.
			String jpqlQuery = "select 1 from Subscription where code=:subCode and userAccount.billingAccount.customerAccount.customer.code=:codeCust and terminationDate is null ";

			// Built once and reused, with both parameters overwritten on each iteration.
			Query query = subscriptionService.getEntityManager().createQuery(jpqlQuery);

			for (CoupleDTO couple : couples) {
				// One blank field ends the whole request with 400, discarding results for pairs
				// already checked.
				if (StringUtils.isBlank(couple.getChamp1()) || couple.getChamp1() == null || StringUtils.isBlank(couple.getChamp2()) || couple.getChamp2() == null) {
					return Response.status(Status.BAD_REQUEST).entity(new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, "Missing Parameter champ1 et/ou champ2")).build();
				}

				subCode = couple.getChamp1();
				customerCode = couple.getChamp2();
				System.out.println("codeContrat: "+subCode);
				System.out.println("codeClient: "+customerCode);
				query.setParameter("subCode", subCode)
						.setParameter("codeCust", customerCode);
				// getSingleResult throws for zero rows or several rows. Any exception here marks
				// the pair invalid rather than failing the request.
				try {
					query.getSingleResult();
				} catch (Exception exception) {
					invalides.add(couple);
				}
			}
			// If any pair failed, the response is 400 with result "1" and every failing pair.
			if (invalides.size() > 0) {
				return Response.status(Status.BAD_REQUEST).entity(new ChequeEnergieActionStatusCheque("1", invalides)).build();
			}

			// All pairs matched, so the response is 200 with no body.
			return Response.status(Status.OK).build();

		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Status.INTERNAL_SERVER_ERROR)
					.entity(new ChequeEnergieActionStatus(ChequeEnergieStatusEnum.FAILED, getMessageError(e)))
					.build();
		}

	}

	/**
	 * Returns the root cause's message when the exception wraps another one, for example a
	 * database error inside a persistence exception. Otherwise it returns the exception's own
	 * message.
	 */
	private String getMessageError(Exception e) {

		if (e.getCause() != null) {

			return ExceptionUtils.getRootCause(e).getLocalizedMessage();
		} else {
			return e.getLocalizedMessage();
		}

	}



}
