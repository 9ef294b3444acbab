/*
 * Typed view over one row of ct_camt054_motifs, the table of rejection reasons, holding a
 * rejection code, its description and two Boolean flags, reject_fees and resend, read through the
 * inherited getBoolean. listByCode loads every row and indexes it by code, so a rejection's reason
 * can be looked up directly.
 */
package leclerc.siplec.ccpro.utils.camt054;

import java.util.Map;
import java.util.stream.Collectors;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.service.custom.CustomTableService;

public class CAMT054_motifs extends CTEntry {
    
    public static final String CTNAME = "ct_camt054_motifs";

    public static final String codeRejet = "code_rejet";
    public static final String description = "description";
    public static final String reject_fees = "reject_fees";
    public static final String resend = "resend";

    public CAMT054_motifs(CustomTableService customTableService, Map<String, Object> fields) {
        super(customTableService, fields);
    }

    @Override
    public String getCTName() {
        return CTNAME;
    }

    public String codeRejet() {
        return (String) fields.get(codeRejet);
    }

    public void codeRejet(String v) {
        fields.put(codeRejet, v);
    }

    public String description() {
        return (String) fields.get(description);
    }

    public void description(String v) {
        fields.put(description, v);
    }

    public Boolean reject_fees() {
        return getBoolean(reject_fees);
    }

    public void reject_fees(Boolean v) {
        fields.put(reject_fees, v);
    }

    public Boolean resend() {
        return getBoolean(resend);
    }

    public void resend(Boolean v) {
        fields.put(resend, v);
    }

    // Helpers

    public static Map<String, CAMT054_motifs> listByCode(CustomTableService customTableService) {
        // Each call reloads the whole table, and Collectors.toMap throws IllegalStateException
        // when two rows share the same code.
        return customTableService.list(CTNAME)
                .stream()
                .map(m -> new CAMT054_motifs(customTableService, m))
                .collect(Collectors.toMap(e -> e.codeRejet(), o -> o));
    }

}
