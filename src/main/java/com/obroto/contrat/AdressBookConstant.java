/*
 * Holds string constants for an address book store: the table names for the address book and its
 * role, fonction, billing, customer, user and customer account link tables, the column names in
 * those tables, and one status value. These are plain strings, so a misspelt name fails only when
 * the database sees it.
 */
package com.obroto.contrat;

public class AdressBookConstant {
	
	//Static
	//Tab
	public static final String TAB_CT_ADDRESS_BOOK="ct_address_book";
	public static final String TAB_CT_ADDRESS_BOOK_ROLES="ct_address_book_roles";
	public static final String TAB_CT_ADDRESS_BOOK_FONCTIONS="ct_address_book_fonctions";
	public static final String TAB_CT_ADDRESS_BOOK_BA="ct_address_book_ba";
	public static final String TAB_CT_ADDRESS_BOOK_CA="ct_address_book_ca";
	public static final String TAB_CT_ADDRESS_BOOK_UA="ct_address_book_ua";
	public static final String TAB_CT_ADDRESS_BOOK_CUSTOMER="ct_address_book_customer";
	
	//Common
	public static final String CF_AB_CREATED ="created";
	/**
	 * Audit column names shared by the address book tables, per the grouping comment above.
	 */
	public static final String CF_AB_CREATOR = "creator";
	public static final String CF_AB_UPDATED ="updated";
	public static final String CF_AB_UPDATER = "updater";
	
	//ct_address_book
	public static final String CF_AB_TITLE_ID="title_id";
	public static final String CF_AB_FIRSTNAME="firstname";
	public static final String CF_AB_LASTNAME="lastname";
	public static final String CF_AB_EMAIL="email";
	public static final String CF_AB_MOBILE="mobile";
	public static final String CF_AB_PHONE="phone";
	public static final String CF_AB_ADDRESS_BOOK_FONCTION_ID="fonction_id";
	public static final String CF_AB_ADDRESS_BOOK_STATUS ="status";
	/**
	 * This is a value to store in the status column, not a column name, which is why it lacks the
	 * CF_ prefix.
	 */
	public static final String AB_ADDRESS_BOOK_STATUS_ACTIVE="ACTIVE";
	
	//ct_address_book_roles
	public static final String CF_AB_ROLE="role";
	
	//ct_address_book_fonctions
	public static final String CF_AB_FONCTION="fonction";
	
	// ct_address_book_ba
	public static final String CF_AB_ADDRESS_BOOK_ID="address_book_id";
	public static final String CF_AB_BILLING_ACCOUNT_ID="billing_account_id";
	public static final String CF_AB_VALID_FROM="valid_from";
	public static final String CF_AB_VALID_TO="valid_to";
	
	//ct_address_book_ua
	public static final String CF_AB_ADDRESS_BOOK_ROLE_ID="role_id";
	
	//ct_address_book_customer
	public static final String CF_AB_USER_ACCOUNT_ID="user_account_id";
	public static final String CF_AB_CUSTOMER_ACCOUNT_ID="customer_account_id";
	public static final String CF_AB_CUSTOMER_ID = "customer_id";

	/**
	 * Declared after all the commented table sections, so no comment ties type_id to a table.
	 */
	public final static String CF_AB_ADDRESS_BOOK_TYPE_ID="type_id";
}
