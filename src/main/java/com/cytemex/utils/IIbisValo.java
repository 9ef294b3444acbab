package com.cytemex.utils;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;

/**
 * Valuation hooks: one builds a wallet operation from a ValoDto, the other narrows a batch of
 * ValoDtos before use.
 */
public interface IIbisValo {
	/**
	 * 
	 * @param meterSpringLoadDto
	 * @param walletOperation
	 * @param reprise
	 * @return {@link WalletOperation} created from the given parameters
	 * @throws BusinessException
	 */
	WalletOperation produceWalletOperation(ValoDto meterSpringLoadDto, WalletOperation walletOperation, boolean reprise)
			throws BusinessException;

	/**
	 * 
	 * @param valoDtos
	 * @param params
	 * @return List of {@link ValoDto} filtered according to the controls done
	 * @throws BusinessException
	 */
	List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> valoDtos, Map<String, Object> params) throws BusinessException;
}
