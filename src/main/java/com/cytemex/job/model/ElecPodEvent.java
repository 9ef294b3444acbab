/*
 * Holds one event record as a flat, mutable bean of 98 fields: mostly Strings, Booleans, Integers
 * and untyped Object values, plus one StatusCode and one TypeFlux. An instance is filled in one
 * step through the all-arguments constructor. Setters can then change it field by field, and
 * getters return the stored references. toString turns a fixed subset of 38 values into one
 * semicolon-separated line, and it is the only method that does more than store or return a field.
 * Nothing here validates, converts or defaults a value, so nulls and values of any Object type
 * pass straight through.
 */
package com.cytemex.job.model;

import com.cytemex.job.model.StatusCode;
import com.cytemex.job.model.TypeFlux;

/**
 * No field is final and no setter checks its argument, so any value, null included, can be
 * replaced at any time. Instances shared between threads get no synchronisation from this class.
 */
public class ElecPodEvent  
{

	/**
	 * Set by the constructor and setId but left out of toString, so two records that differ only
	 * in id print the same line.
	 */
	private Integer id;
	private String extId;
	private String arpEicCode;
	private String gridContract;
	private String supplierEicCode;
	private String segmentPrm;
	/**
	 * Typed Object, like most of the fields below, so the class accepts a value of any type. A
	 * reader must check or cast what the getter returns. No Object-typed field appears in
	 * toString.
	 */
	private Object etatContractuelIxnebex;
	private String numDepannage;
	private Object lastFtaUpdate;
	private Object lastPsAugmentation;
	private Object lastPsDiminution;
	private Object jourFixeReleve;
	private Object periodiciteReleve;
	private Object rangReleve;
	private Object gpsLongitude;
	private Object gpsLatitude;
	private Object gpsAltitudeValeur;
	private Object gpsAltitudeUnite;
	private Object gpsQuality;
	private Object datePremierePoseLinky;
	private Object nivOuvertCompt;
	private Object dateChangementNiveauOuvertureServices;
	/**
	 * The Boolean fields use the wrapper type, so each can be null as well as true or false.
	 * toString prints a null one as the text null, and unboxing a null getter result into boolean
	 * throws NullPointerException.
	 */
	private Boolean teleOper;
	private Boolean borneFixe;
	private Boolean autoproducteur;
	private Boolean autoconsoCollectif;
	private Object typeHebergement;
	private String eventType;
	/**
	 * Held as a String, as are creationDateIntegration, creationDateTraitement, lastOtUpdate and
	 * dateDerModifPs. No date format is parsed or checked here, and toString prints the text
	 * exactly as stored.
	 */
	private String eventDate;
	private Object origineEvenement;
	private String eventNature;
	private String idAffaire;
	private Object addressStreetNum;
	private String addressStreet;
	private Object addressStaircase;
	private Object addressFloor;
	private Object addressBuilding;
	private Object city;
	private String country;
	private Object locality;
	private String zipCode;
	private String codeInsee;
	private Object refSitContract;
	/**
	 * numSequence, puissRaccord and puissLim are Integer wrappers and may be null. toString prints
	 * their decimal value or the text null.
	 */
	private Integer numSequence;
	private String fta;
	/**
	 * An Object that toString does not print, while the String puissSouscriteUnite declared next
	 * to it is printed.
	 */
	private Object puissSouscrite;
	private String puissSouscriteUnite;
	private Object idStructureHorosaisonniere;
	private Object calDist;
	private Object calFour;
	private Object calDistCalculated;
	private Object calFourCalculated;
	private Object idPlageHeuresCreuses;
	private Object plageHeuresCreuses;
	private Object idGroupePeriodeMobile;
	private String catClient;
	private Boolean residClient;
	private String tensionLivraison;
	private Integer puissRaccord;
	private String domaineTension;
	private Boolean branchementProvisoire;
	private Object etatAlimPrm;
	private Object dateDebutEtatAlimentation;
	private Integer puissLim;
	private Object localCoup;
	private Object dateCoup;
	private Object motifCoup;
	private Object motifLim;
	private Object modeAlimentation;
	private Object typeCompt;
	private Object sousTypeCompt;
	private Object tensionFonctionnementCompt;
	private Object constructeurCompt;
	private Object numSerieCompt;
	private Object calibreCompt;
	private Object nbCadransCompt;
	private Object coeffLectureCompt;
	private Boolean accessCompt;
	private Object natureDisjoncteur;
	private Object numSerieDisjoncteur;
	private Object calibreDisjoncteur;
	private Object intensiteDisjoncteur;
	private Object pptCompt;
	private Object idXmlEvent;
	private String userCodeIntegration;
	private String creationDateIntegration;
	/**
	 * userCodeTraitement and creationDateTraitement are the only String fields that toString
	 * leaves out. userCodeIntegration and creationDateIntegration are printed.
	 */
	private String userCodeTraitement;
	private String creationDateTraitement;
	/**
	 * toString dereferences this field through getCode, so it must be non-null whenever an
	 * instance is printed; the same holds for typeFlux.
	 */
	private StatusCode statusCode;
	private Object errorCode;
	/**
	 * The second field that toString dereferences. If it is null, toString throws
	 * NullPointerException before any text is returned.
	 */
	private TypeFlux typeFlux;
	private Object lastCgpmUpdate;
	private Object lastCcfUpdate;
	private String lastOtUpdate;
	private String dateDerModifPs;
	private String profil;
	private String eventTypeSource;
	private Boolean sensiblePrm;
	

	
	
