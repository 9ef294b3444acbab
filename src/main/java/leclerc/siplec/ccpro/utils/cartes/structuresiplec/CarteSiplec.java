/*
 * Top-level record of one card, bound from JSON by Jackson straight into public fields, with one
 * nested object for each card or badge kind plus its options.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CarteSiplec {
	
	/**
	 * Every Date field, nested ones included, is parsed with this pattern, so 05/03/2021 reads as
	 * 5 March 2021.
	 */
	private static final ObjectMapper om = new ObjectMapper().setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
	public String contratNumero;
	public String  numeroCarte;
	public String concaId; 
	public String concaStatus; 
	public Date concaDate; 
	public String concaOffre;
	
	public String concaBadge;
	public Date concaDateExpedition;
	public boolean concaDuplicata;
	
	public CarteEnergeo energeo;
	public BadgeLibert libert;
	public CarteCCPro ccpro;
	public BadgeEurotoll eurotoll;
	public OptionsCarte options;
	
	/**
	 * Parses one JSON object; an unknown property makes Jackson throw, since this mapper keeps the
	 * default of failing on unknown properties.
	 */
	public static CarteSiplec ofString(String data) throws JsonProcessingException {
		return om.readerFor(CarteSiplec.class).readValue(data);
	}
	

}
