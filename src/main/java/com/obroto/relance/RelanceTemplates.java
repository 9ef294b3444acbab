/*
 * Looks up dunning templates and delays for a client type and level, and builds the JSON parameter
 * text for a dunning message. Building it walks the customer account to its first billing account,
 * user account and subscription, and formats the invoice data. It then requests a card-payment
 * link from an external API and records each successful link in a custom table. The order id for
 * that request is the subscription code plus a random suffix, checked against that same table.
 * Every query, insert and flush goes through one CustomTableService looked up when the class
 * loads.
 */
package com.obroto.relance;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.cyberix.service.custom.CustomTableService;

/**
 * Holds one row of ct_niveau_relance: three template values and two delays. No setters exist, so
 * the values are fixed once constructed.
 */
public class RelanceTemplates {

    private String mail;
    private String sms;
    private String courrier;
    private long delay;
    private long delaySuivant;


    /**
     * Resolved once during class initialisation. If the lookup throws, the class fails to
     * initialise and no method here can run.
     */
    private static final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(
      CustomTableService.class.getSimpleName());


    public String getMail() {
        return mail;
    }

    public String getSms() {
        return sms;
    }

    public String getCourrier() {
        return courrier;
    }

    public long getDelaySuivant(){
        return delaySuivant;
    }

    public long getDelay() {
        return delay;
    }


    public RelanceTemplates(String mail,String sms,String courrier,long delay,long delaySuivant){
        this.mail=mail;
        this.sms=sms;
        this.courrier=courrier;
        this.delay=delay;
        this.delaySuivant=delaySuivant;

    }

    /**
     * A template counts as present only when it contains a non-whitespace character, so null,
     * empty and blank values all read as absent. The same rule applies in hasSms and hasCourrier.
     */
    public boolean hasMail(){
        return mail != null && !mail.trim().isEmpty();
    }


    public boolean hasSms(){
        return sms != null && !sms.trim().isEmpty();
    }

    public boolean hasCourrier(){
        return courrier != null && !courrier.trim().isEmpty();
    }


    /**
     * Columns come back positionally in SELECT order. The two delay columns are cast to String and
     * parsed, so they must arrive as text holding a whole number: "15" becomes 15L. When no row
     * matches, JPA's getSingleResult throws NoResultException.
     */
    public static RelanceTemplates  getTemplates(String typeClient, String dunningLevel){
        String sql="SELECT template_mail, template_sms, template_courrier , delay, delay_suivant  FROM ct_niveau_relance " +
                "  WHERE type_client = :typeClient AND niveau_relance = :dunningLevel";

        // Limiting the query to one row keeps duplicate rows for the same pair from raising
        // NonUniqueResultException.
        Object[] result = (Object[]) customTableService.getEntityManager()
                .createNativeQuery(sql)
                .setParameter("typeClient",typeClient)
                .setParameter("dunningLevel",dunningLevel)
                .setMaxResults(1)
                .getSingleResult();
        return new RelanceTemplates((String)result[0], (String)result[1], (String)result[2],Long.valueOf((String)result[3]),Long.valueOf((String)result[4]));
    }

