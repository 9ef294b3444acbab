/*
 * Four message template type names, from MAIL to SMS.
 */
package com.oc.message;

public enum OCMessageTemplateTypeEnum {

	MAIL, MOBILE_MESSAGE, BILL_NOTIFICATION, SMS;

}
