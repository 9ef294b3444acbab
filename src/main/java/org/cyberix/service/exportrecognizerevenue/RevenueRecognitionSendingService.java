/*
 * Finds each seller's revenue-recognition report for a period on disk and emails it.
 * retrieveReportToSendPerSeller picks the sellers, either the given codes or all sellers. For each
 * one, retrieveReportPerSellerPerPeriod searches a per-seller folder, and the result is paired
 * with the seller; sellers with no report are skipped. sendReportByEmail then mails one such file,
 * sent from the seller's contact address to the recipients stored in a seller custom field.
 */
package org.cyberix.service.exportrecognizerevenue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.base.ValueExpressionWrapper;
import org.cyberix.service.communication.impl.EmailSender;
import org.cyberix.service.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class RevenueRecognitionSendingService  {

    protected static Logger logger = LoggerFactory.getLogger(RevenueRecognitionSendingService.class.getName());

    @Inject
    private EmailSender emailSender;

    @Inject
    private SellerService sellerService;

    public List<Map.Entry<Seller, String>> retrieveReportToSendPerSeller(String reportDir, String fileExtension, List<String> sellersCodes, Date date) {
        List<Map.Entry<Seller, String>> reportsToSend = new ArrayList<>();
        List<Seller> sellers = null;
        // A null or empty code list means every seller is considered.
        if(sellersCodes != null && !sellersCodes.isEmpty()) {
            sellers = sellerService.findByCodes(sellersCodes);
        }else {
            sellers = sellerService.list();
        }

        for(Seller seller : sellers) {
            String sellerCode = seller.getCode();
            String reportFilename;
            try {
                reportFilename = retrieveReportPerSellerPerPeriod(reportDir, sellerCode, fileExtension, date);
                reportsToSend.add(Map.entry(seller, reportFilename));
            } catch (FileNotFoundException e) {
                logger.warn("No revenue recognition report found for seller with code = {}", sellerCode);
            }
        }

        return reportsToSend;
    }

    private String retrieveReportPerSellerPerPeriod(String reportDir, String sellerCode, String fileExtension, Date date) throws FileNotFoundException {
        // Looks in reportDir/sellerCode; when reportDir is the export_recognize_revenue root, this
        // is the folder ExportRecognizeRevenueService writes to.
        Path path = Paths.get(reportDir + File.separator + sellerCode);
        if(!Files.isDirectory(path)){
            throw new FileNotFoundException();
        }
        // Matching is by suffix: with extension ".csv", any file whose path ends in the period
        // string plus ".csv" matches, such as <seller>_Revenue_Recognizing_<period>.csv.
        String filenameFilter = DateUtils.getPeriodAsString(date)+fileExtension;
        try (Stream<Path> files = Files.walk(path);) {
            // Files.walk also descends into subfolders, and findAny returns one arbitrary match
            // when several files qualify.
            return files.filter(p -> !Files.isDirectory(p))
                    .map(p -> p.toString() )
                    .filter(f -> f.endsWith(filenameFilter))
                    .findAny()
                    .orElseThrow(FileNotFoundException::new);
        } catch (IOException e) {
            // IO errors during the walk are rethrown as FileNotFoundException with the same
            // message, so the caller handles them like a missing report.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    public String sendReportByEmail(Seller seller, String reportFilename, EmailTemplate emailTemplate) throws BusinessException, FileNotFoundException {

        File report = new File(reportFilename);

        if(!report.exists()) {
            throw new FileNotFoundException("No report has been found for this seller "+ seller.getCode() +" with this name : "+ reportFilename);
        }

        List<String> to = new ArrayList<>();
        // Recipients are taken only when the custom field holds a List, and its elements are cast
        // to String without checks; a missing value or one of any other type leaves the list
        // empty, which ends in a ValidationException.
        Object cfValue = seller.getCfValue("CF_SELLER_REVENUE_RECOGNITION_RECIPIENT_EMAILS");
        if (cfValue instanceof List) {
            to.addAll((List<String>) cfValue);
        }
        List <File> attachments = new ArrayList<>();
        attachments.add(report);

        if(to == null || to.isEmpty()){
            throw new ValidationException("No Email is configured to send the report !");
        } else if(seller == null || seller.getContactInformation() == null){
            throw new ValidationException("The Seller contact information is not defined !");
        } else {
            // The template's subject, text and HTML are evaluated with an empty parameter map, so
            // no values from the seller or the report are supplied to the expressions.
            Map<Object, Object> params = new HashMap<>();
            String subject = ValueExpressionWrapper.evaluateExpression(emailTemplate.getSubject(), params, String.class);
            String content = ValueExpressionWrapper.evaluateExpression(emailTemplate.getTextContent(), params, String.class);
            String contentHtml = ValueExpressionWrapper.evaluateExpression(emailTemplate.getHtmlContent(), params, String.class);
            String from = seller.getContactInformation().getEmail();
            // The report file is the only attachment, and the method returns null on success.
            emailSender.send(from, Arrays.asList(from), to, null, null, subject, content, contentHtml, attachments, null, false);
            return null;
        }
    }
}
