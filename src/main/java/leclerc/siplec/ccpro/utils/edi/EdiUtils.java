/*
 * Builds a fixed-width, line-based EDI invoice message from an Invoice and its Provider, appending
 * one newline-terminated record per line to a StringBuilder supplied by the caller. exportEdi sets
 * the record order: the EF header, the optional ER references, the FT comments, the IV, BY, SE and
 * RE party records, the EP due date, one LA/PX pair per product code and tax rate, the PF totals,
 * one TV per tax rate, and then the PJ attachments. Each addXX method reads and checks data from
 * the invoice graph and returns null or an error message. The matching package-visible formatXX
 * method only pads and truncates the fields, so it can be tested on its own. The first error
 * message stops the export, and the records already appended stay in the builder.
 */
package leclerc.siplec.ccpro.utils.edi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BankCoordinates;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.shared.Address;

/**
 * Holds only static members, so the comment tables and date formats are shared by every export.
 * Each comment-table row is {FT code, text}. A row with a third element, such as the last standard
 * row, makes exportEdi append the customer code to its text.
 */
public class EdiUtils {
	// Données statiques des commentaires
	public static String[][] COMMENTAIRES_STANDARDS = {
			{ "SUR", "RETROUVER TOUTES LES INFORMATIONS SUR VOTRE COMPTE ET VOS CARTES SUR VOTRE ESPACE CLIENT DU SITE WWW.CARTECARBURANT.LECLERC" },
			{ "SUR", "LA CARTE CARBURANT PRO, LE PLEIN DE SERVICES A PRIX E.LECLERC." },
			{ "PMT", "INDEMNITE FORFAITAIRE POUR FRAIS DE RECOUVREMENT EN CAS DE RETARD DE PAIEMENT : 40 EUROS" },
			{ "PMD", "TAUX APPLICABLE POUR RETARD DE PAIEMENT : 3 FOIS LE TAUX D'INTERET LEGAL." },
			{ "SUR", "NUMERO DE CLIENT / C", "" } };
	
