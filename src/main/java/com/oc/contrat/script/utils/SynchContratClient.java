/*
 * Builds the data for a customer and contract export, limited to records changed since the last
 * export date. findDataCustomer runs a JPQL query for six customer columns, choosing its filter
 * from how the export day compares with today. findDataContrat loads all subscriptions, keeps the
 * changed ones, and flattens each into a map with fixed French keys, walking user account, billing
 * account, address, invoices, offer and delivery point. The services are looked up once when the
 * class loads and shared by both methods.
 */
package com.oc.contrat.script.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.crm.impl.CustomerService;

/**
 * fonction global
 */
public abstract class SynchContratClient {
	private static CustomerService customerService = (CustomerService) EjbUtils
			.getServiceInterface(CustomerService.class.getSimpleName());
	
	private static SubscriptionService subscriptionService	=	(SubscriptionService)  EjbUtils.getServiceInterface(SubscriptionService.class.getSimpleName());
	private static PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils
			.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());
	
	/**
	 * @description : find the customer data to synchronise
	 * @param lastDateExport
	 * @return list des informations des client a synchronisee
	 */
	@SuppressWarnings("unchecked")
	public static List<Object[]> findDataCustomer( Date lastDateExport ) {
		
		// Each row holds, in order: customer code, title description, first name, last name, email
		// and mobile.
		Date theDayDate =null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		try {
			  // Formatting and reparsing with yyyy-MM-dd drops the time of day, so 14:30 on a day
			  // becomes 00:00 of that day; this lets the export day be compared with today by
			  // equals.
			  theDayDate = sdf.parse(sdf.format(c1.getTime()));
			if(lastDateExport != null) {
				lastDateExport = sdf.parse(sdf.format(lastDateExport.getTime()));	
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
        EntityManager em = customerService.getEntityManager();
		StringBuilder queryBuilder = new StringBuilder("select  c.code ,c.name.title.description ,c.name.firstName, c.name.lastName,c.contactInformation.email ,c.contactInformation.mobile from  Customer c ");
        Query query=null;
		
		
		 // A null lastDateExport, or a parse failure that leaves theDayDate null, falls through to
		 // the unfiltered query and returns every customer.
		 if(lastDateExport!=null && theDayDate!=null) {
			 if(lastDateExport.equals(theDayDate)) {
				 // When the last export was today, only the updated timestamp is checked, by year,
				 // month and day against the current date.
				 queryBuilder.append("  where  year(c.auditable.updated) = year(current_date())  and month(c.auditable.updated) = month(current_date())  and day(c.auditable.updated) = day(current_date())");
				 query = em.createQuery(queryBuilder.toString());  
			 } else {
				 // Otherwise customers updated or created from the start of the export day up to
				 // the current time are returned.
				 queryBuilder.append("  where  (c.auditable.updated between :start and current_timestamp()) OR (c.auditable.created between :start and current_timestamp())");
				   query = em.createQuery(queryBuilder.toString()).setParameter("start",lastDateExport);
			 }
	            
		 }

		else {

			query = em.createQuery(queryBuilder.toString());
		}
		return query.getResultList();
		
	}
	
	/**
	 * With a null lastDateExport every subscription is exported; otherwise the updated timestamp
	 * decides, or the created timestamp when updated is null. A subscription is kept when that
	 * timestamp is at or after lastDateExport, and one without audit data or with both timestamps
	 * null is dropped. Unlike findDataCustomer, lastDateExport is used with its time of day.
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> findDataContrat(Date lastDateExport){
		SimpleDateFormat simpdate = new SimpleDateFormat("yyyy-MM-dd");
		
		List<Map<String, Object>> contrats = new ArrayList<Map<String, Object>>();
		subscriptionService.list().stream().filter((sub)->{ if(lastDateExport != null){ if(sub.getAuditable() != null) {
																								if(sub.getAuditable().getUpdated() != null) {if(sub.getAuditable().getUpdated().after(lastDateExport)|| sub.getAuditable().getUpdated().equals(lastDateExport)) {
																																											return true;}else { return false;}}else {if(sub.getAuditable().getCreated() != null){ if(sub.getAuditable().getCreated().after(lastDateExport) || sub.getAuditable().getCreated().equals(lastDateExport)) {
																																											return true;}else { return false;}}else return false;}}else return false;}return true; }).forEach( (sub) ->{
			
																																											  Map<String,Object> contrat = new HashMap<String,Object>(); 
			 contrat.put("AgreementId",sub.getCode());
			 // Date fields throughout keep the first ten characters of the value's toString.
			 if (sub.getSubscriptionDate().toString().length()>0) contrat.put("Date_debut",sub.getSubscriptionDate().toString().substring(0, 10)); else contrat.put("Date_debut","");
			 if(sub.getStatus()!=null) {
				 String etat=String.valueOf(sub.getStatus());
				  String value ="";
	              // Status names map to French labels; any other status leaves etat as an empty
	              // string.
	              switch(etat.toUpperCase()) {
	              case "ACTIVE" : value = "Actif";
	              break;
	              case "CANCELED" : value = "Annulé";
	              break;
	              case "RESILIATED" : value = "Résilié";
	              break;
	              case "CREATED" : value = "Créé";
	              break;
	              case "CLOSED" : value = "Fermé";
	              break;
				
	              
	              }
	              contrat.put("etat",value);
			 }else { contrat.put("etat","");}
			 // A non-null termination date whose text is empty adds no Date_Fin_Contrat key at
			 // all.
			 if(sub.getTerminationDate()!=null){ if (sub.getTerminationDate().toString().length()>0) contrat.put("Date_Fin_Contrat",sub.getTerminationDate().toString().substring(0, 10));}else contrat.put("Date_Fin_Contrat","");
			  contrat.put("ContactPersonId",sub.getUserAccount().getBillingAccount().getCustomerAccount().getCustomer().getCode());
			  contrat.put("Complement_adresse_1",sub.getUserAccount().getBillingAccount().getAddress().getAddress1());
			  contrat.put("Complement_adresse_2",sub.getUserAccount().getBillingAccount().getAddress().getAddress2());
			  contrat.put("Complement_adresse_3",sub.getUserAccount().getBillingAccount().getAddress().getAddress3());
			  contrat.put("Code postal",sub.getUserAccount().getBillingAccount().getAddress().getZipCode());
			  contrat.put("Ville",sub.getUserAccount().getBillingAccount().getAddress().getCity());
			  if(sub.getUserAccount().getBillingAccount().getAddress().getCountry()!=null) { if(sub.getUserAccount().getBillingAccount().getAddress().getCountry().getDescription()!=null)contrat.put("Pays",sub.getUserAccount().getBillingAccount().getAddress().getCountry().getDescription()); else contrat.put("Pays","");} else contrat.put("Pays","");
			  
			   // Invoice 0 is reported as the latest invoice date and the final list entry as the
			   // first, so the result depends on the list's order; with one invoice both keys get
			   // the same date.
			   if(sub.getUserAccount().getBillingAccount().getInvoices().size()>0) {
				   if(sub.getUserAccount().getBillingAccount().getInvoices().get(0).getInvoiceDate()!=null) {
				        if( (sub.getUserAccount().getBillingAccount().getInvoices().get(0).getInvoiceDate().toString()).length()>0) contrat.put("Date_de_derniere_facture",sub.getUserAccount().getBillingAccount().getInvoices().get(0).getInvoiceDate().toString().substring(0, 10)); 
				   }else contrat.put("Date_de_derniere_facture","");
				   if(sub.getUserAccount().getBillingAccount().getInvoices().get(sub.getUserAccount().getBillingAccount().getInvoices().size()-1).getInvoiceDate()!=null) {
				        if( (sub.getUserAccount().getBillingAccount().getInvoices().get(sub.getUserAccount().getBillingAccount().getInvoices().size()-1).getInvoiceDate().toString()).length()>0) contrat.put("Date_de_premiere_facture",sub.getUserAccount().getBillingAccount().getInvoices().get(sub.getUserAccount().getBillingAccount().getInvoices().size()-1).getInvoiceDate().toString().substring(0, 10)); 
				   }else contrat.put("Date_de_premiere_facture","");
			   }else { contrat.put("Date_de_derniere_facture",""); contrat.put("Date_de_premiere_facture","");}
			   
			  // The direct-debit day is copied as the raw custom-field value from the billing
			  // account, or an empty string when it is unset.
			  if( sub.getUserAccount().getBillingAccount().getCfValue("cf_ba_selected_directdebit_day")!=null) contrat.put("jour_de_prelevement",sub.getUserAccount().getBillingAccount().getCfValue("cf_ba_selected_directdebit_day"));
			  else contrat.put("jour_de_prelevement","");
			   contrat.put("Offre",sub.getOffer().getDescription());
			    PointOfDeliveryElec podElect =null;
			    // Only the first access point is read. If it has no pod reference or the code
			    // finds no delivery point, neither numero_de_PCE_PRM nor energie is added to the
			    // map.
			    if(sub.getAccessPoints()!=null && sub.getAccessPoints().size()>0) {
			    	EntityReferenceWrapper	podWrapper =(EntityReferenceWrapper) sub.getAccessPoints().get(0).getCfValue("cf_access_pod_id");
			    	if(podWrapper!=null) {
			    		podElect = (PointOfDeliveryElec) pointOfDeliveryElecService.findByCode(podWrapper.getCode());
			    		if(podElect!=null) {
			    			contrat.put("numero_de_PCE_PRM",podElect.getCode());
			    			// The label PointOfDeliveryEnergyTypeEnum.elec is shown as
			    			// "Electricité"; any other energy type keeps its raw label.
			    			if(podElect.getEnergyType().getLabel().equals("PointOfDeliveryEnergyTypeEnum.elec")) {
			        			contrat.put("energie","Electricité");
			        		}else contrat.put("energie",podElect.getEnergyType().getLabel());
			    		} 
				    	
			    	}
			    	
			    }else {
			    	contrat.put("numero_de_PCE_PRM","");
		    		contrat.put("energie","");
			    }
			    if (sub.getSubscriptionDate().toString().length()>0) contrat.put("Date_souscription",sub.getSubscriptionDate().toString().substring(0, 10));  else contrat.put("Date_souscription","");
				contrats.add(contrat);
		});
		
		return contrats;
		
		}



}
