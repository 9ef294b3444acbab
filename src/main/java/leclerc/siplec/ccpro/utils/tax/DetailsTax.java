/*
 * Wraps rows of the custom table "ct_tax_bo" as typed accessors over the inherited fields map, and
 * uses that table to turn a numeric id into a Tax. computeTaxes takes the wallet operation from
 * the method context, reads the id from its EDR's decimalParam3, passes it to findTaxCode with the
 * caller's chosen column, then resolves the resulting code through TaxService. Any failed step
 * throws. Only a missing wallet operation or EDR gives an empty list.
 */
package leclerc.siplec.ccpro.utils.tax;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;

public class DetailsTax extends CTEntry {
    public static final String CT_TAXBO_NAME = "ct_tax_bo";
    /**
     * These constants are both the map keys for the accessors and the table's column names.
     */
    public static final String pftvx_id = "pftvx_id";
    public static final String taxCodeClient = "taxcodeclient";
    public static final String taxCodeEmetteur = "taxcodeemetteur";
    public static final String taxCodeAccepteur = "taxcodeaccepteur";
    @Override
    public String getCTName() {
        return CT_TAXBO_NAME;
    }

    public DetailsTax(CustomTableService customTableService,Map<String, Object> fields) {
        super(customTableService,fields);
    }

    public BigInteger pftvx_id() {
        return getBigInteger(pftvx_id);
    }

    public void pftvx_id(BigInteger value) {
        fields.put(pftvx_id,value);
    }

    /**
     * The getters cast directly, so a non-String value stored under these keys throws
     * ClassCastException.
     */
    public String taxCodeClient(){
        return (String) fields.get(taxCodeClient);
    }

    public void taxCodeClient(String value) {
        fields.put(taxCodeClient,value);
    }
    public String taxCodeEmetteur(){
        return (String) fields.get(taxCodeEmetteur);
    }

    public void taxCodeEmetteur(String value) {
        fields.put(taxCodeEmetteur,value);
    }

    public String taxCodeAccepteur(){
        return (String) fields.get(taxCodeAccepteur);
    }

    public void taxCodeAccepteur(String value) {
        fields.put(taxCodeAccepteur,value);
    }

    /**
     * Builds one wrapper per row of the whole table, each holding the same service.
     */
    public static List<DetailsTax> list(CustomTableService customTableService) {
        return customTableService.list(CT_TAXBO_NAME).stream().map(m -> new DetailsTax(customTableService,m)).collect(Collectors.toList());
    }

    /**
     * fieldName picks which code column to return, such as taxCodeClient.
     */
    public static String findTaxCode(long PFTVXID, String fieldName,CustomTableService customTableService){
        Map<String, Object> filters = new HashMap<>();
        // The literal matches the pftvx_id constant, so the filter and the accessors use one
        // column.
        filters.put("pftvx_id", PFTVXID);
        List<Map<String, Object>> entries = customTableService.list(CT_TAXBO_NAME, new PaginationConfiguration(filters));
        // Zero or several rows both fail. For example, two rows with pftvx_id 5 give size 2, and
        // the exception lists both.
        if(entries.size() != 1) throw new UnsupportedOperationException("expected 1 entry,got "+entries);
        Map<String,Object> entry = entries.get(0);
        String ret = (String) entry.get(fieldName);
        // Also catches a column name the row does not contain.
        if(ret == null) throw new UnsupportedOperationException("invalid field "+fieldName+" for tax transcode line "+entry);
        return ret;
    }

    public static List<Tax> computeTaxes(Map<String, Object> methodContext, String fieldName,
            TaxService taxService, CustomTableService customTableService) throws BusinessException {
        WalletOperation wo = (WalletOperation) methodContext.get("TAX_WALLET_OPERATION");
        if (wo != null && wo.getEdr() != null) {
            EDR edr = wo.getEdr();
            // Checked here, before longValue, so the failure names the missing id. A value of 12.0
            // becomes id 12.
            if (edr.getDecimalParam3() == null)
                throw new NullPointerException("edr decimalParam3 (tax id) is null");
            long taxBOId = edr.getDecimalParam3().longValue();
            String taxCode = findTaxCode(taxBOId, fieldName, customTableService);
            Tax tax = (Tax) taxService.findByCode(taxCode, true);
            // Only one tax is ever returned. An unknown code throws rather than giving an empty
            // list.
            if(tax!=null) return List.of(tax);
            throw new UnsupportedOperationException("missing tax for code "+taxCode+" from PFTVXID "+taxBOId);
        }
        return Collections.emptyList();
    }
}