	/**
	 * Replaces COMMENTAIRES_STANDARDS when isFinPeriod holds for the invoice date. None of its
	 * rows has a third element, so the renewal comments never carry the customer code.
	 */
	public static String[][] COMMENTAIRES_RENOUVELLEMNT = {
			{ "SUR", "VOS CARTES ARRIVENT A RENOUVELLEMENT. SUR VOTRE ESPACE CLIENT, DU SITE WWW.CARTECARBURANT.LECLERC," },
			{ "SUR", "VOUS TROUVEREZ LA LISTE DE L'ENSEMBLE DE VOS CARTES EN CIRCULATION." },
			{ "SUR", "MERCI DE NOUS INDIQUER DIRECTEMENT VIA VOTRE ESPACE CLIENT, LES CARTES QUE VOUS SOUHAITEZ RENOUVELER." },
			{ "PMT", "INDEMNITE FORFAITAIRE POUR FRAIS DE RECOUVREMENT EN CAS DE RETARD DE PAIEMENT : 40 EUROS" },
			{ "PMD", "TAUX APPLICABLE POUR RETARD DE PAIEMENT : 3 FOIS LE TAUX D'INTERET LEGAL." } };
/**
 * Génère un EDI à partir d'une facture
 * @param sb à partir d'un StringBuilder
 * @param invoice à partir d'une facture : objet Invoice
 * @param provider le provider : objet Provider
 * @param nomsFichiers liste des fichiers attachés, séparés par des ';'
 * @return null si l'ajout à réussi ou un message d'erreur en cas d'echec
 */
	public static String exportEdi(StringBuilder sb, Invoice invoice, Provider provider, String nomsFichiers) {
		// The seller is reached through the billing account, customer account and customer. A null
		// anywhere in that chain throws NullPointerException instead of producing an error
		// message. The seller is read once and passed to addSE and addRE.
		Seller seller=invoice.getBillingAccount().getCustomerAccount().getCustomer().getSeller();
		
		// Every step returns null on success or a message on failure, and the first message is
		// returned at once. Later records are then never written, and the partial output stays in
		// sb.
		String error = addEF(sb, invoice, provider);
		if (error != null) return error;
		// addER1 and addER2 return null even when their custom field is absent, so the ER records
		// are optional and can never stop the export.
		error = addER1(sb, invoice);
		if (error != null) return error;
		error = addER2(sb, invoice);
		if (error != null) return error;
		
		// The custom field is cast to Date, so a value of any other type throws
		// ClassCastException. A null value makes isFinPeriod return false.
		Date dateFinDeContrat =(Date)invoice.getBillingAccount().getCustomerAccount().getCfValue("cf_ca_contract_end_date");
        Date dateFacture = invoice.getInvoiceDate();
        
        // For a contract ending on day D, only invoices dated strictly after D minus two months
        // and strictly before D get the renewal comments. Every other date, and a missing date,
        // gets the standard set.
        boolean finPeriode = isFinPeriod(dateFinDeContrat, dateFacture);
        
        for (String[] commentairedata : finPeriode ? COMMENTAIRES_RENOUVELLEMNT : COMMENTAIRES_STANDARDS) {
			// A row's length decides whether the customer code is appended. For example, "NUMERO
			// DE CLIENT / C" with customer code 1234 becomes "NUMERO DE CLIENT / C1234".
			boolean addClient = commentairedata.length > 2;
			if (addClient){
			   error = addFT(sb, commentairedata[0], commentairedata[1]+invoice.getBillingAccount().getCustomerAccount().getCustomer().getCode());
			}
			else 
			{
			   error = addFT(sb, commentairedata[0], commentairedata[1]);
			}
		   if (error != null) return error;
		}
		
		// Each party record below validates its own mandatory fields and returns a French message
		// that names the missing item.
		error = addIV(sb, invoice);
		if (error != null) return error;
		error = addBY(sb, invoice);
		if (error != null) return error;
		error = addSE(sb, provider, seller);
		if (error != null) return error;
		error = addRE(sb, provider,seller);
		if (error != null) return error;
		error = addEP(sb, invoice);
		if (error != null) return error;
		// Numbers the LA records from 0 and is incremented once per emitted group, so the first
		// line is LA000000.
		int invoiceLineGroupNb = 0;

		//group lines by analytic1.
		List<InvoiceLine> all_ils=invoice.getInvoiceLines();
		// Groups every invoice line by the article's analytic code 1, which is written as the
		// product EAN. Collectors.groupingBy throws NullPointerException if any line maps to a
		// null code.
		ArrayList<Map.Entry<String, List<InvoiceLine>>> ilByEAN_l = 
				    new ArrayList<>(all_ils.stream()
				    	.collect(Collectors.groupingBy(il -> il.getAccountingArticle().getAnalyticCode1()))
				        .entrySet());
		// HashMap iteration order is unspecified, so the groups are sorted by code to give the LA
		// numbering a stable order.
		ilByEAN_l.sort(Map.Entry.comparingByKey());

		// The two flags drive the sign rules of the LA amount and quantity below. addTV later
		// receives isAdjustmentInvoice.
		boolean isCommercialInvoice=INV_TYPE_COM.equals(invoice.getInvoiceType().getCode());
		boolean isAdjustmentInvoice=INV_TYPE_ADJ.equals(invoice.getInvoiceType().getCode());
		for(Map.Entry<String, List<InvoiceLine>> e:ilByEAN_l) {
			String ean=e.getKey();
			List<InvoiceLine> ils_ean=e.getValue();
			//group again inside each ean, by tax rate
			var ilByTax_l = 
				    new ArrayList<>(ils_ean.stream()
				    	.collect(Collectors.groupingBy(InvoiceLine::getTaxRate))
				        .entrySet());
			// Grouping relies on BigDecimal.equals, so rates that differ only in scale, such as
			// 20.0 and 20.00, form separate groups. The sort uses compareTo, which ranks them as
			// equal.
			ilByTax_l.sort(Map.Entry.comparingByKey());
			for(var e2:ilByTax_l) {
				double taxRate=e2.getKey().doubleValue();
				List<InvoiceLine> lines=e2.getValue();
				
				// Only the first line of a group supplies the label and the unit code. Other lines
				// in the same group may belong to other articles with the same analytic code 1.
				var invoiceLine=lines.get(0);
				String libelle=invoiceLine.getAccountingArticle().getDescription();
				// The unit is chosen from analytic code 3 through findUnit: LTR for the listed
				// codes, PCE otherwise.
				String unit=findUnit(invoiceLine.getAccountingArticle().getAnalyticCode3());
					
				// Sums are taken in double, so the BigDecimal precision of each line is lost
				// before formatting.
				double quantitySum = lines.stream().mapToDouble(l -> l.getQuantity().doubleValue()).sum();
				double amountWithoutTaxSum = lines.stream().mapToDouble(l -> l.getAmountWithoutTax().doubleValue()).sum();

				// Only a commercial invoice keeps a negative amount. For example, summed amounts
				// of -15 give -15 on a COM invoice but +15 on an ADJ invoice, and +15 stays +15 on
				// both.
				double signe = (isCommercialInvoice&&amountWithoutTaxSum<0)?-1:1;
				double quantitySign = (!isCommercialInvoice&&!isAdjustmentInvoice)?-1:1; // Inverser le signe si ce n'est ni une facture commerciale ni un avoir
	
				// Convertir toutes les valeurs en valeurs absolues
				double quantiteGroup = quantitySign * Math.abs(quantitySum);
				// The quantity is always the absolute sum times quantitySign. Summed quantities of
				// -10 and an amount of -15 on a COM invoice give quantity 10 and amount -15.
				double montGroupeHT = signe * Math.abs(amountWithoutTaxSum);
				// The PX price base is fixed at one unit. Together with the LA call below, this
				// emits one LA record per EAN and tax-rate group.
				double basePrixUnitaire=1;
				
				//La ligne comprenant pour un ean donné et un taux de TVA donné, le total des quantités des facturesLine
				error=addLA(sb, invoiceLineGroupNb++, ean, libelle,quantiteGroup,unit, montGroupeHT, taxRate);
				if (error != null) return error;
				// The unit price is derived from the group totals, not taken from any line. Amount
				// 15 over quantity 10 gives 1.5, written by formatPX as 0000001.5000.
				error=addPX(sb, montGroupeHT/quantiteGroup, basePrixUnitaire,unit); // Diviser montGroupeHT par quantiteGroup pour obtenir le prix unitaire
				if (error != null) return error;
			}
		}
		// PF carries the invoice-level totals from the Invoice itself, not sums of the grouped
		// lines, and comes after every LA/PX pair.
		error = addPF(sb, invoice);
		if (error != null) return error;
		
		//group lines by taxRate
		
		var linesByTax = (Map<BigDecimal, List<InvoiceLine>>)invoice.getInvoiceLines().stream()
		            .collect(Collectors.groupingBy(InvoiceLine::getTaxRate));
		//order
		ArrayList<Map.Entry<BigDecimal, List<InvoiceLine>>> sorted = new ArrayList<>(linesByTax.entrySet());
        // This regrouping spans every invoice line regardless of EAN, so each tax rate yields
        // exactly one TV record. The records are ordered by the rate's double value.
        sorted.sort(Comparator.comparing(
				e->((BigDecimal)((Map.Entry)e).getKey()).doubleValue()
				));
		//TV = total for tax
		for(var tax2lines:sorted) {
			// The adjustment flag lets addTV make amounts negative for ADJ invoices.
			error = addTV(sb, tax2lines.getKey(), tax2lines.getValue(), isAdjustmentInvoice);
			if (error != null) return error;
		}
		//PJ = pièces jointes
		if(nomsFichiers!=null && !nomsFichiers.isBlank()) {
			// Attachment numbers start at 1 and are consumed even by blank names, which addPJ
			// skips. "a.pdf;;b.pdf" gives PJ000001 for a.pdf and PJ000003 for b.pdf. String.split
			// drops trailing empty pieces.
			int numPJ = 1;
			String[] nomsFichiers_l = nomsFichiers.split(";");
			for(var nomFichier: nomsFichiers_l) {
				error = addPJ(sb, numPJ++, nomFichier);
				if (error != null) return error;
			}
		}
		return null;
	}
	/**
	 * Uses the default Calendar, so time zone and locale come from the JVM. Calendar.add clamps
	 * the day to the target month's length when stepping back two months from a late month-end.
	 */
	public static boolean isFinPeriod(Date finContrat, Date invoiceDate) {
        if (finContrat != null  && invoiceDate != null) { 
            Calendar cal = Calendar.getInstance();
            cal.setTime(finContrat);
            cal.add(Calendar.MONTH, -2);  
            Date debutRenouvellement = cal.getTime();
            
            // Both bounds are exclusive, so an invoice dated exactly at the window start or at the
            // contract end instant gets the standard comments.
            return invoiceDate.after(debutRenouvellement) && invoiceDate.before(finContrat);
        }
        return false;
    }
	
	/**
	 * Widths are fixed by pattern: yyMMdd gives 6 characters, yyyyMMdd gives 8 and HHmm gives 4.
	 * All three use the JVM's default time zone.
	 */
	protected static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyMMdd");
	protected static final SimpleDateFormat INV_DATE = new SimpleDateFormat("yyyyMMdd");
	protected static final SimpleDateFormat SDF_HOUR = new SimpleDateFormat("HHmm");
	/**
	 * Only these two invoice type codes are accepted. addEF returns an error for any other code,
	 * which stops exportEdi before the line grouping.
	 */
	protected static final String INV_TYPE_COM = "COM";
	protected static final String INV_TYPE_ADJ = "ADJ";
	