	/**
	 * The sole constructor takes one argument per field, in declaration order, and stores each as
	 * given with no checking or defaulting. Arguments bind by position only, and long runs of
	 * parameters share a type (Object next to Object, String next to String), so two swapped
	 * values still compile; callers must follow the order exactly. Null for statusCode or typeFlux
	 * is accepted here but makes toString throw later.
	 */
	public ElecPodEvent(Integer id, String extId, String arpEicCode, String gridContract, String supplierEicCode,
			String segmentPrm, Object etatContractuelIxnebex, String numDepannage, Object lastFtaUpdate,
			Object lastPsAugmentation, Object lastPsDiminution, Object jourFixeReleve, Object periodiciteReleve,
			Object rangReleve, Object gpsLongitude, Object gpsLatitude, Object gpsAltitudeValeur, Object gpsAltitudeUnite,
			Object gpsQuality, Object datePremierePoseLinky, Object nivOuvertCompt, Object dateChangementNiveauOuvertureServices,
			Boolean teleOper, Boolean borneFixe, Boolean autoproducteur, Boolean autoconsoCollectif, Object typeHebergement,
			String eventType, String eventDate, Object origineEvenement, String eventNature, String idAffaire,
			Object addressStreetNum, String addressStreet, Object addressStaircase, Object addressFloor, Object addressBuilding,
			Object city, String country, Object locality, String zipCode, String codeInsee, Object refSitContract,
			Integer numSequence, String fta, Object puissSouscrite, String puissSouscriteUnite,
			Object idStructureHorosaisonniere, Object calDist, Object calFour, Object calDistCalculated,
			Object calFourCalculated, Object idPlageHeuresCreuses, Object plageHeuresCreuses,
			Object idGroupePeriodeMobile, String catClient, Boolean residClient, String tensionLivraison,
			Integer puissRaccord, String domaineTension, Boolean branchementProvisoire, Object etatAlimPrm,
			Object dateDebutEtatAlimentation, Integer puissLim, Object localCoup, Object dateCoup, Object motifCoup,
			Object motifLim, Object modeAlimentation, Object typeCompt, Object sousTypeCompt,
			Object tensionFonctionnementCompt, Object constructeurCompt, Object numSerieCompt, Object calibreCompt,
			Object nbCadransCompt, Object coeffLectureCompt, Boolean accessCompt, Object natureDisjoncteur,
			Object numSerieDisjoncteur, Object calibreDisjoncteur, Object intensiteDisjoncteur, Object pptCompt,
			Object idXmlEvent, String userCodeIntegration, String creationDateIntegration, String userCodeTraitement,
			String creationDateTraitement, StatusCode statusCode, Object errorCode, TypeFlux typeFlux,
			Object lastCgpmUpdate, Object lastCcfUpdate, String lastOtUpdate, String dateDerModifPs, String profil,
			String eventTypeSource, Boolean sensiblePrm) {
		// Calls the Object constructor, which does nothing; the assignments below set all state.
		super();
		// Each assignment stores the reference itself, so a mutable Object argument stays shared
		// with the caller after construction.
		this.id = id;
		this.extId = extId;
		this.arpEicCode = arpEicCode;
		this.gridContract = gridContract;
		this.supplierEicCode = supplierEicCode;
		this.segmentPrm = segmentPrm;
		this.etatContractuelIxnebex = etatContractuelIxnebex;
		this.numDepannage = numDepannage;
		this.lastFtaUpdate = lastFtaUpdate;
		this.lastPsAugmentation = lastPsAugmentation;
		this.lastPsDiminution = lastPsDiminution;
		this.jourFixeReleve = jourFixeReleve;
		this.periodiciteReleve = periodiciteReleve;
		this.rangReleve = rangReleve;
		this.gpsLongitude = gpsLongitude;
		this.gpsLatitude = gpsLatitude;
		this.gpsAltitudeValeur = gpsAltitudeValeur;
		this.gpsAltitudeUnite = gpsAltitudeUnite;
		this.gpsQuality = gpsQuality;
		this.datePremierePoseLinky = datePremierePoseLinky;
		this.nivOuvertCompt = nivOuvertCompt;
		this.dateChangementNiveauOuvertureServices = dateChangementNiveauOuvertureServices;
		this.teleOper = teleOper;
		this.borneFixe = borneFixe;
		this.autoproducteur = autoproducteur;
		this.autoconsoCollectif = autoconsoCollectif;
		this.typeHebergement = typeHebergement;
		this.eventType = eventType;
		this.eventDate = eventDate;
		this.origineEvenement = origineEvenement;
		this.eventNature = eventNature;
		this.idAffaire = idAffaire;
		this.addressStreetNum = addressStreetNum;
		this.addressStreet = addressStreet;
		this.addressStaircase = addressStaircase;
		this.addressFloor = addressFloor;
		this.addressBuilding = addressBuilding;
		this.city = city;
		this.country = country;
		this.locality = locality;
		this.zipCode = zipCode;
		this.codeInsee = codeInsee;
		this.refSitContract = refSitContract;
		this.numSequence = numSequence;
		this.fta = fta;
		this.puissSouscrite = puissSouscrite;
		this.puissSouscriteUnite = puissSouscriteUnite;
		this.idStructureHorosaisonniere = idStructureHorosaisonniere;
		this.calDist = calDist;
		this.calFour = calFour;
		this.calDistCalculated = calDistCalculated;
		this.calFourCalculated = calFourCalculated;
		this.idPlageHeuresCreuses = idPlageHeuresCreuses;
		this.plageHeuresCreuses = plageHeuresCreuses;
		this.idGroupePeriodeMobile = idGroupePeriodeMobile;
		this.catClient = catClient;
		this.residClient = residClient;
		this.tensionLivraison = tensionLivraison;
		this.puissRaccord = puissRaccord;
		this.domaineTension = domaineTension;
		this.branchementProvisoire = branchementProvisoire;
		this.etatAlimPrm = etatAlimPrm;
		this.dateDebutEtatAlimentation = dateDebutEtatAlimentation;
		this.puissLim = puissLim;
		this.localCoup = localCoup;
		this.dateCoup = dateCoup;
		this.motifCoup = motifCoup;
		this.motifLim = motifLim;
		this.modeAlimentation = modeAlimentation;
		this.typeCompt = typeCompt;
		this.sousTypeCompt = sousTypeCompt;
		this.tensionFonctionnementCompt = tensionFonctionnementCompt;
		this.constructeurCompt = constructeurCompt;
		this.numSerieCompt = numSerieCompt;
		this.calibreCompt = calibreCompt;
		this.nbCadransCompt = nbCadransCompt;
		this.coeffLectureCompt = coeffLectureCompt;
		this.accessCompt = accessCompt;
		this.natureDisjoncteur = natureDisjoncteur;
		this.numSerieDisjoncteur = numSerieDisjoncteur;
		this.calibreDisjoncteur = calibreDisjoncteur;
		this.intensiteDisjoncteur = intensiteDisjoncteur;
		this.pptCompt = pptCompt;
		this.idXmlEvent = idXmlEvent;
		this.userCodeIntegration = userCodeIntegration;
		this.creationDateIntegration = creationDateIntegration;
		this.userCodeTraitement = userCodeTraitement;
		this.creationDateTraitement = creationDateTraitement;
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.typeFlux = typeFlux;
		this.lastCgpmUpdate = lastCgpmUpdate;
		this.lastCcfUpdate = lastCcfUpdate;
		this.lastOtUpdate = lastOtUpdate;
		this.dateDerModifPs = dateDerModifPs;
		this.profil = profil;
		this.eventTypeSource = eventTypeSource;
		this.sensiblePrm = sensiblePrm;
	}





