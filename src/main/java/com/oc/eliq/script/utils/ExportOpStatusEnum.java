package com.oc.eliq.script.utils;

/**
 * Status of an export operation of TAB_ELIQ_EXPORT_OP, stored by name.
 */
public enum ExportOpStatusEnum {
	TO_EXPORT,
	/**
	 * A row in IN_PROCESS is refused by createOrUpdateOpExport until its status changes.
	 */
	IN_PROCESS,
	EXPORTED,
	ERROR_EXPORT
}