	//EF = Header Segment label (Header, Title, ...)
	private static String addEF(StringBuilder sb, Invoice invoice, Provider provider) {
		//EFCodeemeteur=EAN SIplec (GLS Siplec)
		String eanEmet=(String)provider.getCfValue("cf_prv_gln_siplec");
		// Only null is rejected, so an empty GLN passes and is padded with spaces.
		if (eanEmet == null) return "EAN émetteur facture manquant";
		//EFCoderecepteur=EAN Chorus/Logilec (GLS client)
		String eanDest=(String)provider.getCfValue("cf_prv_gln_logilec");
		if (eanDest == null) return "EAN destinataire facture manquant";
		//EFdateproduction = now
		Date now=new Date();

		//invoice payment method
		String paymentMethod = invoice.getBillingAccount().getCustomerAccount().getPreferredPaymentMethod().getPaymentType().toString();
		// Maps the preferred payment method's type name to a numeric code: CHECK gives 20,
		// WIRETRANSFER gives 30 and DIRECTDEBIT gives 49. Any other type returns an error message.
		String paymentMethodCode;

		switch (paymentMethod) {
			case "CHECK":
				paymentMethodCode = "20";
				break;

			case "WIRETRANSFER":
				paymentMethodCode = "30";
				break;

			case "DIRECTDEBIT":
				paymentMethodCode = "49";
				break;
	
			default:
				return "méthode de paiement " + paymentMethod + " inconnue";
		}

		//invoice type
		String invType=invoice.getInvoiceType().getCode();
		String codeFact;
		// COM is written as invoice code 380 and ADJ as 381.
		if(INV_TYPE_COM.equals(invType)) codeFact="380";
		else if(INV_TYPE_ADJ.equals(invType)) codeFact="381";
		else return "code facture inconnu : " + invType;

		//period start
		Date periodDeb=invoice.getStartDate();
		if(periodDeb==null) return "impossible de déterminer la période de début";
		//period end
		Date periodEnd=invoice.getEndDate();
		if(periodEnd==null) return "impossible de déterminer la période de fin";
		
		// The current time supplies both the production date (yyMMdd) and the production time
		// (HHmm) of the header.
		sb.append(formatEF(
				eanEmet,
				eanDest,
				now, //date de production
				invoice.getInvoiceNumber(),
				codeFact,
				invoice.getInvoiceDate(),
				periodDeb,
				periodEnd,
				paymentMethodCode
		)).append("\n");
		return null;
	}
	
	/* package protected for test purpose*/
	static String formatEF(String eanEmet, String eanDest,Date prod_date, String invoiceNumber, String codeFact, Date invoiceDate,
			Date period_deb, Date period_fin, String modePaiement) {
		//EF
		StringBuilder sb = new StringBuilder();

		//ean émetteur
		sb.append(String.format(Locale.ENGLISH, "EF%-20.20s", eanEmet));
		//ean destinataire
		sb.append(String.format(Locale.ENGLISH, "%-20.20s", eanDest));
		//date de création
		sb.append(String.format(Locale.ENGLISH, "%-6.6s", SDF_DATE.format(prod_date)));
		//heure de création
		sb.append(String.format(Locale.ENGLISH, "%-4.4s", SDF_HOUR.format(prod_date)));
		//num facture
		sb.append(String.format(Locale.ENGLISH, "%-14.14s", invoiceNumber));
		//code facture
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", codeFact));
        // The fixed value "9" is left-padded to a 3-character field. The invoice number then
        // appears a second time in a wider 35-character field.
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", "9"));
		//num facture à nouveau
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", invoiceNumber));
        // A fixed 10-character literal. Like every "%-N.Ns" field, it is space-padded on the right
        // and truncated to exactly N characters.
        sb.append(String.format(Locale.ENGLISH, "%-10.10s", "V03P01"));
		//date facture
        sb.append(String.format(Locale.ENGLISH, "%-8.8s", INV_DATE.format(invoiceDate)));
        // Blank filler: formatting "" with "%-36.36s" yields 36 spaces.
        sb.append(String.format(Locale.ENGLISH, "%-36.36s", ""));
		//dates début-fin période
        sb.append(String.format(Locale.ENGLISH, "%s-%s", INV_DATE.format(period_deb), INV_DATE.format(period_fin)));
        // The period just appended has no width flag, but it is always 17 characters (yyyyMMdd,
        // '-', yyyyMMdd) with four-digit years. This 9-space filler follows it.
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", ""));
		//currency facture : EUR
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", "EUR"));
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", ""));
		//mode de paiement
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", modePaiement));
		//unused
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", ""));
		//canal de transmision
        sb.append(String.format(Locale.ENGLISH, "%-6.6s", "CHORUS"));
		// The EF record totals 2+20+20+6+4+14+3+3+35+10+8+36+17+9+3+3+3+3+6 = 205 characters. A
		// null string argument would be printed as the text "null".
		return sb.toString();
	}
	
	/**
	 * The purchase order number is a customer custom field cast to String. A value of another type
	 * throws ClassCastException.
	 */
	private static String addER1(StringBuilder sb, Invoice invoice) {
		//num bon de commande
		String numBonCmnd = (String) invoice.getBillingAccount().getCustomerAccount()
				.getCustomer().getCfValue("cf_cus_bon_commande");
		if(numBonCmnd == null) return null; // Pas d'erreur si le numBonCmnd n'existe pas
		sb.append(formatER1(numBonCmnd)).append("\n");
		return null;
	}
	
	/* package protected for test purpose*/
	static String formatER1(String numBonCmnd) {
		//ON = num bon de commande
		StringBuilder sb = new StringBuilder();

		//ON
		sb.append(String.format(Locale.ENGLISH, "ER%-3.3s", "ON"));
		//num bon de commande
		sb.append(String.format(Locale.ENGLISH, "%-35.35s", numBonCmnd));
		// An ER record is 2+3+35+17 = 57 characters; the qualifier "ON" is padded to "ON ".
		sb.append(String.format(Locale.ENGLISH, "%-17.17s", ""));
		
		return sb.toString();
	}
	
	/**
	 * Same ER layout as formatER1, but with the qualifier AIJ and the customer's market-number
	 * custom field. The record is skipped when that field is null.
	 */
	private static String addER2(StringBuilder sb, Invoice invoice) {
		//num marché Chorus
		String numMarcheChorus = (String) invoice.getBillingAccount().getCustomerAccount()
				.getCustomer().getCfValue("cf_cus_marche_chorus");
		if(numMarcheChorus == null) return null; // Pas d'erreur si le numMarcheChorus n'existe pas
		sb.append(formatER2(numMarcheChorus)).append("\n");
		return null;
	}
	
