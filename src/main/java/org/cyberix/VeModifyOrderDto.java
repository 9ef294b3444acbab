package org.cyberix;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.cyberix.api.dto.CustomFieldsDto;

/**
 * Order modification sent to /ve/order/modifyOrder: the subscription of the order and the custom
 * field values to set on it.
 */
public class VeModifyOrderDto {

	/** The subscription code. */
	@JsonProperty("subscriptionCode")
	private String subscriptionCode;

	/** The custom fields. */
	@JsonProperty("customFields")
	private CustomFieldsDto customFields;

	public String getSubscriptionCode() {
		return subscriptionCode;
	}

	public void setSubscriptionCode(String subscriptionCode) {
		this.subscriptionCode = subscriptionCode;
	}

	public CustomFieldsDto getCustomFields() {
		return customFields;
	}

	public void setCustomFields(CustomFieldsDto customFields) {
		this.customFields = customFields;
	}
}