    /**
     * Builds the JSON text by hand, appending keys in a fixed order and skipping the contract,
     * name and address blocks when their source is missing. Any exception, including the
     * BusinessException raised inside, is rewrapped with the "infoMail message Courrier" prefix.
     */
    public static String  getInfosMessage(Invoice invoicePrincipale,CustomerAccount customerAccount,int nbJours,long delaySuivant,String listFactures,BigDecimal totalImpaye,String username){

        String link= "";

        StringBuilder jsonParam = new StringBuilder();
        BillingAccount billingAccount=null;
        Subscription subscription;


        try {
            Customer customer = customerAccount.getCustomer();
            Name name = customer.getName();
            jsonParam.append("{");
            // Only the first billing account is used. getSubscription then takes that account's
            // first user account and its first subscription.
            billingAccount = (BillingAccount) customerAccount.getBillingAccounts().get(0);
            subscription = getSubscription(billingAccount);
            if (subscription != null) {
                // Each optional block ends with a comma, so whatever follows (the next block or
                // NumClt) starts without one. For example, with no subscription and no name the
                // text goes straight from "{" to NumClt.
                jsonParam.append("\"NumContrat\":");
                jsonParam.append("\"" + subscription.getCode() + "\",");
            }
            if (name != null) {
                jsonParam.append("\"PRENOM\":");
                jsonParam.append("\"" + name.getFirstName() + "\"");
                jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");

                jsonParam.append(",\"CIVILITE\":");
                jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\",");
            }
            if(billingAccount==null && subscription==null){
              throw new BusinessException("no billing account or subscription found for CA " +customerAccount.getId());
            }
            // When the customer account's first entry is null, the billing account is taken from
            // the subscription's user account instead.
            billingAccount = billingAccount==null ? subscription.getUserAccount().getBillingAccount() : billingAccount;
            Address address = billingAccount.getAddress();
            if (address != null) {
                jsonParam.append("\"Address1\":");
                jsonParam.append("\"" + address.getAddress1() + "\"");
                jsonParam.append(",\"ZipCode\":");
                jsonParam.append("\"" + address.getZipCode() + "\"");
                jsonParam.append(",\"City\":");
                jsonParam.append("\"" + address.getCity() + "\"");
                jsonParam.append(",\"Country\":");
                // With no country, the ternary yields null and concatenation writes the text null
                // inside the quotes.
                jsonParam.append("\"" + (address.getCountry() != null ? address.getCountry().getCountryCode() : null) + "\",");
            }
            jsonParam.append("\"NumClt\":");
            jsonParam.append("\"" + customer.getCode() + "\"");
            jsonParam.append(",\"NumFacture\":");
            jsonParam.append("\"" + invoicePrincipale.getInvoiceNumber() + "\"");
            jsonParam.append(",\"DateFacture\":");
            jsonParam.append("\"" + dateToString(invoicePrincipale.getInvoiceDate(), "dd/MM/yyyy") + "\"");
            // DateEcheance and jours sit in nested objects, so readers find them under
            // Date.DateEcheance and nbre.jours.
            jsonParam.append(",\"Date\": { \"DateEcheance\":");
            jsonParam.append("\"" + dateToString(invoicePrincipale.getDueDate(), "dd/MM/yyyy") + "\" }");
            jsonParam.append(",\"nbre\": { \"jours\": \"")
                    .append(nbJours)
                    .append("\" }");
            jsonParam.append(",\"MontantFactureTTC\":");
            // Applying the pattern to the French-locale format keeps that locale's symbols: two
            // fixed decimals, a comma as decimal separator and a space-like grouping character.
            // For example, 1234.5 prints as 1 234,50.
            NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));

            DecimalFormat df = (DecimalFormat) nf;
            df.applyPattern("###,##0.00");
            jsonParam.append("\"" + df.format(invoicePrincipale.getRecordedInvoice().getUnMatchingAmount()) + "\"");
            jsonParam.append(",\"DateCourrier\":");
            jsonParam.append("\"" + dateToString(new Date(), "dd/MM/yyyy") + "\"");

            // The link is requested only after the invoice fields are formatted, so a formatting
            // failure skips the external call and the saved record. The returned text may be a
            // URL, a non-OK code from the API, or the literal null.
            link = callPayTweakAPI(
                    customerAccount,
                    customer,
                    subscription,
                    totalImpaye,
                    username);

            jsonParam.append(",\"LienPaiementCB\":");
            jsonParam.append("\"" + link + "\"");
            jsonParam.append(",\"ListeFactures\":");
            jsonParam.append("\"")
                    .append(listFactures)
                    .append("\"");
            jsonParam.append(",\"MontantTotalImpaye\":");
            jsonParam.append("\"")
                    .append(df.format(totalImpaye))
                    .append("\"");
            jsonParam.append(",\"DelaiResiliation\":");
            jsonParam.append("\"")
                    .append(delaySuivant)
                    .append("\"");

            jsonParam.append("}");

            return jsonParam.toString();

        } catch (Exception e) {
            throw new BusinessException("infoMail message Courrier " + e.getMessage(), e);
        }
    }

    /**
     * Reads the endpoint and keys from configuration, falling back to built-in defaults, generates
     * a fresh order id and posts the form data. Only when the response code equals OK (ignoring
     * case) is the result stored and its url returned. A non-OK code is returned in place of a
     * link, and nothing is saved.
     */
    private static String callPayTweakAPI(CustomerAccount customerAccount,
                                          Customer customer,
                                          Subscription subscription,
                                          BigDecimal totalImpaye,
                                          String username) throws Exception {
        ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(
                ParamBeanFactory.class.getSimpleName());
        ParamBean param = paramBeanFactory.getInstance();
        String urlPaytweak = param.getProperty("paytweak.url", "https://api.paytweak.dev/v1/");
        String keyPrivatePaytweak = param.getProperty("paytweak.private_key", "<paytweak-private-key>");
        String keyPublicPaytweak = param.getProperty("paytweak.public_key",
                "<paytweak-public-key>");

        PaytweakUtils paytweakUtils = new PaytweakUtils(urlPaytweak, keyPublicPaytweak, keyPrivatePaytweak);
        String orderIdPaytweak = getInfoOrderID(customerAccount, subscription);

        StringEntity params = getStringEntity(totalImpaye, customer, orderIdPaytweak);
        Map<String, String> resPaytweak = paytweakUtils.createLinkPayment(params);
        // With no response, the four-letter text null is returned, and the caller embeds it as the
        // link.
        if (resPaytweak == null) {
            return "null";
        }
        String code = resPaytweak.get("code");

        if (!"OK".equalsIgnoreCase(code)) {
            return code;
        }

        saveinfoPaytweak(customerAccount, resPaytweak, username);
        return resPaytweak.get("url");
    }


    /**
     * Names are stripped of every character outside ASCII letters and digits, so Jean-Luc becomes
     * JeanLuc. The email fills both user_id and email. Gender is M only when the title code is
     * exactly M, otherwise Me. The pairs are URL-encoded as UTF-8 form data.
     */
    private static StringEntity getStringEntity(BigDecimal totalImpaye,Customer customer,String orderIdPaytweak){

        try{

        String pattern = "[^a-zA-Z0-9]";
        Name name = customer.getName();
        String nom = name.getLastName() == null ? "" : name.getLastName().replaceAll(pattern, "");
        String prenom = name.getFirstName() == null ? "" : name.getFirstName().replaceAll(pattern, "");
        String civilite = name.getTitle().getCode() == null ? "" : name.getTitle().getCode();
        String email = customer.getContactInformation().getEmail() == null ? "" : customer.getContactInformation().getEmail();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("order_id", orderIdPaytweak));
        params.add(new BasicNameValuePair("amount", totalImpaye.toString()));
        params.add(new BasicNameValuePair("user_id", email));
        params.add(new BasicNameValuePair("firstname", prenom));
        params.add(new BasicNameValuePair("lastname", nom));
        params.add(new BasicNameValuePair("gender", "M".equals(civilite) ? "M" : "Me"));
        params.add(new BasicNameValuePair("email", email));
        String formData = URLEncodedUtils.format(params, StandardCharsets.UTF_8);

        return new StringEntity(formData);

        }
        catch (Exception e){
            // Only the message text of the underlying exception is carried into this one.
            throw new BusinessException("Erreur lors de remplissages des paramètres de message" + e.getMessage());
        }
    }

    /**
     * Inserts one row per successful link. The url column is set only when present, and
     * code_retour joins code and message with a space, so code OK with a null message gives "OK
     * null".
     */
    private static void saveinfoPaytweak(CustomerAccount ca, Map<String,String> resPaytweak ,String username){
        var infoPaytweak = new HashMap<String, Object>();
        infoPaytweak.put("created", new Date());
        infoPaytweak.put("creator", username);
        infoPaytweak.put("customer_account_id", ca.getId());

        if (resPaytweak.get("url") != null) {
            infoPaytweak.put("url", resPaytweak.get("url"));
        }

        infoPaytweak.put("order_id", resPaytweak.get("order_id"));
        infoPaytweak.put("code_retour", resPaytweak.get("code") + " " + resPaytweak.get("message"));
        customTableService.create("ct_url_cb_paytweak", infoPaytweak);
        // Flushing writes the row to the database now, so the order-id check in getInfoOrderID can
        // see it in the same persistence context, and an insert error surfaces here rather than at
        // commit.
        customTableService.getEntityManager().flush();

    }

    /**
     * Without a subscription there is no code to build from, so the else branch throws.
     */
    private static  String getInfoOrderID(CustomerAccount customerAccount,Subscription subscription){
        String orderId="";
        final String subscriptionCode = subscription != null ? subscription.getCode() : null;
        int i=0;
        // 676 is 26 × 26, the count of distinct two-letter uppercase suffixes. It caps the number
        // of attempts, although random draws may repeat.
        int maxFOR=676;
        if(subscription!=null){
            String verifExistOrderId="select order_id from ct_url_cb_paytweak where order_id= :orderId and customer_account_id = :caId ";
            List<String> results;

            // draw random two-letter suffixes until the order id is unused for this customer account
            do{
                try{
                    // Every ALP, hyphen and C is removed from the code before two random letters
                    // are added. For example, ALP-C1234 becomes 1234, and with suffix QX the id is
                    // 1234QX.
                    orderId=subscriptionCode.replace("ALP", "").replace("-",
                      "").replace("C", "") + RandomStringUtils.randomAlphabetic(2).toUpperCase();

                    // Uniqueness is checked only within the same customer account, against ids
                    // recorded by saveinfoPaytweak.
                    results = customTableService.getEntityManager()
                            .createNativeQuery(verifExistOrderId)
                            .setParameter("orderId",orderId)
                            .setParameter("caId",customerAccount.getId())
                            .getResultList();

                }catch (Exception e){
                    throw new BusinessException("ID CA " + customerAccount.getId() + " Erreur lors de generation du order-id");
                }
                i++;
            } while (CollectionUtils.isNotEmpty(results) && i<maxFOR);

            // Whenever the counter has reached 676, the method throws, regardless of the last
            // query's result.
            if(i>=maxFOR){
                throw new BusinessException("ID CA " + customerAccount.getId() + " Erreur lors de recuperation de la suscription");
            }

            return orderId;

        }
        else
        {
            throw new BusinessException("ID CA " + customerAccount.getId() + " Erreur lors de recuperation de la suscription");
        }
    }


    /**
     * A new SimpleDateFormat is built on each call because that class keeps mutable state. The
     * pattern dd/MM/yyyy gives day, month and four-digit year separated by slashes.
     */
    public static String  dateToString(Date date,String format) {

        SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
        return formatDateJour.format(date);
    }

    /**
     * Returns null when the billing account is null, has no user accounts, or its first user
     * account has no subscriptions.
     */
    private static  Subscription getSubscription(BillingAccount billingAccount) {

        Subscription subscription = null;

        if (billingAccount != null && !billingAccount.getUsersAccounts().isEmpty()) {
            UserAccount userAccount = (UserAccount) billingAccount.getUsersAccounts().get(0);
            if (userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
                subscription = (Subscription) userAccount.getSubscriptions().get(0);
            }
        }

        return subscription;
    }
}
