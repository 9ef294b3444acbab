/*
 * Points providers.rootDir at a new temporary folder, boots the platform, maps a keyword to a
 * relative input folder with a native insert, and reads the code of the provider with the lowest
 * id. A form upload with that keyword must land under root, provider, imports, nominations. An
 * unknown keyword is rejected in the body, and a call without the NOMINATIONS argument gets a 403.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.cyberix.model.crm.Provider;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

import com.obroto.api.rest.SubscriptionDoorToDoorRsTest;

/** POST /uploadJobFiles over HTTP saves the file into the input folder stored for its keyword; unknown keyword and missing role are refused. */
class UploadJobFilesRsTest {

    @Test
    void savesFileInKeywordFolderAndRefusesUnknownKeywordAndCallerWithoutRole() throws Exception {
        Path root = Files.createTempDirectory("restA-upload");
        // The saved file is looked for under this root, so the property is set before the platform
        // boots.
        System.setProperty("providers.rootDir", root.toString());
        TestPlatform.boot();
        String provider = Jpa.inNewTransaction(() -> {
            Jpa.entityManager().createNativeQuery("insert into ct_job_keyword_equivalence (aje_keyword, aje_input_dir) values ('KW_REST_UPLOAD', 'imports/nominations')")
                .executeUpdate();
            // The first provider by id names the folder under the root where the file is expected.
            return Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult().getCode();
        });

        // The arguments after NOMINATIONS are form field names, each followed by its value.
        HttpResponse<String> saved = SubscriptionDoorToDoorRsTest.postForm("/uploadJobFiles", "NOMINATIONS", "file", "a;b\n1;2\n", "file_name",
            "nominations_2024-03-05.csv", "file_format", "csv", "keyword", "KW_REST_UPLOAD");
        assertEquals(200, saved.statusCode(), saved.body());
        assertTrue(saved.body().contains("SUCCESS"), saved.body());
        // The file keeps the sent file_name and its exact content. The folder is built from the
        // provider code and the keyword's input folder, split into path parts.
        assertEquals("a;b\n1;2\n", Files.readString(Paths.get(root.toString(), provider, "imports", "nominations", "nominations_2024-03-05.csv"), StandardCharsets.UTF_8));

        HttpResponse<String> unknown = SubscriptionDoorToDoorRsTest.postForm("/uploadJobFiles", "NOMINATIONS", "file", "x", "file_name", "n.csv",
            "file_format", "csv", "keyword", "KW_REST_NONE");
        assertTrue(unknown.body().contains("ERROR") && unknown.body().contains("invalid value for field keyword"), unknown.body());

        HttpResponse<String> refused = SubscriptionDoorToDoorRsTest.postForm("/uploadJobFiles", "", "file", "x", "file_name", "n.csv",
            "file_format", "csv", "keyword", "KW_REST_UPLOAD");
        assertEquals(403, refused.statusCode(), refused.body());
    }
}
