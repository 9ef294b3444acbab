package com.cytemex.utils;

/**
 * Pairs an error message with the operation de traitement it was raised for.
 */
public class ConformiteCheckRejectDto {
	private String errMsg;
	private String opeartionDeTraitement;

	/**
	 * Both fields may be reassigned later through the setters.
	 */
	public ConformiteCheckRejectDto(String errMsg, String opeartionDeTraitement) {
		this.errMsg = errMsg;
		this.opeartionDeTraitement = opeartionDeTraitement;
	}

	/**
	 * @return the errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @param errMsg the errMsg to set
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * @return the opeartionDeTraitement
	 */
	public String getOpeartionDeTraitement() {
		return opeartionDeTraitement;
	}

	/**
	 * @param opeartionDeTraitement the opeartionDeTraitement to set
	 */
	public void setOpeartionDeTraitement(String opeartionDeTraitement) {
		this.opeartionDeTraitement = opeartionDeTraitement;
	}
}