	/**
	 * Builds one line of 38 values joined by semicolons. The values appear in field declaration
	 * order, skipping id, every Object-typed field, userCodeTraitement and creationDateTraitement.
	 */
	@Override
	public String toString() {
		// A null String, Boolean or Integer prints as null: an event with extId "E1" and a null
		// arpEicCode starts with E1;null; and a true teleOper prints as true in column 7. Values
		// are written as is, without quoting, so a line has 37 separators when no value contains a
		// semicolon. Columns 32 and 33 hold whatever getCode returns on statusCode and typeFlux.
		return extId + ";" + arpEicCode + ";" + gridContract + ";" + supplierEicCode
				+ ";" + segmentPrm + ";" + numDepannage + ";" + teleOper + ";" + borneFixe + ";" + autoproducteur + ";" + autoconsoCollectif
				+ ";" + eventType + ";" + eventDate + ";" + eventNature + ";" + idAffaire + ";" + addressStreet + ";" + country
				+ ";" + zipCode + ";" + codeInsee + ";" + numSequence + ";" + fta + ";" + puissSouscriteUnite + ";" + catClient
				+ ";" + residClient + ";" + tensionLivraison + ";" + puissRaccord + ";" + domaineTension + ";" + branchementProvisoire + ";" + puissLim + ";" + accessCompt
				+ ";" + userCodeIntegration + ";" + creationDateIntegration + ";" + statusCode.getCode() +   ";" + typeFlux.getCode() + ";" + lastOtUpdate + ";" + dateDerModifPs
				+ ";" + profil + ";" + eventTypeSource + ";" + sensiblePrm;
	}





