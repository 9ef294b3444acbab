/*
 * Typed view over one row of the ct_logilec_ack custom table, held in the fields map inherited
 * from CTEntry. It records a file name, a return code and text, a date, an invoice number and an
 * error kind. The second constructor builds a fresh entry in one step, and finhdById wraps a row
 * that the service finds by id. The error kind is stored as its enum constant's name and mapped
 * back when read.
 */
package leclerc.siplec.ccpro.utils.edi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;
import leclerc.siplec.ccpro.utils.logilec.generated.InvoiceManagerReport;

import org.cyberix.service.custom.CustomTableService;

public class LOGILEC_ack extends CTEntry{

    public static final String CTNAME = "ct_logilec_ack";
    
    /**
     * hasValidExtension lives only on the Java object, outside the fields map. It starts false on
     * every instance, including those built by finhdById, until the setter is called.
     */
    public boolean isHasValidExtension() {
		return hasValidExtension;
	}

	public void setHasValidExtension(boolean hasValidExtension) {
		this.hasValidExtension = hasValidExtension;
	}

	private boolean hasValidExtension;
    /**
     * Keys into the fields map for the accessors below; changing one changes which stored value
     * its accessor reads.
     */
    public static final String filename = "filename";
    public static final String dateTraitement = "date_traitement";
    public static final String codeRetour = "code_retour";
    public static final String retour = "retour";
    public static final String num_facture = "num_facture";
    public static final String erreurFichier = "erreurfichier";

    public LOGILEC_ack(CustomTableService customTableService,
            Map<String, Object> fields) {
        super(customTableService, fields);
    }
    
    /**
     * Chains to the map constructor with an empty HashMap, then fills five keys in turn.
     * numFacture is left unset, and a null erreur stores null under the error key.
     */
    public LOGILEC_ack(CustomTableService ct, String filename, String codeRetour, String retour, Date date, ERREUR_FICHIER erreur){    	
    	this(ct, new HashMap<>());
		filename(filename);
    	codeRetour(codeRetour);
    	retour(retour);
    	dateTraitement(date);
    	erreurFichier(erreur);
    };

    /**
     * Each constant overrides message to return its own fixed text.
     */
    public enum ERREUR_FICHIER {
        ERREUR_DUPLICATION(){
        	@Override
        	public String message(InvoiceManagerReport document){
        		return "le fichier à traiter est déjà présent dans in_process/ ou archive/";
        	}
			},
        
        ERREUR_FORMAT(){
        		@Override
		    	public String message(InvoiceManagerReport document){
		    		return "erreur de format, par exemple le fichier reçu est en v10 alors que la v2 est attendue";
			}
		},
        
        ERREUR_NOT_OK(){
	        		@Override
			    	public String message(InvoiceManagerReport document){
			    		return "La valeur GlobalReturnCode est non OK";
				}
        };
        public abstract String message(InvoiceManagerReport document);
    }
    
    @Override
    public String getCTName() {
        return CTNAME;
    }
    
    public String filename(){
        return (String) fields.get(filename);
      }
    
  public void filename(String value){
      fields.put(filename, value);
  }  
  
    public Date dateTraitement(){
      return (Date) fields.get(dateTraitement);
  }
  
  public void dateTraitement(Date value){
      fields.put(dateTraitement, value);
  }
  
  public String codeRetour(){
      return (String) fields.get(codeRetour);
    }
    
    public void codeRetour(String value){
        fields.put(codeRetour, value);
    }
    
  public String retour(){
      return (String) fields.get(retour);
    }
    
    public void retour(String value){
        fields.put(retour, value);
    }
 
  public String numFacture(){
      return (String) fields.get(num_facture);
    }
    
    public void numFacture(String value){
        fields.put(num_facture, value);
    }
    
    /**
     * valueOf needs an exact constant name, so any other stored string throws
     * IllegalArgumentException, and renaming a constant breaks older stored values.
     */
    public ERREUR_FICHIER erreurFichier() {
        String value_s = (String) fields.get(erreurFichier);
        return value_s==null? null:ERREUR_FICHIER.valueOf(value_s);
    }
    
    public void erreurFichier(ERREUR_FICHIER state) {
        fields.put(erreurFichier, state==null ? null:state.name());
    }
    
    
    /**
     * Returns null when findById gives null; otherwise the returned map becomes this entry's
     * fields.
     */
    public static LOGILEC_ack finhdById(CustomTableService customTableService, long id) {
        Map<String, Object> map = customTableService.findById(CTNAME, id);
        return map==null? null:new LOGILEC_ack(customTableService, map);
    }
}
