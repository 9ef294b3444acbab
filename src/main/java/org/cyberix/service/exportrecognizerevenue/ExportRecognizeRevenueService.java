package org.cyberix.service.exportrecognizerevenue;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe de gestion de persistence des données pour la fonctionnalité : Recognise Revenue Export
 */
@Stateless
public class ExportRecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

    protected static Logger logger = LoggerFactory.getLogger(ExportRecognizeRevenueService.class.getName());

    /**
     * The colons of the Postgres cast are doubled-escaped so the native query parser does not read
     * "::date" as named parameters. Rows are grouped and ordered by seller, bill-to, currency and
     * country, so each CSV line is one such combination.
     */
    private final String SELECT_REVENUE_EXPORT_LIST = " SELECT cs.code as seller, " +
            " irr.bill_to, " +
            " sum(irr.opening) as opening, " +
            " sum(irr.new_order) as new_order, " +
            " sum(irr.billed) as billed, " +
            " sum(irr.decommissioned) as decommissioned, " +
            " sum(irr.new_order + irr.opening - irr.billed - irr.decommissioned) as new_amount, " +
            " acu.currency_code, " +
            " aco.country_code " +
            " FROM ing_recognize_revenue irr " +
            " JOIN billing_billing_account bba on irr.billing_account_id = bba.id " +
            " JOIN ar_customer_account aca on bba.customer_account_id = aca.id " +
            " JOIN crm_customer cc on aca.customer_id = cc.id " +
            " JOIN crm_seller cs on cs.id = cc.seller_id " +
            " join billing_trading_currency btcu on btcu.id = aca.trading_currency_id " +
            " join adm_currency acu on acu.id = btcu.currency_id " +
            " join billing_trading_country btco on btco.id = bba.trading_country_id " +
            " join adm_country aco on aco.id = btco.country_id " +
            " WHERE irr.period\\:\\:date >= :periodStartDate " +
            " AND irr.period\\:\\:date < :periodEndDate " +
            " AND cc.seller_id = :sellerId group by cs.code, irr.bill_to, acu.currency_code, aco.country_code " +
            "order by cs.code, irr.bill_to, acu.currency_code, aco.country_code ";

    /**
     * Methode qui génére la liste des exports par code vendeur : le résultat est envoyé dans le fichier CSV :
     *
     * @param recognizeRevenueExportList liste des des exports .
     * @param period                     l'exercice fiscal sur lequel on fait le traitement.
     * @param sellerCode                 code du Vendeur.
     */
    public void generateCsvFile(List<Object[]> recognizeRevenueExportList, Date period, String sellerCode) {
        List<String[]> list = new ArrayList<>();

        // Header has eight columns, while query rows have nine; the seller column is left out
        // because it becomes the folder and file name instead.
        String[] labels = {"Ship-To (Code-Name)",
                "Opening of the period (A)",
                "New orders (B)",
                "Billed (C)",
                "Decommissioned (D)",
                "Closing of the period (E = A + B - C - D)",
                "Currency",
                "Country"};

        list.add(labels);

        // An empty list still produces a file holding only the header line.
        for (Object[] recognizeRevenueExport : recognizeRevenueExportList) {
            String[] recognizeRevenueString = getStrings(recognizeRevenueExport);
            list.add(recognizeRevenueString);
        }

        // Write data to csv file
        saveDataToFile(list, period, sellerCode);

    }

    /**
     * Transformer une liste de type Object en un tableau de chaine de caractères.
     *
     * @param recognizeRevenueExport liste de type Object.
     * @return un tableau de chaine de caractères.
     */
    private static String[] getStrings(Object[] recognizeRevenueExport) {

        //Code du vendeur pour chaque revenu
        String seller = String.valueOf(recognizeRevenueExport[0]);
        //Ship-to pour chaque revenu
        String bill_to = String.valueOf(recognizeRevenueExport[1]);
        //Montant revenu d'ouverture
        String opening = String.valueOf(recognizeRevenueExport[2]);
        //Montant revenu des nouvelles commandes
        String new_order = String.valueOf(recognizeRevenueExport[3]);
        //Montant revenu des commandes facturées
        String billed = String.valueOf(recognizeRevenueExport[4]);
        //Montant revenu des commandes réduites
        String decommissioned = String.valueOf(recognizeRevenueExport[5]);
        //Montant revenu de clôture
        String new_amount = String.valueOf(recognizeRevenueExport[6]);
        //Sigle de la monnaie
        String currency_code = String.valueOf(recognizeRevenueExport[7]);
        //Pays d'origine du revenu
        String country_code = String.valueOf(recognizeRevenueExport[8]);

        // Index 0 (seller) is read but not written, so the output order must stay aligned with the
        // eight labels above.
        return new String[]{bill_to, opening, new_order, billed, decommissioned, new_amount, currency_code, country_code};
    }

    /**
     * Selectionner les exports Recognize Revenue par période et par code vendeur.
     *
     * @param date     l'exercice fiscal sur lequel on fait la selection.
     * @param sellerId Identifiant du Vendeur.
     * @return une liste d'exports .
     */
    public List<Object[]> selectRecognizeRevenueExportList(Date date, Long sellerId) {

        try {
            Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriod(DateUtils.toLocalDateTime(date)));
            Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(date)));

            Query myQuery = getEntityManager().createNativeQuery(SELECT_REVENUE_EXPORT_LIST);

            myQuery.setParameter("periodStartDate", periodStartDate);
            myQuery.setParameter("periodEndDate", periodEndDate);
            myQuery.setParameter("sellerId", sellerId);

            // Returns raw Object[] rows in the select column order that getStrings indexes by
            // position.
            return myQuery.getResultList();

        } catch (BusinessException e) {
            log.error(e.getMessage());
            // Callers receive null rather than an empty list when the period cannot be computed.
            return null;
        }
    }

    /**
     * Methode de responsable d'ecrire un objet ou un liste d'objets en ligne dans un CSV
     *
     * @param csvData les objets sous la forme de ligne à renseigner.
     * @param period  l'exercise fiscal sur lequel on fait le traitement.
     * @param code    Identifiant retrouvé à partir du code du vendeur.
     */
    private void saveDataToFile(List<String[]> csvData, Date period, String code) {
        try {
            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            // One folder per seller code under the provider's chroot directory; mkdirs creates any
            // missing parents.
            String dir = providerRoot + File.separator + "export_recognize_revenue" + File.separator + code;

            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // The name carries the seller code and the period string, so a second run for the same
            // seller and period targets the same file.
            String filename = dir + File.separator + code + "_Revenue_Recognizing_" + DateUtils.getPeriodAsString(period);
            File file = new File(filename + ".csv");

            // An existing file is never overwritten; a rerun only logs a warning and leaves the
            // earlier output as it is.
            if (!file.exists()) {
                try(ICSVWriter writer = new CSVWriterBuilder(new FileWriter(filename + ".csv"))
                        .withSeparator(';')
                        .build()) {
                    writer.writeAll(csvData);
                }
            } else {
                log.warn("file {} already generated", filename);
            }
        } catch (IOException e) {
            // Write failures are logged and swallowed; the caller is not told that no file was
            // produced.
            log.error("Unable to create file based on Recognize Revenue Export for period {} and seller {}: {}", period, code, e.getMessage());
        }
    }

}