	/* package protected for test purpose*/
	static String formatER2(String numMarcheChorus) {
		//AIJ = num marché Chorus
		StringBuilder sb = new StringBuilder();

		//AIJ
		sb.append(String.format(Locale.ENGLISH, "ER%-3.3s", "AIJ"));
		//num marché
		sb.append(String.format(Locale.ENGLISH, "%-35.35s", numMarcheChorus));
		sb.append(String.format(Locale.ENGLISH, "%-17.17s", ""));
		
		return sb.toString();
	}
	
	/**
	 * Never fails, so FT lines cannot stop the export.
	 */
	private static String addFT(StringBuilder sb, String code, String comment) {
		sb.append(formatFT(code, comment)).append("\n");
		return null;
	}
	
	/* package protected for test purpose*/
	static String formatFT(String code, String comment) {
		StringBuilder sb = new StringBuilder();

		//FT, code, commentaire
		sb.append(String.format(Locale.ENGLISH, "FT%-3.3s", code));
		// Comments longer than 350 characters are cut and shorter ones are space-padded, so every
		// FT line is exactly 355 characters.
		sb.append(String.format(Locale.ENGLISH, "%-350.350s", comment));
		
		return sb.toString();
	}
	
	/**
     * Ajout de la ligne IV à l'EDI
     * @param sb StringBuilder contenant l'EDI
     * @param invoice Objet contenant les données de la facture
     */
    private static String addIV(StringBuilder sb, Invoice invoice) {
    	// The company name comes from the last-name part of the customer's Name. A null Name
    	// object throws instead of returning this message.
    	String companyName = invoice.getBillingAccount().getCustomerAccount().getCustomer().getName().getLastName(); 
    	if(companyName == null) return "raison sociale manquante";
    	
    	Address address = invoice.getBillingAccount().getCustomerAccount().getCustomer().getAddress();
    	if(address == null) return "adresse manquante";
    	
    	String adress1 = address.getAddress1();
    	if(adress1 == null) return "adresse1 customer manquante";
    	
    	// The second and third address lines are optional and become blank fields when null.
    	String adress2 = Objects.requireNonNullElse(address.getAddress2(), "");
    	String adress3 = Objects.requireNonNullElse(address.getAddress3(), "");
    	
    	String city = address.getCity();
    	if(city == null) return "ville manquante pour customer " +  invoice.getBillingAccount().getCustomerAccount().getCustomer().getCode();
    	
    	String zipCode = address.getZipCode();
    	if(zipCode == null) return "code postal manquant";
    	
    	// The country code is always FR, whatever the address holds.
    	String countryCode = "FR";
    	
    	String vatno = invoice.getBillingAccount().getCustomerAccount().getCustomer().getVatNo();
    	if(vatno == null) return "vatno manquant pour customer " +  invoice.getBillingAccount().getCustomerAccount().getCustomer().getCode();
    	
    	//get bank coordinates
    	BankCoordinates customerBank=null;
    	
        //get iban
    	{
	    	// Picks bank coordinates from a direct-debit method. Until one is found, every method
	    	// is tried; after that, only preferred methods can replace it. For example, [DD A,
	    	// preferred DD B] gives B, [preferred DD B, DD C] keeps B, and with two preferred DD
	    	// methods the last one wins.
	    	var pm_l=invoice.getBillingAccount().getCustomerAccount().getPaymentMethods();
	    	for(PaymentMethod pm:pm_l) {
	    		//find the coordinates of the preferred bank account
	    		if(customerBank==null || pm.isPreferred()) {
	    			//if it pays by direct debit and it's better than nothing
	    			if(pm.getPaymentType().equals(PaymentMethodEnum.DIRECTDEBIT)) {
	    				DDPaymentMethod ddpm=null;
						// A lazy Hibernate proxy is a subclass of the declared PaymentMethod type,
						// not of DDPaymentMethod. The instanceof test would miss it, so the proxy
						// is initialized and its real implementation is unwrapped.
						if(pm instanceof HibernateProxy) {
							Hibernate.initialize(pm);
							ddpm = (DDPaymentMethod) ((HibernateProxy) pm).getHibernateLazyInitializer().getImplementation();
						} else if(pm instanceof DDPaymentMethod){
							ddpm=(DDPaymentMethod)pm;
						}
						if(ddpm!=null) {
							customerBank=ddpm.getBankCoordinates();
						}
	    			}
	    		}
	    	}
    	}
    	
    	//format different ibans fields
        String customerIban = customerBank == null ? "" : normalizeIban(Objects.requireNonNullElse(customerBank.getIban(),""));
        // The codes are sliced from the normalized IBAN: establishment from index 4 to 9 and
        // agency from 9 to 14, so "FR76AAAAABBBBBCCC" gives AAAAA and BBBBB. Math.min yields empty
        // strings for short IBANs. Without direct-debit coordinates, all three fields are blank.
        String establishmentCode = customerIban.isBlank() ? "" :
        	customerIban.substring(Math.min(customerIban.length(), 4), Math.min(customerIban.length(), 9));
        String agencyNumber = customerIban.isBlank() ? "" :
        	customerIban.substring(Math.min(customerIban.length(), 9), Math.min(customerIban.length(), 14));
    	//bank name might be null
    	String establishmentName = Objects.requireNonNullElse(customerBank == null?"":customerBank.getBankName(),"");
    	
    	// The SIRET value is the only mandatory customer custom field in IV. The executing-service
    	// fields below default to blank.
    	String siretChorusNumber = (String) invoice.getBillingAccount().getCustomerAccount().getCustomer()
    			.getCfValue("cf_cus_siret_chorus");
    	if(siretChorusNumber == null) return "num siret chorus manquant";
    	
    	//these ones can actually be empty or null, but there is no validation
    	String executingServiceNumber = Objects.requireNonNullElse((String) invoice.getBillingAccount().getCustomerAccount()
    			.getCustomer().getCfValue("cf_cus_num_se"), "");
    	// Both executing-service values are cast to String, so a non-String custom field throws
    	// ClassCastException.
    	String executingServiceName = Objects.requireNonNullElse((String) invoice.getBillingAccount().getCustomerAccount()
    			.getCustomer().getCfValue("cf_cus_nom_se"), "");
    	
        
        // Here the IBAN is written without spaces, unlike the spaced provider IBAN in SE and RE.
        sb.append(formatIV( 
        		companyName,
        		adress1,
        		adress2,
        		adress3,
        		city,
        		zipCode,
        		countryCode,
        		vatno,
        		customerIban,
        		establishmentCode,
        		agencyNumber,
        		establishmentName,
        		siretChorusNumber,
        		executingServiceNumber,
        		executingServiceName     		
        )).append("\n");
        return null;
	}
    
