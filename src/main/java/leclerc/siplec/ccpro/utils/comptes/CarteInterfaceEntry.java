/*
 * Typed view over one row of a custom table, kept in the fields map inherited from CTEntry: each
 * getter casts the stored Object, and each setter puts a value back under the matching key
 * constant. The status is stored as its enum constant's name and turned back into a STATUT when
 * read.
 */
package leclerc.siplec.ccpro.utils.comptes;

import java.util.Date;
import java.util.Map;

import leclerc.siplec.ccpro.utils.CTEntry;

import org.cyberix.service.custom.CustomTableService;

public class CarteInterfaceEntry extends CTEntry{

    /**
     * Table name returned by getCTName.
     */
    public static final String CTNAME = "ct_carte_interface";
    
    /**
     * Keys into the fields map used by the accessors below; changing a string changes which stored
     * value its accessor reads and writes.
     */
    public static final String cf_contenu = "cf_contenu";
    public static final String cf_date_demande = "cf_date_demande";
    public static final String cf_date_last_update = "cf_date_last_update";
    public static final String cf_date_traitement = "cf_date_traitement";
    public static final String cf_message_erreur = "cf_message_erreur";
    public static final String cf_nom_fichier = "cf_nom_fichier";
    public static final String cf_statut = "cf_statut";

    public CarteInterfaceEntry(CustomTableService customTableService,
            Map<String, Object> fields) {
        super(customTableService, fields);
    }
    
    

    /* (non-Javadoc)
     * @see leclerc.siplec.ccpro.utils.CTEntry#getCTName()
     */
    @Override
    public String getCTName() {
        return CTNAME;
    }



    /**
     * Casts the raw map value, so a value of another type under this key throws
     * ClassCastException; an absent key gives null.
     */
    public String cf_contenu(){
        return (String) fields.get(cf_contenu);
      }
      
      public void cf_contenu(String value){
          fields.put(cf_contenu, value);
      }
      
    public Date cf_date_demande(){
        return (Date) fields.get(cf_date_demande);
    }
    
    public void cf_date_demande(Date value){
        fields.put(cf_date_demande, value);
    }
    
    public Date cf_date_last_update(){
        return (Date) fields.get(cf_date_last_update);
    }
    
    public void cf_date_last_update(Date value){
        fields.put(cf_date_last_update, value);
    }
    
    public Date cf_date_traitement(){
        return (Date) fields.get(cf_date_traitement);
    }
    
    public void cf_date_traitement(Date value){
        fields.put(cf_date_traitement, value);
    }
    
    public String cf_message_erreur(){
        return (String) fields.get(cf_message_erreur);
      }
      
      public void cf_message_erreur(String value){
          fields.put(cf_message_erreur, value);
      }
      
    public String cf_nom_fichier(){
        return (String) fields.get(cf_nom_fichier);
      }
      
      public void cf_nom_fichier(String value){
          fields.put(cf_nom_fichier, value);
      }
      
    public static enum STATUT {A_TRAITER, EN_ERREUR,DECOUPE, TRAITE};
  
    /**
     * valueOf needs the exact constant name, so any other stored string throws
     * IllegalArgumentException, and renaming a constant makes older stored values unreadable.
     */
    public STATUT cf_statut() {
        String value_s = (String) fields.get(cf_statut);
        return value_s==null? null:STATUT.valueOf(value_s);
    }
    
    /**
     * Null stores null under the key rather than removing it.
     */
    public void cf_statut(STATUT state) {
        fields.put(cf_statut, state==null ? null:state.name());
    }
}
