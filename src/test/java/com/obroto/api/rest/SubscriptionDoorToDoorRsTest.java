/*
 * Checks the multipart upload endpoint end to end. A temporary providers root is set before boot,
 * and a PAP document category, a PDF file type and an order item carrying a token custom field are
 * committed. The form is then posted through postForm. The test reads back the stored Document by
 * its description, checks its generated file name, compares the bytes on disk with the bytes sent,
 * and checks that the order item's custom field now holds the document id. A second post without
 * the token field must be refused with 400.
 */
package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.cyberix.model.admin.FileType;
import org.cyberix.model.document.DocumentCategory;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderItemActionEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /subscriptionDoorToDoor/upload over HTTP stores the file as a PAP document and links it to the order item of the token. */
public class SubscriptionDoorToDoorRsTest {

    /** Sends a multipart form of the given name/value pairs (values are strings or byte arrays). */
    public static HttpResponse<String> postForm(String path, String roles, Object... fields) throws Exception {
        // Fields come as alternating name and value. An odd count fails with
        // ArrayIndexOutOfBoundsException, and a value that is neither String nor byte[] fails with
        // ClassCastException. The fixed boundary only separates parts correctly while no value
        // contains it.
        String boundary = "restAboundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            byte[] value = fields[i + 1] instanceof byte[] ? (byte[]) fields[i + 1] : ((String) fields[i + 1]).getBytes(StandardCharsets.UTF_8);
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(value);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The boundary followed by two dashes is the closing delimiter that ends the form.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
        // With roles null, as in both posts here, the request goes without the user and role
        // headers.
        if (roles != null) {
            request.header("X-Cyberix-User", "uploader").header("X-Cyberix-Roles", roles);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void storesDocumentFileAndLinksOrderItemAndRefusesMissingToken() throws Exception {
        // The root directory is set before TestPlatform.boot(), and the stored file is later
        // looked for under it.
        Path root = Files.createTempDirectory("restA-d2d");
        System.setProperty("providers.rootDir", root.toString());
        TestPlatform.boot();
        Long itemId = Jpa.inNewTransaction(() -> {
            DocumentCategory category = new DocumentCategory();
            category.setCode("PAP");
            category.setRelativePath("pap");
            Jpa.entityManager().persist(category);
            FileType pdf = new FileType();
            pdf.setCode("PDF");
            Jpa.entityManager().persist(pdf);
            OrderItem item = new OrderItem();
            item.setAction(OrderItemActionEnum.ADD);
            item.setCfValue("cf_orderit_obroto_token", "TOKEN_REST_D2D");
            Jpa.entityManager().persist(item);
            return item.getId();
        });
        byte[] content = "%PDF-1.4 door to door".getBytes(StandardCharsets.UTF_8);

        HttpResponse<String> stored = postForm("/subscriptionDoorToDoor/upload", null, "file", content, "file_name", "contrat.pdf",
            "obroto_token", "TOKEN_REST_D2D", "pod", "PRM_REST_D2D", "door_to_door_partner", "nord", "prospect_name", "Dupont");
        assertEquals(200, stored.statusCode(), stored.body());
        Object[] document = Jpa.inNewTransaction(() -> (Object[]) Jpa.entityManager()
            .createQuery("select d.id, d.fileName from Document d where d.description like '%PRM_REST_D2D'").getSingleResult());
        // Worked example: partner nord and prospect Dupont are upper-cased and combined with the
        // pod, so the name must start NORD/PAP_DUPONT_PRM_REST_D2D_ and end in .pdf.
        assertTrue(((String) document[1]).startsWith("NORD/PAP_DUPONT_PRM_REST_D2D_") && ((String) document[1]).endsWith(".pdf"), stored.body());
        // The file sits under the root, then the provider code (DEMO unless the provider property
        // is set), then documents, then the category's relative path pap, then the stored file
        // name.
        assertArrayEquals(content, Files.readAllBytes(Paths.get(root.toString(), System.getProperty("cyberix.provider", "DEMO"), "documents", "pap", (String) document[1])));
        assertEquals(document[0], Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, itemId).getCfValue("cf_orderit_door_to_door_subscription_document_id")));

        HttpResponse<String> missing = postForm("/subscriptionDoorToDoor/upload", null, "file", content, "file_name", "contrat.pdf", "pod", "PRM_REST_D2D");
        assertEquals(400, missing.statusCode(), missing.body());
        assertTrue(missing.body().contains("ERR_002"), missing.body());
    }
}