   /* package protected for test purpose*/
    static String formatIV(String raisonSociale, String adress1, String adress2,
    String adress3, String city, String zipCode, String countryCode, String vatno, 
    String ibanNumber, String establishmentCode, String agencyNumber,
    String establishmentName,String siretChorusNumber, String executingServiceNumber, String executingServiceName)
    {
    
    	//IV
        StringBuilder sb = new StringBuilder();
        
        // IV
        sb.append(String.format(Locale.ENGLISH, "IV%-13.13s", ""));
        // RaisonSociale
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", raisonSociale));
        // Adresse1, Adresse2, Adresse3
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress1));
        // Optional address lines arrive as "" and therefore become 35 spaces.
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress2));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress3));
        // Ville, CodePostal, CodePays
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", city));
        // Zip codes longer than 9 characters are truncated.
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", zipCode));
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
        // Unknown Field
        sb.append(String.format(Locale.ENGLISH, "%-44.44s", ""));
        // Numtva
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", vatno));
        // Unknown Field
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", ""));
        // IBAN
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", ibanNumber));
        // Unknown Field
        sb.append(String.format(Locale.ENGLISH, "%-73.73s", ""));
        // NumEtablisement, NumGuichet, NomEtablissement
        sb.append(String.format(Locale.ENGLISH, "%-11.11s", establishmentCode));
        // Establishment and agency codes are 5 characters each, padded here to 11 and 17.
        sb.append(String.format(Locale.ENGLISH, "%-17.17s", agencyNumber));
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", establishmentName));
        // Unknown fields
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", ""));
        // The country code is written a second time here, followed by the SIRET value.
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", siretChorusNumber));
        // SE
        sb.append(String.format(Locale.ENGLISH, "%-100.100s", 
        		executingServiceNumber));
        // The executing-service name occupies 100 characters, space-padded.
        sb.append(String.format(Locale.ENGLISH, "%-100.100s", executingServiceName));
        // Inactif 3
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", ""));
    	// The IV record totals 868 characters.
    	return sb.toString();
    }
    
    /**
     * Repeats IV's checks on the customer's name and address, and writes a fixed buyer code
     * instead of a value from the data.
     */
    private static String addBY(StringBuilder sb, Invoice invoice) {
    	// Code GLN du buyer
    	String ean = "5080105000"; 
    	// The name comes from the same last-name source as IV, so both records always carry the
    	// same company name.
    	String companyName = invoice.getBillingAccount().getCustomerAccount().getCustomer().getName().getLastName(); 
    	if(companyName == null) return "raison sociale manquante";
    	
    	Address address = invoice.getBillingAccount().getCustomerAccount().getCustomer().getAddress();
    	if(address == null) return "adresse cutomer manquante";
    	
    	String adress1 = address.getAddress1();
    	if(adress1 == null) return "adresse1 manquante";
    	
    	String adress2 = Objects.requireNonNullElse(address.getAddress2(), "");
    	String adress3 = Objects.requireNonNullElse(address.getAddress3(), "");
    	
    	String city = address.getCity();
    	if(city == null) return "ville manquante pour customer " +  invoice.getBillingAccount().getCustomerAccount().getCustomer().getCode();
    	
    	String zipCode = address.getZipCode();
    	if(zipCode == null) return "code postal manquant";
    	
    	String countryCode = "FR";
        
        sb.append(formatBY( 
        		ean,
        		companyName,
        		adress1,
        		adress2,
        		adress3,
        		city,
        		zipCode, 
        		countryCode
        )).append("\n");
        return null;
	}
        
    /* package protected for test purpose*/
    static String formatBY(String ean, String raisonSociale, String adress1, String adress2, String adress3, String city,String zipCode, String countryCode ) {
    
    	//BY
    	StringBuilder sb = new StringBuilder();

        // BY
        sb.append(String.format(Locale.ENGLISH, "BY%-13.13s", ean));
       
        // After the 15-character BY prefix, the fields follow the same name and address layout as
        // IV.
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", raisonSociale));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress1));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress2));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress3));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", city));
        // Zip codes longer than 9 characters are truncated.
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", zipCode));
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
        sb.append(String.format(Locale.ENGLISH, "%-44.44s", ""));
        // The BY record totals 2+13+35*5+9+3+44 = 246 characters.
        return sb.toString();
    }
    
    
    /**
     * Returns null when the seller custom field is absent. Otherwise it removes every occurrence
     * of space, en dash, space, so "A – B" becomes "AB".
     */
    private static String getCf_sel_desc1(Seller seller) {
    	String companyNameSiplec = (String) seller.getCfValue("cf_sel_desc1");
    	if(companyNameSiplec == null) return null;
    	return companyNameSiplec.replace(" – ", "");
    }

    /**
     * Combines the seller's identity with the provider's bank account. The GLN is read again from
     * the same provider field as EF.
     */
    private static String addSE(StringBuilder sb, Provider provider, Seller seller) {
    	// SE
    	
     	//EFCodeemeteur=EAN SIplec (GLS Siplec)
    	String eanEmet=(String)provider.getCfValue("cf_prv_gln_siplec");
    	if (eanEmet == null) return "EAN émetteur facture manquant";
    	
    	// A null name is reported only later, once the address and RCS values have been read.
    	String companyNameSiplec = getCf_sel_desc1(seller);
    	
    	Address address = seller.getAddress();
    	if(address == null) return "adresse seller manquante";
    	
    	String adress1 = address.getAddress1();
    	if(adress1 == null) return "adresse1 du seller manquante";
    	
    	String adress2 = Objects.requireNonNullElse(address.getAddress2(), "");
    	String adress3 = Objects.requireNonNullElse(address.getAddress3(), "");
    	
    	String city = address.getCity();
    	if(city == null) return "nom de la ville du seller manquant";
    	
    	String zipCode = address.getZipCode();
    	if(zipCode == null) return "code postal du seller manquant";
    	
    	String countryCodeSeller = "FR";
    	
    	// The RCS number is optional and becomes a blank field when absent.
    	String rcsNumberSeller = Objects.requireNonNullElse((String) seller.getCfValue("cf_sel_numero_rcs"), "");
    	if(companyNameSiplec == null) return "raison social du seller manquant";
    	
    	String sellerVatNo = seller.getVatNo();
    	if (sellerVatNo == null) return "N°TVA du seller manquant";
    		
        // Provider bank coordinates Iban
    	String providerIban = provider.getBankCoordinates().getIban();
    	// A null BankCoordinates on the provider throws NullPointerException instead of returning
    	// this message.
    	if(providerIban == null) return "IBAN provider manquant";
    	// Normalizing first makes the slicing below work on letters and digits only: "fr76 aaaa-a"
    	// becomes "FR76AAAAA".
    	providerIban = normalizeIban(providerIban);
    	// The spaced form is used only for the IBAN field of the record, while the codes are cut
    	// from the unspaced one.
    	String spacedProviderIban = spaceIban(providerIban);
    	// Same index rule as IV: characters 4 to 8 form the establishment code and 9 to 13 the
    	// agency code, or empty strings when the IBAN is too short.
    	String establishmentCode = providerIban.substring(Math.min(providerIban.length(), 4), Math.min(providerIban.length(), 9));
        String agencyNumber = providerIban.substring(Math.min(providerIban.length(), 9), Math.min(providerIban.length(), 14));

        
        // Provider bank coordinates Bic
        String bicNumber = provider.getBankCoordinates().getBic();
        if(bicNumber == null) return "BIC provider manquant";
        // Spaces are removed from the BIC before its first four characters are taken as the
        // establishment name. addRE does not remove them.
        bicNumber = bicNumber.replace(" ","");
        String establishmentName = bicNumber.substring(0, Math.min(bicNumber.length(), 4));
        
        //Numéro SIRET Seller
        String siretNumberSeller = Objects.requireNonNullElse(seller.getRegistrationNo(), "");
        
        
        
        // The SIRET value is blank when the seller has no registration number.
        sb.append(formatSE( 
        		eanEmet,
        		companyNameSiplec,
        		adress1,
        		adress2,
        		adress3,
        		city,
        		zipCode,
        		countryCodeSeller, 
        		rcsNumberSeller,
        		sellerVatNo,
     			 		
        		spacedProviderIban, 
        		establishmentCode,
        		agencyNumber,        		
        		establishmentName,
        		
        		siretNumberSeller
        )).append("\n");
        return null;
    }
    
    
     /* package protected for test purpose*/
    static String formatSE(
    		String ean, String raisonSociale, String adress1, String adress2, String adress3, String city,String zipCode, String countryCode, String numerorcs, String sellerVatNo,String spacedProviderIban, String establishmentCode,
    		String agencyNumber, String establishmentName,String siretSiplec
		)
    {
    	
    	// SE
    	StringBuilder sb = new StringBuilder();

        // SE
        sb.append(String.format(Locale.ENGLISH, "SE%-13.13s", ean));
       
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", raisonSociale));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress1));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress2));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress3));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", city));
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", zipCode));
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", ""));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", numerorcs));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", sellerVatNo));
        sb.append(String.format(Locale.ENGLISH, "%-38.38s", ""));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", spacedProviderIban));
        sb.append(String.format(Locale.ENGLISH, "%-73.73s", ""));
        sb.append(String.format(Locale.ENGLISH, "%-11.11s", establishmentCode));
        sb.append(String.format(Locale.ENGLISH, "%-17.17s", agencyNumber));
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", establishmentName));
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", ""));
    	sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
    	sb.append(String.format(Locale.ENGLISH, "%-35.35s", siretSiplec));

    	// The SE record totals 633 characters. The spaced IBAN, at most 33 characters for a
    	// 27-character IBAN, fits its 35-character field.
    	return sb.toString();
    }
    
    /** 
     * Ajoute un espace tous les 4(four) caractères de la iban
     * @param oldIban
     * @return la nouvelle iban avec un espace
     * */
    
    public static String spaceIban(String oldIban)
    {
        // Normalizes, then adds a space after every complete group of four characters.
        // "ABCDEFGHIJ" becomes "ABCD EFGH IJ", and a length that is a multiple of four leaves a
        // trailing space.
        return normalizeIban(oldIban).replaceAll("(.{4})", "$1 ");
    }
    
    /**
     * Supprime tous les caractères non alphanumériques de la IBAN et assure que toutes les lettres 
     * sont en majuscule.
     */
    
    public static String normalizeIban(String iban)
    {
        // Keeps only ASCII letters and digits and upper-cases them, so "fr76 1234-5" becomes
        // "FR7612345". A null argument throws NullPointerException.
        return iban.replaceAll("[^a-zA-Z0-9]", "").toUpperCase();
    }
   
 /**
  * Reuses the seller's name and address with the provider's bank data, and adds the account owner,
  * currency and bank country.
  */
 private static String addRE(StringBuilder sb, Provider provider, Seller seller) {
    	// RE
    	String eanEmet=(String)provider.getCfValue("cf_prv_gln_siplec");
    	if (eanEmet == null) return "EAN émetteur facture manquant";
    	
    	//Raison Sociale SIPLEC
    	String companyNameSiplec = getCf_sel_desc1(seller);
    	// Unlike addSE, a missing name is rejected here before any other check.
    	if(companyNameSiplec == null) return "raison social du seller manquant";
  	
    	Address address = seller.getAddress();
    	if(address == null) return "adresse seller manquante";
    	String adress1 = address.getAddress1();
    	
    	if(adress1 == null) return "adresse1 du seller manquante";
    	
    	// RE always writes blank second and third address lines, whatever the seller address
    	// holds.
    	String adress2 = "";
    	String adress3 = "";
    	
    	String city = address.getCity();
    	if(city == null) return "nom de la ville du seller manquant";
    	
    	String zipCode = address.getZipCode();
    	if(zipCode == null) return "code postal du seller manquant";
    	
    	
    	String countryCodeSeller = "FR";
    		
        // Provider bank coordinates Iban
    	String providerIban = provider.getBankCoordinates().getIban();
    	if(providerIban == null) return "IBAN provider manquant";
    	providerIban = normalizeIban(providerIban);
    	// The spaced IBAN goes into the record, and the unspaced one feeds the code slicing below.
    	String spacedProviderIban = spaceIban(providerIban);
    
    	
    	//Détenteur du compte
    	String nomTitulaire = Objects.requireNonNullElse(provider.getBankCoordinates().getAccountOwner(), "");
			
    	//Monnaie de remboursement TradingCurrency en ISOCode.
    	String monnaire = Objects.requireNonNullElse(seller.getTradingCurrency().getCurrency().getCurrencyCode(), "");
    	
    	// Slices the IBAN as in addSE. The currency comes from the seller's trading currency, and
    	// a null TradingCurrency or Currency object throws.
    	String establishmentCode = providerIban.substring(Math.min(providerIban.length(), 4), Math.min(providerIban.length(), 9));
        String agencyNumber = providerIban.substring(Math.min(providerIban.length(), 9), Math.min(providerIban.length(), 14));

        
        // Provider bank coordinates Bic
        String bicNumber = provider.getBankCoordinates().getBic();
        if(bicNumber == null) return "BIC provider manquant";
        // The BIC is used as stored, spaces included. Its first four characters give the
        // establishment name and characters 4 and 5 give the bank country, so "AAAABBCC" yields
        // AAAA and BB.
        String establishmentName = bicNumber.substring(0, Math.min(bicNumber.length(), 4));
        
        //Code Pays de la banque
        String bankCountry = bicNumber.substring(Math.min(bicNumber.length(), 4), Math.min(bicNumber.length(), 6));
        
    
    	// Every value passed here has already been checked for null or defaulted to "".
    	sb.append(formatRE( 
    			eanEmet,
    			companyNameSiplec,
    			adress1,
    			adress2,
    			adress3,
    			city,
    			zipCode,
    			countryCodeSeller,
    			spacedProviderIban,
    			nomTitulaire,
    			monnaire,
    			establishmentCode,
    			agencyNumber,
    			establishmentName,
    			bankCountry
        )).append("\n");
        return null;
    }
     /* package protected for test purpose*/
    static String formatRE (String ean, String raisonSociale, String adress1, String adress2, String adress3, String city,String zipCode, String countryCode, 
    		String spacedProviderIban, String nomtitulaire,String monnaire, String establishmentCode, String agencyNumber, String establishmentName,
    		String bankCountry
    		)
    {
    
     	//RE
    	StringBuilder sb = new StringBuilder();
        // RE
        sb.append(String.format(Locale.ENGLISH, "RE%-13.13s", ean));
        //Raison Sociale SIPLEC
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", raisonSociale));
        
        //Adresse bancaire
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress1));
        // Always blank in RE, because addRE passes "" for both lines.
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress2));
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", adress3));
        //Ville & Code postal & code pays
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", city));
        // Zip codes longer than 9 characters are truncated.
        sb.append(String.format(Locale.ENGLISH, "%-9.9s", zipCode));
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", countryCode));
        //Identifiant inter-établissement
        sb.append(String.format(Locale.ENGLISH, "%-12.12s", ""));
        //IBAN
        sb.append(String.format(Locale.ENGLISH, "%-35.35s", spacedProviderIban));
        //Détenteur du compte
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", nomtitulaire));
        //Monnaie de remboursement
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", monnaire));
        //Code établissement & guichet
        sb.append(String.format(Locale.ENGLISH, "%-11.11s", establishmentCode));
        // A too-short IBAN leaves these code fields as spaces.
        sb.append(String.format(Locale.ENGLISH, "%-17.17s", agencyNumber));
        // Nom Etablissement & Libellé
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", establishmentName));
        sb.append(String.format(Locale.ENGLISH, "%-70.70s", ""));
        //Code pays de la banque
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", bankCountry));
    	// The RE record totals 493 characters.
    	return sb.toString();
    }
    
    /**
     * A null due date is not an error: formatEP writes 8 spaces in its place.
     */
    private static String addEP(StringBuilder sb, Invoice invoice) {
    	sb.append(formatEP(invoice.getDueDate())).append("\n");
    	return null;
    }
    
    /* package protected for test purpose*/
    static String formatEP(Date dueDate) {
    	//EP
    	StringBuilder sb = new StringBuilder();
		//date d'échéance
		sb.append(String.format(Locale.ENGLISH, "EP%-8.8s", dueDate == null ? "" : INV_DATE.format(dueDate)));
		// The EP record is always 2+8+120 = 130 characters.
		sb.append(String.format(Locale.ENGLISH, "%-120.120s", ""));
		return sb.toString();
    }
    
    /**
     * Analytic-code-3 values that findUnit treats as sold by the litre.
     */
    private static final Set<String> PRODUITS_LITRES = Set.of("3101", "3201", "3301", "3401", "3501", "3601", "3701", "4401", "4501", "4601", "5601");
    protected static String findUnit(String codeProduit) {
    	// Set.of collections throw NullPointerException on contains(null), so null is tested first
    	// and falls through to PCE.
    	if(codeProduit!=null && PRODUITS_LITRES.contains(codeProduit)) return "LTR";
    	return "PCE";
    }
    
    /**
     * Never fails; it only formats and appends.
     */
    private static String addLA(StringBuilder sb, int lineNumber, String eanProduit, String libelle, double quantity, String unit, double mntHT, double taxPct) {
    	sb.append(formatLA(lineNumber, eanProduit, libelle, quantity, unit, mntHT, taxPct)).append("\n");
    	return null;
    }
        
    /* package protected for test purpose*/
    static String formatLA(int lineNumber, String eanProduit, String libelle, double quantity, String unit, double mntHT, double taxPct) {    	
    	//LA
    	StringBuilder sb = new StringBuilder();

		//num ligne
		sb.append(String.format(Locale.ENGLISH, "LA%06d", lineNumber));
		// LA numbers use six digits, so LA000000 to LA999999 keep the width. Larger numbers widen
		// the record.
		sb.append(String.format(Locale.ENGLISH, "%-3.3s", ""));
		//ean du produit
		sb.append(String.format(Locale.ENGLISH, "%-20.20s", eanProduit));
		// The numeric "%0N.Df" fields in this record set a minimum width only. Values too large
		// for the width lengthen the line instead of being cut.
		sb.append(String.format(Locale.ENGLISH, "%-22.22s", ""));
		//libellé produit
		sb.append(String.format(Locale.ENGLISH, "%-35.35s", libelle));
		// Labels longer than 35 characters are truncated.
		sb.append(String.format(Locale.ENGLISH, "%-75.75s", ""));
		//quantité
		sb.append(String.format(Locale.ENGLISH, "%010.3f", quantity));
		//code unité
        sb.append(String.format(Locale.ENGLISH, "%-3.3s", unit));
        // The quantity has just been written zero-padded to 10 characters: 10 becomes 000010.000
        // and -2.5 becomes -00002.500.
        sb.append(String.format(Locale.ENGLISH, "%-13.13s", ""));
		//unity amount
        sb.append(String.format(Locale.ENGLISH, "%-7.7s", "1"));
        // The unit amount just written is the literal 1, padded to 7 characters.
        sb.append(String.format(Locale.ENGLISH, "%-37.37s", ""));
		//montant HT
        sb.append(String.format(Locale.ENGLISH, "%012.4f", mntHT));
        // The amount excluding tax has just been written with 4 decimals in 12 characters: -15
        // becomes -000015.0000.
        sb.append(String.format(Locale.ENGLISH, "%-72.72s", ""));
		//taux de TVA en double
        sb.append(String.format(Locale.ENGLISH, "%05.2f", taxPct));
        // The tax rate has just been written with 2 decimals in 5 characters: 20 becomes 20.00 and
        // 5.5 becomes 05.50.
        sb.append(String.format(Locale.ENGLISH, "%-258.258s", ""));
		// The LA record totals 580 characters when every number fits its width.
		return sb.toString();
    }
    
    /**
     * Never fails.
     */
    private static String addPX(StringBuilder sb, double unitPrice, double basePrixUnitaire, String unit) {
    	sb.append(formatPX(unitPrice, basePrixUnitaire, unit)).append("\n");
    	return null;
    }
    
    /* package protected for test purpose*/
    static String formatPX(double unitPrice, double basePrix, String unit) {
    	//PX
    	StringBuilder sb = new StringBuilder();

		//AAA
		sb.append(String.format(Locale.ENGLISH, "PX%-3.3s", "AAA"));
		//prix unitaire
		sb.append(String.format(Locale.ENGLISH, "%012.4f", unitPrice));
		//base du prix unitaire
		sb.append(String.format(Locale.ENGLISH, "%010.2f", basePrix));
		//code unité
		sb.append(String.format(Locale.ENGLISH, "%-3.3s", unit));
		// The PX record is 30 characters. The fixed price base 1 is written as 0000001.00.
		return sb.toString();
    }
    
    /**
     * Only a COM invoice keeps its stored totals. Any other type has all three negated, so stored
     * amounts of 100, 120 and 20 on an ADJ invoice are written as -100, -120 and -20.
     */
    private static String addPF(StringBuilder sb, Invoice invoice) {
		//Appliquer une convention de signe selon le type de facture
        BigDecimal montHtt = INV_TYPE_COM.equals(invoice.getInvoiceType().getCode())?invoice.getAmountWithoutTax():invoice.getAmountWithoutTax().negate();
        
        // A null total on the invoice throws NullPointerException when it is negated or converted.
        BigDecimal montTtc = INV_TYPE_COM.equals(invoice.getInvoiceType().getCode())?invoice.getAmountWithTax():invoice.getAmountWithTax().negate();
        
        // The tax amount follows the same sign rule as the two totals above it.
        BigDecimal montTotalTax = INV_TYPE_COM.equals(invoice.getInvoiceType().getCode())?invoice.getAmountTax():invoice.getAmountTax().negate(); 
            
        // The BigDecimal totals are converted to double before 4-decimal formatting.
        sb.append(formatPF(montHtt.doubleValue(), montTtc.doubleValue(), montTotalTax.doubleValue())).append("\n");
    	return null;
    }
  
    /* package protected for test purpose*/
    static String formatPF(double amountHT, double amountTTC, double taxAmount) {
    	//PF
    	StringBuilder sb = new StringBuilder();

		//amount tax-free
		sb.append(String.format(Locale.ENGLISH, "PF%012.4f", amountHT));
		//amound tax included
		sb.append(String.format(Locale.ENGLISH, "%012.4f", amountTTC));
		// Blank filler of 48 characters between the amount including tax and the tax amount.
		sb.append(String.format(Locale.ENGLISH, "%-48.48s", ""));
		//taxe for the amount
		sb.append(String.format(Locale.ENGLISH, "%012.4f", taxAmount));
		// Trailing blank filler of 117 characters.
		sb.append(String.format(Locale.ENGLISH, "%-117.117s", ""));
		// The PF record is 2+12+12+48+12+117 = 203 characters when the amounts fit.
		return sb.toString();
    }
    
    private static String addTV(StringBuilder sb, BigDecimal taxRate/*group by taxrate for all of them*/, List<InvoiceLine> invoiceLines/*that share the tax rate*/, boolean isAdjustment) {
		//Appliquer une convention de signe selon le type de facture
        double amountWithoutTaxSign;
        // The tax amount's sign follows the sum excluding tax, not the sign of its own sum.
        double taxAmountSign;

        // Both sums are taken in double over every line that shares this rate, across all EANs.
        double amountWithoutTaxSum = invoiceLines.stream().mapToDouble(il -> il.getAmountWithoutTax().doubleValue()).sum();
        double taxAmountSum = invoiceLines.stream().mapToDouble(il -> il.getAmountTax().doubleValue()).sum();

        // Signe négatif si c'est un avoir (isAdjustment) ou si la somme des montants sans taxes (amountWithoutTaxSum) est négative (< 0)
        amountWithoutTaxSign = (!isAdjustment && !(amountWithoutTaxSum < 0)) ? 1 : -1;
        // Negative when the invoice is an adjustment or the sum excluding tax is negative. For
        // example, ADJ with 100 and 20 gives -100 and -20, and COM with -50 and 10 gives -50 and
        // -10.
        taxAmountSign = (!isAdjustment && !(amountWithoutTaxSum < 0)) ? 1 : -1;

        // Convertir toutes les valeurs en valeurs absolues
        double amountWithoutTax = amountWithoutTaxSign * Math.abs(amountWithoutTaxSum);
        // Absolute values are taken first, so only the chosen sign survives.
        double taxAmount = taxAmountSign * Math.abs(taxAmountSum);

        // The BigDecimal rate is converted to double for 2-decimal formatting.
        sb.append(formatTV(taxRate.doubleValue(), amountWithoutTax, taxAmount)).append("\n");
        return null;
    }
  
    /* package protected for test purpose*/
     static String formatTV(double taxRate, double amountWithoutTax, double taxAmount) {
    	 //TV
    	 StringBuilder sb = new StringBuilder();
		 
    	 // taux de tva pour cette sommes de totaltax
    	 sb.append(String.format(Locale.ENGLISH, "TV%05.2f", taxRate));
    	 //Montant HT avec 2 décimales, suivi de 00
    	 sb.append(String.format(Locale.ENGLISH, "%010.2f00", amountWithoutTax));
    	 //taxe second, idem, 00
    	 sb.append(String.format(Locale.ENGLISH, "%010.2f00", taxAmount));
    	 // Each amount has 2 decimals followed by a literal "00": 100 becomes 0000100.0000 and -20
    	 // becomes -000020.0000. With the rate written as TV20.00, the record is 31 characters.
    	 return sb.toString();
     }
    
    /**
     * A blank name appends nothing, but its number has already been consumed by the caller.
     */
    private static String addPJ(StringBuilder sb, int numPJ, String nomFichier) {
    	if(nomFichier==null || nomFichier.isBlank()) return null;
    	else {
    		// Never fails.
    		sb.append(formatPJ(numPJ, nomFichier)).append("\n");
    		return null;
    	}
    }
    
    /* package protected for test purpose*/
    static String formatPJ(int numPJ, String nomFichier) {
    	//PJ
    	StringBuilder sb = new StringBuilder();
    	//id start at 1
		sb.append(String.format(Locale.ENGLISH, "PJ%06d", numPJ));
		//doctype, PDF
		sb.append(String.format(Locale.ENGLISH, "%-4.4s", "PDF"));
		//file name
		sb.append(String.format(Locale.ENGLISH, "%-255.255s", nomFichier));
    	// The PJ record is 2+6+4+255 = 267 characters. The document type is always PDF, padded to
    	// 4 characters, and longer file names are truncated to 255.
    	return sb.toString();
    }
}
