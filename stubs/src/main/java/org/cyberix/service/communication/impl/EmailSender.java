// Stand-in for the billing platform's EmailSender: no mail server here, so each mail is kept in an outbox and logged; only the members this project uses.
package org.cyberix.service.communication.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class EmailSender {

    private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

    /** One sent mail, as handed to send. */
    public static class SentEmail {
        public final String from;
        public final List<String> to;
        public final String subject;
        public final String textContent;
        public final List<File> attachments;

        SentEmail(String from, List<String> to, String subject, String textContent, List<File> attachments) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.textContent = textContent;
            this.attachments = attachments;
        }
    }

    private final List<SentEmail> outbox = Collections.synchronizedList(new ArrayList<>());

    public void send(String from, List<String> replyTo, List<String> to, List<String> cc, List<String> bcc, String subject,
            String textContent, String htmlContent, List<File> attachments, Map<String, String> inlineImages, boolean async) {
        // Unlike the platform's sender, this stub mails nothing and ignores cc, bcc, replyTo,
        // HTML, inline images and async.
        outbox.add(new SentEmail(from, to, subject, textContent, attachments));
        log.info("Email from {} to {} subject '{}' with {} attachment(s)", from, to, subject, attachments == null ? 0 : attachments.size());
    }

    public List<SentEmail> getOutbox() {
        return outbox;
    }
}
