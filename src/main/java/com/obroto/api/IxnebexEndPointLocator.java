/*
 * Resolves the configured endpoint of an Ixnebex service in three steps. The provider's
 * CF_PRV_CHOICE_CMD_SOUS custom field picks an environment prefix from a fixed map, the service
 * adds its property core, and the joined name is read through ParamBean. The two EJB references
 * are looked up once, when the class loads, and every call shares them. The provider field and the
 * property are fetched again on each call.
 */
package com.obroto.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.crm.impl.ProviderService;

import com.obroto.contrat.ObrotoContratConstants;

public abstract class IxnebexEndPointLocator {

    private static ProviderService providerService = (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
    private static ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName());

	/**
	 * Keys are the accepted values of the provider field and are matched exactly, case included,
	 * so "homologation" fails. Each value ends with a dot so that it joins the property core
	 * directly.
	 */
	private static final Map<String, String> TARGET_SERVICE_SUFFIX = new HashMap<>();
	
	static {
		TARGET_SERVICE_SUFFIX.put("IXNEBEX_PROD", "ixnebex.prod.");
		TARGET_SERVICE_SUFFIX.put("HOMOLOGATION", "ixnebex.homologation.");
		TARGET_SERVICE_SUFFIX.put("BOUCHONS", "ixnebex.bouchons.");
		TARGET_SERVICE_SUFFIX.put("OPENCELL", "ixnebex.opencell.");
	}
	
	public static String getEndPoint(IxnebexService ixnebexService) {
		
		if(ixnebexService == null) {
			throw new BusinessException("Param ixnebexService cannot be empty");
		}

		Provider provider = providerService.getProvider();
		String targetWebService = (String)provider.getCfValue(ObrotoContratConstants.CF_PRV_CHOICE_CMD_SOUS);
		// If the field is unset, the target is null, and HashMap.get(null) returns null because no
		// null key was put. So that case also ends in the Unknown Target Service error.
		String propertySuffix = TARGET_SERVICE_SUFFIX.get(targetWebService);
		if(propertySuffix == null) {
			throw new BusinessException("Unknown Target Service: "+targetWebService);
		}
				
		String propertyCore = ixnebexService.getPropertyCore();
        ParamBean paramBeanInstance = paramBeanFactory.getInstance();
		// The property name is the environment prefix plus the service core, e.g.
		// "ixnebex.homologation." + "consulter.affaire" gives
		// "ixnebex.homologation.consulter.affaire".
		String endPoint = paramBeanInstance.getProperty(propertySuffix+propertyCore, null);
		if(StringUtils.isBlank(endPoint)) {
			throw new BusinessException("Property '"+propertySuffix+propertyCore+"' not configured for "+ixnebexService.name()+" Service.");
		}
		
		// Blank values are rejected just above, so trim only strips surrounding whitespace from a
		// real value.
		return endPoint.trim();
	}
}