	/**
	 * Returns the stored id, possibly null. Because id is absent from toString, code that needs it
	 * must read it here.
	 */
	public Integer getId() {
		return id;
	}





	public void setId(Integer id) {
		this.id = id;
	}





	public String getExtId() {
		return extId;
	}





	/**
	 * extId becomes the first column of toString, so changing it changes the start of the printed
	 * line; null prints as the text null.
	 */
	public void setExtId(String extId) {
		this.extId = extId;
	}





	public String getArpEicCode() {
		return arpEicCode;
	}





	public void setArpEicCode(String arpEicCode) {
		this.arpEicCode = arpEicCode;
	}





	public String getGridContract() {
		return gridContract;
	}





	public void setGridContract(String gridContract) {
		this.gridContract = gridContract;
	}





	public String getSupplierEicCode() {
		return supplierEicCode;
	}





	public void setSupplierEicCode(String supplierEicCode) {
		this.supplierEicCode = supplierEicCode;
	}





	public String getSegmentPrm() {
		return segmentPrm;
	}





	public void setSegmentPrm(String segmentPrm) {
		this.segmentPrm = segmentPrm;
	}





	public Object getEtatContractuelIxnebex() {
		return etatContractuelIxnebex;
	}





	public void setEtatContractuelIxnebex(Object etatContractuelIxnebex) {
		this.etatContractuelIxnebex = etatContractuelIxnebex;
	}





	public String getNumDepannage() {
		return numDepannage;
	}





	public void setNumDepannage(String numDepannage) {
		this.numDepannage = numDepannage;
	}





	/**
	 * Returns an Object whose runtime type depends only on what the constructor or setter
	 * received. Nothing here converts it, so callers should test with instanceof before casting.
	 */
	public Object getLastFtaUpdate() {
		return lastFtaUpdate;
	}





	public void setLastFtaUpdate(Object lastFtaUpdate) {
		this.lastFtaUpdate = lastFtaUpdate;
	}





	public Object getLastPsAugmentation() {
		return lastPsAugmentation;
	}





	public void setLastPsAugmentation(Object lastPsAugmentation) {
		this.lastPsAugmentation = lastPsAugmentation;
	}





	public Object getLastPsDiminution() {
		return lastPsDiminution;
	}





	public void setLastPsDiminution(Object lastPsDiminution) {
		this.lastPsDiminution = lastPsDiminution;
	}





	public Object getJourFixeReleve() {
		return jourFixeReleve;
	}





	public void setJourFixeReleve(Object jourFixeReleve) {
		this.jourFixeReleve = jourFixeReleve;
	}





	public Object getPeriodiciteReleve() {
		return periodiciteReleve;
	}





	public void setPeriodiciteReleve(Object periodiciteReleve) {
		this.periodiciteReleve = periodiciteReleve;
	}





	public Object getRangReleve() {
		return rangReleve;
	}





	public void setRangReleve(Object rangReleve) {
		this.rangReleve = rangReleve;
	}





