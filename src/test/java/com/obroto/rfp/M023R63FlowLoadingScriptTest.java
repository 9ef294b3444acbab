/*
 * Tests M023R63FlowLoadingScript on files placed in a fresh folder under the chroot of the
 * lowest-id provider, with a JSON schema beside that folder. It drops one valid R63 file, one R63
 * file that fails the schema, and one file named R64. After the run it checks the OK/KO counts,
 * the payload stored in ao_json_r63, one maco_d_log row per file, and where each file was moved. A
 * nanoTime suffix on folder, file names and the prm value keeps this run's rows and files apart
 * from earlier runs.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs M023R63FlowLoadingScript (M023FlowLoadingScript) on R63 files dropped in its input folder. */
class M023R63FlowLoadingScriptTest {

    @BeforeAll
    static void boot() throws Exception {
        // This must be set before TestPlatform.boot so the platform sees a root directory. A value
        // set from outside is kept.
        if (System.getProperty("providers.rootDir") == null) {
            System.setProperty("providers.rootDir", Files.createTempDirectory("m023").toString());
        }
        TestPlatform.boot();
    }

    @Test
    void storesValidFilesAndRejectsBadNamesAndInvalidJson() throws Exception {
        // The provider code is read inside its own transaction. getSingleResult throws if no
        // provider exists.
        String providerCode = Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1)
                .getSingleResult();
            return provider.getCode();
        });
        String unique = String.valueOf(System.nanoTime());
        Path root = Paths.get(ParamBean.getInstance().getChrootDir(providerCode));
        // The input folder is baseDir/in. The script is expected to create out and rejected as its
        // siblings.
        Path in = Files.createDirectories(root.resolve("m023-" + unique).resolve("in"));
        // The schema requires a string prm and an array mesures. It sits at the chroot root and is
        // passed to the script by its relative name.
        Files.writeString(root.resolve("r63-" + unique + ".schema.json"),
            "{\"type\":\"object\",\"required\":[\"prm\",\"mesures\"],\"properties\":{\"prm\":{\"type\":\"string\"},\"mesures\":{\"type\":\"array\"}}}");
        String valid = "{\"prm\":\"" + unique + "\",\"mesures\":[{\"d\":\"2030-01-01T00:30\",\"v\":12}]}";
        Files.writeString(in.resolve("ENEDIS_R63_" + unique + ".json"), valid);
        // This R63 file has prm but no mesures, so it fails the schema.
        Files.writeString(in.resolve("ENEDIS_R63_" + unique + "_bad.json"), "{\"prm\":\"" + unique + "\"}");
        // The content is valid, but the R64 name does not match the R63 flow.
        Files.writeString(in.resolve("ENEDIS_R64_" + unique + ".json"), valid);

        Map<String, Object> context = ScriptRunner.run("M023R63FlowLoadingScript",
            Map.of("baseDir", "m023-" + unique, "jsonSchemaFile", "r63-" + unique + ".schema.json"));

        // One OK for the valid file and two KO for the other two. The report is shown when an
        // assertion fails.
        assertEquals(1L, ((Number) context.get(Script.JOB_RESULT_NB_OK)).longValue(), (String) context.get(Script.JOB_RESULT_REPORT));
        assertEquals(2L, ((Number) context.get(Script.JOB_RESULT_NB_KO)).longValue(), (String) context.get(Script.JOB_RESULT_REPORT));
        // Only the valid payload is stored, with a null status. The LIKE on the unique token skips
        // rows from other runs.
        assertEquals(List.of(valid), Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createNativeQuery("select jr63_payload from ao_json_r63 where jr63_payload like :p and jr63_status is null").setParameter("p", "%" + unique + "%").getResultList()));
        // Ordering by the joined "code/status" text gives a stable list: the two rejected files
        // each get an error code and REJECTED, while the valid file gets a null code and TREATED.
        assertEquals(List.of("ERR_CHAR_002/REJECTED", "ERR_CHAR_400/REJECTED", "null/TREATED"), Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createNativeQuery("select coalesce(error_code, 'null') || '/' || status from maco_d_log where flux = 'R63' and file_name like :p order by 1")
            .setParameter("p", "%" + unique + "%").getResultList()));
        assertTrue(Files.exists(in.resolveSibling("out").resolve("ENEDIS_R63_" + unique + ".json")));
        assertTrue(Files.exists(in.resolveSibling("rejected").resolve("ENEDIS_R64_" + unique + ".json")));
    }
}
