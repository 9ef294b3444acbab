/*
 * Shared settings for the sales journal export. They cover the header line of export columns,
 * folder names under a base export path, the field delimiter and two date patterns. Several header
 * names, such as XBLNR, BLART, BSCHL and WRBTR, match column aliases produced by
 * ComptaScriptHelper's queries.
 */
package com.oc.compta;

import java.text.SimpleDateFormat;

public class ComptaConstants {
	
	//compta
	  public static final String HEADER_SALES = " ,BUKRS,HKONT / LIFNR / KUNNR,XBLNR,ACCTYPE,ACC_PRINCIPLE,BLART,BSCHL,BLDAT,BUDAT,BKTXT,SGTXT,XREF1_HD,XREF2_HD,STAT_CON,ACPI_UMSKZ,WRBTR,DMBTR,WAERS,HWAER,ACPI_ZTERM,ZFBDT,ZBD1T,ZBD1P,ZBD2T,ZBD2P,ZBD3T,SKFBT,ZLSPR,ZLSCH,BVTYP,MSCHL,MWSKZ,MNTTVA,VALUT,BEWAR,KOSTL,PRCTR,AUFNR,FKBER,RASSC,FB_SEGMENT,ZUONR,XREF1,XREF2,XREF3,MENGE,MEINS,EBELNR,EBELP,HBKID,HKTID,WT_KEY,WT_QSSHB,WT_QBSHB,WT_QSSHB,WT_QSSHB,WT_KEY,WT_QSSHB,WT_QSSHB,WT_QSSHB,WT_QSSHB,WT_KEY,WT_QSSHB,WT_QSSHB,WT_QSSHB,WT_QSSHB,S_URL_KEY";
	  /**
	   * Relative folder names, apart from FOLDER_BASE_SALES_JOURNAL, which is an absolute path.
	   */
	  public static final String  FOLDER_IN_PROGRESS = "in_process";
	  public static final String  FOLDER_WORK = "work";
	  public static final String  FOLDER_ARCHI = "archi";
	  public static final String  FOLDER_OUT = "out";
	  public static final String  FOLDER_BASE_SALES_JOURNAL = "/exports/compta/journal_des_ventes";
	  public static final String  DELIMITER=";";
	  
	  /**
	   * Produces eight digits in year, month, day order with no separators; sdf_mmyyyy produces
	   * six digits in month, year order.
	   */
	  public static final SimpleDateFormat sdf_yyyymmdd = new SimpleDateFormat("yyyyMMdd");
		public static final SimpleDateFormat sdf_mmyyyy = new SimpleDateFormat("MMyyyy");

}