	/**
	 * All five gps fields are Object, so no numeric range or unit is enforced here. A value of any
	 * type, or null, is returned exactly as stored.
	 */
	public Object getGpsLongitude() {
		return gpsLongitude;
	}





	public void setGpsLongitude(Object gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}





	public Object getGpsLatitude() {
		return gpsLatitude;
	}





	public void setGpsLatitude(Object gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}





	public Object getGpsAltitudeValeur() {
		return gpsAltitudeValeur;
	}





	public void setGpsAltitudeValeur(Object gpsAltitudeValeur) {
		this.gpsAltitudeValeur = gpsAltitudeValeur;
	}





	public Object getGpsAltitudeUnite() {
		return gpsAltitudeUnite;
	}





	public void setGpsAltitudeUnite(Object gpsAltitudeUnite) {
		this.gpsAltitudeUnite = gpsAltitudeUnite;
	}





	public Object getGpsQuality() {
		return gpsQuality;
	}





	public void setGpsQuality(Object gpsQuality) {
		this.gpsQuality = gpsQuality;
	}





	public Object getDatePremierePoseLinky() {
		return datePremierePoseLinky;
	}





	public void setDatePremierePoseLinky(Object datePremierePoseLinky) {
		this.datePremierePoseLinky = datePremierePoseLinky;
	}





	public Object getNivOuvertCompt() {
		return nivOuvertCompt;
	}





	public void setNivOuvertCompt(Object nivOuvertCompt) {
		this.nivOuvertCompt = nivOuvertCompt;
	}





	public Object getDateChangementNiveauOuvertureServices() {
		return dateChangementNiveauOuvertureServices;
	}





	public void setDateChangementNiveauOuvertureServices(Object dateChangementNiveauOuvertureServices) {
		this.dateChangementNiveauOuvertureServices = dateChangementNiveauOuvertureServices;
	}





	/**
	 * May return null as well as true or false. An if test on the result unboxes it and throws
	 * when it is null, whereas Boolean.TRUE.equals(getTeleOper()) treats null as false.
	 */
	public Boolean getTeleOper() {
		return teleOper;
	}





	/**
	 * Null is allowed here; toString then prints null in column 7 instead of true or false.
	 */
	public void setTeleOper(Boolean teleOper) {
		this.teleOper = teleOper;
	}





	public Boolean getBorneFixe() {
		return borneFixe;
	}





	public void setBorneFixe(Boolean borneFixe) {
		this.borneFixe = borneFixe;
	}





	public Boolean getAutoproducteur() {
		return autoproducteur;
	}





	public void setAutoproducteur(Boolean autoproducteur) {
		this.autoproducteur = autoproducteur;
	}





	public Boolean getAutoconsoCollectif() {
		return autoconsoCollectif;
	}





	public void setAutoconsoCollectif(Boolean autoconsoCollectif) {
		this.autoconsoCollectif = autoconsoCollectif;
	}





	public Object getTypeHebergement() {
		return typeHebergement;
	}





	public void setTypeHebergement(Object typeHebergement) {
		this.typeHebergement = typeHebergement;
	}





	public String getEventType() {
		return eventType;
	}





	/**
	 * eventType is column 11 of toString. eventTypeSource is a separate field printed as column
	 * 37, and neither setter updates the other.
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}





	public String getEventDate() {
		return eventDate;
	}





	/**
	 * Accepts any text, and column 12 of toString repeats it unchanged.
	 */
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}





	public Object getOrigineEvenement() {
		return origineEvenement;
	}





	public void setOrigineEvenement(Object origineEvenement) {
		this.origineEvenement = origineEvenement;
	}





	public String getEventNature() {
		return eventNature;
	}





	public void setEventNature(String eventNature) {
		this.eventNature = eventNature;
	}





	public String getIdAffaire() {
		return idAffaire;
	}





	public void setIdAffaire(String idAffaire) {
		this.idAffaire = idAffaire;
	}





	public Object getAddressStreetNum() {
		return addressStreetNum;
	}





	public void setAddressStreetNum(Object addressStreetNum) {
		this.addressStreetNum = addressStreetNum;
	}





	public String getAddressStreet() {
		return addressStreet;
	}





	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}





	public Object getAddressStaircase() {
		return addressStaircase;
	}





	public void setAddressStaircase(Object addressStaircase) {
		this.addressStaircase = addressStaircase;
	}





	public Object getAddressFloor() {
		return addressFloor;
	}





	public void setAddressFloor(Object addressFloor) {
		this.addressFloor = addressFloor;
	}





	public Object getAddressBuilding() {
		return addressBuilding;
	}





	public void setAddressBuilding(Object addressBuilding) {
		this.addressBuilding = addressBuilding;
	}





	/**
	 * Only the String-typed location fields reach toString: addressStreet, country, zipCode and
	 * codeInsee. city, locality and the other Object address parts are never printed.
	 */
	public Object getCity() {
		return city;
	}





	public void setCity(Object city) {
		this.city = city;
	}





	public String getCountry() {
		return country;
	}





	public void setCountry(String country) {
		this.country = country;
	}





	public Object getLocality() {
		return locality;
	}





	public void setLocality(Object locality) {
		this.locality = locality;
	}





	public String getZipCode() {
		return zipCode;
	}





	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}





	public String getCodeInsee() {
		return codeInsee;
	}





	public void setCodeInsee(String codeInsee) {
		this.codeInsee = codeInsee;
	}





	public Object getRefSitContract() {
		return refSitContract;
	}





	public void setRefSitContract(Object refSitContract) {
		this.refSitContract = refSitContract;
	}





	/**
	 * Integer that may be null. Compare two results with equals, since == on Integer compares
	 * references for most values.
	 */
	public Integer getNumSequence() {
		return numSequence;
	}





	public void setNumSequence(Integer numSequence) {
		this.numSequence = numSequence;
	}





	public String getFta() {
		return fta;
	}





	public void setFta(String fta) {
		this.fta = fta;
	}





	public Object getPuissSouscrite() {
		return puissSouscrite;
	}





	public void setPuissSouscrite(Object puissSouscrite) {
		this.puissSouscrite = puissSouscrite;
	}





	public String getPuissSouscriteUnite() {
		return puissSouscriteUnite;
	}





	public void setPuissSouscriteUnite(String puissSouscriteUnite) {
		this.puissSouscriteUnite = puissSouscriteUnite;
	}





	public Object getIdStructureHorosaisonniere() {
		return idStructureHorosaisonniere;
	}





	public void setIdStructureHorosaisonniere(Object idStructureHorosaisonniere) {
		this.idStructureHorosaisonniere = idStructureHorosaisonniere;
	}





	/**
	 * calDist and calDistCalculated are separate Object fields with separate setters, and nothing
	 * here derives one from the other. A caller that needs them to agree must update both itself.
	 */
	public Object getCalDist() {
		return calDist;
	}





	public void setCalDist(Object calDist) {
		this.calDist = calDist;
	}





	public Object getCalFour() {
		return calFour;
	}





	public void setCalFour(Object calFour) {
		this.calFour = calFour;
	}





	public Object getCalDistCalculated() {
		return calDistCalculated;
	}





	public void setCalDistCalculated(Object calDistCalculated) {
		this.calDistCalculated = calDistCalculated;
	}





	public Object getCalFourCalculated() {
		return calFourCalculated;
	}





	public void setCalFourCalculated(Object calFourCalculated) {
		this.calFourCalculated = calFourCalculated;
	}





	public Object getIdPlageHeuresCreuses() {
		return idPlageHeuresCreuses;
	}





	public void setIdPlageHeuresCreuses(Object idPlageHeuresCreuses) {
		this.idPlageHeuresCreuses = idPlageHeuresCreuses;
	}





	public Object getPlageHeuresCreuses() {
		return plageHeuresCreuses;
	}





	public void setPlageHeuresCreuses(Object plageHeuresCreuses) {
		this.plageHeuresCreuses = plageHeuresCreuses;
	}





	public Object getIdGroupePeriodeMobile() {
		return idGroupePeriodeMobile;
	}





	public void setIdGroupePeriodeMobile(Object idGroupePeriodeMobile) {
		this.idGroupePeriodeMobile = idGroupePeriodeMobile;
	}





	public String getCatClient() {
		return catClient;
	}





	public void setCatClient(String catClient) {
		this.catClient = catClient;
	}





	public Boolean getResidClient() {
		return residClient;
	}





	public void setResidClient(Boolean residClient) {
		this.residClient = residClient;
	}





	public String getTensionLivraison() {
		return tensionLivraison;
	}





	public void setTensionLivraison(String tensionLivraison) {
		this.tensionLivraison = tensionLivraison;
	}





	/**
	 * Returned as Integer; unboxing into int throws NullPointerException when no value was stored.
	 */
	public Integer getPuissRaccord() {
		return puissRaccord;
	}





	public void setPuissRaccord(Integer puissRaccord) {
		this.puissRaccord = puissRaccord;
	}





	public String getDomaineTension() {
		return domaineTension;
	}





	public void setDomaineTension(String domaineTension) {
		this.domaineTension = domaineTension;
	}





	public Boolean getBranchementProvisoire() {
		return branchementProvisoire;
	}





	public void setBranchementProvisoire(Boolean branchementProvisoire) {
		this.branchementProvisoire = branchementProvisoire;
	}





	public Object getEtatAlimPrm() {
		return etatAlimPrm;
	}





	public void setEtatAlimPrm(Object etatAlimPrm) {
		this.etatAlimPrm = etatAlimPrm;
	}





	public Object getDateDebutEtatAlimentation() {
		return dateDebutEtatAlimentation;
	}





	public void setDateDebutEtatAlimentation(Object dateDebutEtatAlimentation) {
		this.dateDebutEtatAlimentation = dateDebutEtatAlimentation;
	}





	public Integer getPuissLim() {
		return puissLim;
	}





	public void setPuissLim(Integer puissLim) {
		this.puissLim = puissLim;
	}





	public Object getLocalCoup() {
		return localCoup;
	}





	public void setLocalCoup(Object localCoup) {
		this.localCoup = localCoup;
	}





	public Object getDateCoup() {
		return dateCoup;
	}





	public void setDateCoup(Object dateCoup) {
		this.dateCoup = dateCoup;
	}





	public Object getMotifCoup() {
		return motifCoup;
	}





	public void setMotifCoup(Object motifCoup) {
		this.motifCoup = motifCoup;
	}





	public Object getMotifLim() {
		return motifLim;
	}





	public void setMotifLim(Object motifLim) {
		this.motifLim = motifLim;
	}





	public Object getModeAlimentation() {
		return modeAlimentation;
	}





	public void setModeAlimentation(Object modeAlimentation) {
		this.modeAlimentation = modeAlimentation;
	}





	public Object getTypeCompt() {
		return typeCompt;
	}





	public void setTypeCompt(Object typeCompt) {
		this.typeCompt = typeCompt;
	}





	public Object getSousTypeCompt() {
		return sousTypeCompt;
	}





	public void setSousTypeCompt(Object sousTypeCompt) {
		this.sousTypeCompt = sousTypeCompt;
	}





	public Object getTensionFonctionnementCompt() {
		return tensionFonctionnementCompt;
	}





	public void setTensionFonctionnementCompt(Object tensionFonctionnementCompt) {
		this.tensionFonctionnementCompt = tensionFonctionnementCompt;
	}





	public Object getConstructeurCompt() {
		return constructeurCompt;
	}





	public void setConstructeurCompt(Object constructeurCompt) {
		this.constructeurCompt = constructeurCompt;
	}





	public Object getNumSerieCompt() {
		return numSerieCompt;
	}





	public void setNumSerieCompt(Object numSerieCompt) {
		this.numSerieCompt = numSerieCompt;
	}





	public Object getCalibreCompt() {
		return calibreCompt;
	}





	public void setCalibreCompt(Object calibreCompt) {
		this.calibreCompt = calibreCompt;
	}





	public Object getNbCadransCompt() {
		return nbCadransCompt;
	}





	public void setNbCadransCompt(Object nbCadransCompt) {
		this.nbCadransCompt = nbCadransCompt;
	}





	public Object getCoeffLectureCompt() {
		return coeffLectureCompt;
	}





	public void setCoeffLectureCompt(Object coeffLectureCompt) {
		this.coeffLectureCompt = coeffLectureCompt;
	}





	public Boolean getAccessCompt() {
		return accessCompt;
	}





	public void setAccessCompt(Boolean accessCompt) {
		this.accessCompt = accessCompt;
	}





	public Object getNatureDisjoncteur() {
		return natureDisjoncteur;
	}





	public void setNatureDisjoncteur(Object natureDisjoncteur) {
		this.natureDisjoncteur = natureDisjoncteur;
	}





	public Object getNumSerieDisjoncteur() {
		return numSerieDisjoncteur;
	}





	public void setNumSerieDisjoncteur(Object numSerieDisjoncteur) {
		this.numSerieDisjoncteur = numSerieDisjoncteur;
	}





	public Object getCalibreDisjoncteur() {
		return calibreDisjoncteur;
	}





	public void setCalibreDisjoncteur(Object calibreDisjoncteur) {
		this.calibreDisjoncteur = calibreDisjoncteur;
	}





	public Object getIntensiteDisjoncteur() {
		return intensiteDisjoncteur;
	}





	public void setIntensiteDisjoncteur(Object intensiteDisjoncteur) {
		this.intensiteDisjoncteur = intensiteDisjoncteur;
	}





	public Object getPptCompt() {
		return pptCompt;
	}





	public void setPptCompt(Object pptCompt) {
		this.pptCompt = pptCompt;
	}





	/**
	 * Untyped and not printed by toString. The value is whatever the constructor or setIdXmlEvent
	 * last stored.
	 */
	public Object getIdXmlEvent() {
		return idXmlEvent;
	}





	public void setIdXmlEvent(Object idXmlEvent) {
		this.idXmlEvent = idXmlEvent;
	}





	public String getUserCodeIntegration() {
		return userCodeIntegration;
	}





	/**
	 * Printed as column 30, followed by creationDateIntegration as column 31.
	 */
	public void setUserCodeIntegration(String userCodeIntegration) {
		this.userCodeIntegration = userCodeIntegration;
	}





	public String getCreationDateIntegration() {
		return creationDateIntegration;
	}





	public void setCreationDateIntegration(String creationDateIntegration) {
		this.creationDateIntegration = creationDateIntegration;
	}





	public String getUserCodeTraitement() {
		return userCodeTraitement;
	}





	/**
	 * Not printed by toString, so changes made here do not show in the semicolon line; read the
	 * value back with getUserCodeTraitement.
	 */
	public void setUserCodeTraitement(String userCodeTraitement) {
		this.userCodeTraitement = userCodeTraitement;
	}





	public String getCreationDateTraitement() {
		return creationDateTraitement;
	}





	public void setCreationDateTraitement(String creationDateTraitement) {
		this.creationDateTraitement = creationDateTraitement;
	}





	public StatusCode getStatusCode() {
		return statusCode;
	}





	/**
	 * Accepts null, but toString calls getCode on this field and would then throw
	 * NullPointerException; set a non-null value before printing.
	 */
	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}





	/**
	 * An untyped Object that toString never prints, so a value set here is visible only through
	 * this getter.
	 */
	public Object getErrorCode() {
		return errorCode;
	}





	public void setErrorCode(Object errorCode) {
		this.errorCode = errorCode;
	}





	public TypeFlux getTypeFlux() {
		return typeFlux;
	}





	/**
	 * Same rule as for statusCode: a null here makes the next toString call throw when it reaches
	 * getCode for column 33.
	 */
	public void setTypeFlux(TypeFlux typeFlux) {
		this.typeFlux = typeFlux;
	}





	public Object getLastCgpmUpdate() {
		return lastCgpmUpdate;
	}





	public void setLastCgpmUpdate(Object lastCgpmUpdate) {
		this.lastCgpmUpdate = lastCgpmUpdate;
	}





	public Object getLastCcfUpdate() {
		return lastCcfUpdate;
	}





	public void setLastCcfUpdate(Object lastCcfUpdate) {
		this.lastCcfUpdate = lastCcfUpdate;
	}





	public String getLastOtUpdate() {
		return lastOtUpdate;
	}





	/**
	 * lastOtUpdate is a String and is printed as column 34. lastCgpmUpdate and lastCcfUpdate are
	 * Objects and are never printed.
	 */
	public void setLastOtUpdate(String lastOtUpdate) {
		this.lastOtUpdate = lastOtUpdate;
	}





	public String getDateDerModifPs() {
		return dateDerModifPs;
	}





	public void setDateDerModifPs(String dateDerModifPs) {
		this.dateDerModifPs = dateDerModifPs;
	}





	public String getProfil() {
		return profil;
	}





	public void setProfil(String profil) {
		this.profil = profil;
	}





	public String getEventTypeSource() {
		return eventTypeSource;
	}





	/**
	 * Printed as column 37, just before sensiblePrm.
	 */
	public void setEventTypeSource(String eventTypeSource) {
		this.eventTypeSource = eventTypeSource;
	}





	public Boolean getSensiblePrm() {
		return sensiblePrm;
	}





	/**
	 * Last field of the class and last column of toString; a null value ends the line with the
	 * text null.
	 */
	public void setSensiblePrm(Boolean sensiblePrm) {
		this.sensiblePrm = sensiblePrm;
	}
	
	
	
}
