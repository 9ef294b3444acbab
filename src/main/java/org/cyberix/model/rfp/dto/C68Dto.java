package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are dropped instead of failing the read. The annotation covers this
 * class only, not its nested classes, which is why every nested class repeats it. Removing it from
 * one of them makes an unexpected key inside that object raise an error, unless the mapper itself
 * is set to ignore unknown properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class C68Dto {
	
	/**
	 * Each field names its JSON key explicitly. The wire name therefore stays fixed even if the
	 * Java field or its accessors are renamed, and renaming the string breaks binding for that
	 * key.
	 */
	@JsonProperty("idPrm")
	private String 	idPrm;
	@JsonProperty("donneesGenerales")
	private DonneesGenerales donneesGenerales;
	@JsonProperty("situationsContractuelles")
	private List<SituationsContractuelles> situationsContractuelles;
	@JsonProperty("syntheseContractuelle")
	private SyntheseContractuelle syntheseContractuelle;
	@JsonProperty("situationComptage")
	private SituationComptage situationComptage;
	@JsonProperty("situationAlimentation")
	private SituationAlimentation situationAlimentation;
	@JsonProperty("rattachements")
	private List<Rattachement> rattachements;
	@JsonProperty("installationsProduction")
	private List<InstallationProduction> installationsProduction;
	
	/**
	 * Getters return the stored reference and setters store the one given, so changes made through
	 * a returned list are seen by this DTO.
	 */
	public List<InstallationProduction> getInstallationsProduction() {
		return installationsProduction;
	}

	public void setInstallationsProduction(List<InstallationProduction> installationsProduction) {
		this.installationsProduction = installationsProduction;
	}

	public List<Rattachement> getRattachements() {
		return rattachements;
	}

	public void setRattachements(List<Rattachement> rattachements) {
		this.rattachements = rattachements;
	}

	public SituationAlimentation getSituationAlimentation() {
		return situationAlimentation;
	}

	public void setSituationAlimentation(SituationAlimentation situationAlimentation) {
		this.situationAlimentation = situationAlimentation;
	}

	public String getIdPrm() {
		return idPrm;
	}

	public void setIdPrm(String idPrm) {
		this.idPrm = idPrm;
	}

	public DonneesGenerales getDonneesGenerales() {
		return donneesGenerales;
	}

	public void setDonneesGenerales(DonneesGenerales donneesGenerales) {
		this.donneesGenerales = donneesGenerales;
	}

	public List<SituationsContractuelles> getSituationsContractuelles() {
		return situationsContractuelles;
	}

	public void setSituationsContractuelles(List<SituationsContractuelles> situationsContractuelles) {
		this.situationsContractuelles = situationsContractuelles;
	}

	public SyntheseContractuelle getSyntheseContractuelle() {
		return syntheseContractuelle;
	}

	public void setSyntheseContractuelle(SyntheseContractuelle syntheseContractuelle) {
		this.syntheseContractuelle = syntheseContractuelle;
	}

	public SituationComptage getSituationComptage() {
		return situationComptage;
	}

	public void setSituationComptage(SituationComptage situationComptage) {
		this.situationComptage = situationComptage;
	}

	/**
	 * Every nested type is a static class with the implicit no-argument constructor, which Jackson
	 * uses to create it before filling fields. A non-static inner class could not be built this
	 * way, and its read would fail.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallationProduction {
        
        @JsonProperty("filiereProduction")
        private String filiereProduction;
        @JsonProperty("technologie")
        private String technologie;
		/**
		 * @return the filiereProduction
		 */
		public String getFiliereProduction() {
			return filiereProduction;
		}
		/**
		 * @param filiereProduction the filiereProduction to set
		 */
		public void setFiliereProduction(String filiereProduction) {
			this.filiereProduction = filiereProduction;
		}
		/**
		 * @return the technologie
		 */
		public String getTechnologie() {
			return technologie;
		}
		/**
		 * @param technologie the technologie to set
		 */
		public void setTechnologie(String technologie) {
			this.technologie = technologie;
		}
    }
	
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Rattachement {
        
        /**
         * Dates are kept as raw strings. No format is enforced on reading, so an empty or
         * malformed date binds without error. Comparing two of them compares text, not time.
         */
        @JsonProperty("dateDebut")
        private String dateDebut;
        @JsonProperty("dateFin")
        private String dateFin;
        /**
         * Declared as Object so that both a plain string and an object carrying a code bind
         * without error. A narrower type would fail the whole read on one of the two shapes. Read
         * it through getTypeRattachementCode rather than by casting.
         */
        @JsonProperty("typeRattachement")
        private Object typeRattachement; // Peut être une chaîne ou un objet portant un code
		/**
		 * @return the typeRattachement
		 */
		public Object getTypeRattachement() {
			return typeRattachement;
		}
		/**
		 * @param typeRattachement the typeRattachement to set
		 */
		public void setTypeRattachement(Object typeRattachement) {
			this.typeRattachement = typeRattachement;
		}
		
		/**
		 * Flattens typeRattachement to one code string, whatever JSON shape it arrived in. A JSON
		 * object is bound as a Map, so its "code" entry is read and turned to text. For example
		 * {"code":"X","libelle":"Y"} gives "X", and an object with no code, or a null code, gives
		 * null. Any other value is turned to text as is, so "X" gives "X" and the number 3 gives
		 * "3". A null field gives null. Because this is a public getter, serializing the DTO also
		 * writes a property named typeRattachementCode. Reading that output back drops it, since
		 * there is no matching setter and the class ignores unknown properties.
		 */
		public String getTypeRattachementCode() {
			// The Map test must come before the plain toString fallback below. Otherwise an object
			// would come back as its whole map text, such as "{code=X, libelle=Y}", instead of its
			// code.
			if (typeRattachement instanceof Map) {
				Object code = ((Map<?, ?>) typeRattachement).get("code");
				return code != null ? code.toString() : null;
			}
			return typeRattachement != null ? typeRattachement.toString() : null;
		}
		/**
		 * @return the dateDebut
		 */
		public String getDateDebut() {
			return dateDebut;
		}
		/**
		 * @param dateDebut the dateDebut to set
		 */
		public void setDateDebut(String dateDebut) {
			this.dateDebut = dateDebut;
		}
		/**
		 * @return the dateFin
		 */
		public String getDateFin() {
			return dateFin;
		}
		/**
		 * @param dateFin the dateFin to set
		 */
		public void setDateFin(String dateFin) {
			this.dateFin = dateFin;
		}
        
        
    }

	/**
	 * All four address parts are free text. codePostal is a String, so leading zeros are kept as
	 * sent.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdresseInstallationNonNormalisee {
    	
		@JsonProperty("escalierEtageAppartement")
    	private String escalierEtageAppartement;
		@JsonProperty("numeroNomVoie")
        private String numeroNomVoie;
		@JsonProperty("codePostal")
        private String codePostal;
		@JsonProperty("commune")
        private String commune;
		/**
		 * @return the escalierEtageAppartement
		 */
		public String getEscalierEtageAppartement() {
			return escalierEtageAppartement;
		}
		/**
		 * @param escalierEtageAppartement the escalierEtageAppartement to set
		 */
		public void setEscalierEtageAppartement(String escalierEtageAppartement) {
			this.escalierEtageAppartement = escalierEtageAppartement;
		}
		/**
		 * @return the numeroNomVoie
		 */
		public String getNumeroNomVoie() {
			return numeroNomVoie;
		}
		/**
		 * @param numeroNomVoie the numeroNomVoie to set
		 */
		public void setNumeroNomVoie(String numeroNomVoie) {
			this.numeroNomVoie = numeroNomVoie;
		}
		/**
		 * @return the codePostal
		 */
		public String getCodePostal() {
			return codePostal;
		}
		/**
		 * @param codePostal the codePostal to set
		 */
		public void setCodePostal(String codePostal) {
			this.codePostal = codePostal;
		}
		/**
		 * @return the commune
		 */
		public String getCommune() {
			return commune;
		}
		/**
		 * @param commune the commune to set
		 */
		public void setCommune(String commune) {
			this.commune = commune;
		}
    }
	
	/**
	 * Only the unnormalized installation address is bound from donneesGenerales. Every other key
	 * in that object is ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class DonneesGenerales {

		@JsonProperty("adresseInstallationNonNormalisee")
        private AdresseInstallationNonNormalisee adresseInstallationNonNormalisee;

		/**
		 * @return the adresseInstallationNonNormalisee
		 */
		public AdresseInstallationNonNormalisee getAdresseInstallationNonNormalisee() {
			return adresseInstallationNonNormalisee;
		}

		/**
		 * @param adresseInstallationNonNormalisee the adresseInstallationNonNormalisee to set
		 */
		public void setAdresseInstallationNonNormalisee(
				AdresseInstallationNonNormalisee adresseInstallationNonNormalisee) {
			this.adresseInstallationNonNormalisee = adresseInstallationNonNormalisee;
		}
    }
	
    /**
     * All parts may be null independently. For example, puissanceSouscrite can be present while
     * both grids are missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StructureTarifaire {
        
        @JsonProperty("formuleTarifaireAcheminement")
        private FormuleTarifaireAcheminement formuleTarifaireAcheminement;
        @JsonProperty("grilleFournisseur")
        private GrilleFournisseur grilleFournisseur;
		/**
		 * Reuses the GrilleFournisseur type, so both grids share one shape: a calendrier and a
		 * list of classesTemporelles. A field added to GrilleFournisseur appears in both.
		 */
		@JsonProperty("grilleTurpe")
        private GrilleFournisseur grilleTurpe;
        @JsonProperty("puissanceSouscrite")
        private GrandeurPhysique puissanceSouscrite;
        @JsonProperty("contexteUtilisation")
        private String contexteUtilisation;
        @JsonProperty("forfait")
        private Forfait forfait;
        
        
        /**
         * Only the code is bound from this object. Any other key it carries is ignored.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class FormuleTarifaireAcheminement {
            
            @JsonProperty("code")
            private String code;
            
            public String getCode() {
                return code;
            }
            
            public void setCode(String code) {
                this.code = code;
            }
        }
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GrilleFournisseur {
            
            @JsonProperty("calendrier")
            private Calendrier calendrier;
            
            @JsonProperty("classesTemporelles")
            private List<ClasseTemporelle> classesTemporelles;
            
            /**
             * Only the code of the calendar is kept. Other keys are ignored.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Calendrier {
                
                @JsonProperty("code")
                private String code;
                
                public String getCode() {
                    return code;
                }
                
                public void setCode(String code) {
                    this.code = code;
                }
            }
            
            public List<ClasseTemporelle> getClassesTemporelles() {
                return classesTemporelles;
            }
            
            public void setClassesTemporelles(List<ClasseTemporelle> classesTemporelles) {
                this.classesTemporelles = classesTemporelles;
            }

            public Calendrier getCalendrier() {
                return calendrier;
            }

            public void setCalendrier(Calendrier calendrier) {
                this.calendrier = calendrier;
            }
            
            
        }

    	/**
    	 * valeur is kept as a String here, unlike the numeric valeur in GrandeurPhysique, Forfait
    	 * and PuissanceRaccordementSoutirage. A caller doing arithmetic must parse it itself and
    	 * cope with null or non-numeric text.
    	 */
    	@JsonIgnoreProperties(ignoreUnknown = true)
    	public static class Puissance {
    		@JsonProperty("unite")
    		private String unite;
    		
    		@JsonProperty("valeur")
    		private String valeur;

    		/**
    		 * @return the unite
    		 */
    		public String getUnite() {
    			return unite;
    		}

    		/**
    		 * @param unite the unite to set
    		 */
    		public void setUnite(String unite) {
    			this.unite = unite;
    		}

    		/**
    		 * @return the valeur
    		 */
    		public String getValeur() {
    			return valeur;
    		}

    		/**
    		 * @param valeur the valeur to set
    		 */
    		public void setValeur(String valeur) {
    			this.valeur = valeur;
    		}
    		
    	}

        /**
         * Classes are kept in input order as a list. Duplicate codes are not merged or rejected
         * here.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ClasseTemporelle {
            
            @JsonProperty("code")
            private String code;
            
            @JsonProperty("libelle")
            private String libelle;
            @JsonProperty("puissance")
            private Puissance puissance;

            public Puissance getPuissance() {
				return puissance;
			}

			public void setPuissance(Puissance puissance) {
				this.puissance = puissance;
			}

			/**
			 * @return the code
			 */
			public String getCode() {
				return code;
			}

			/**
			 * @param code the code to set
			 */
			public void setCode(String code) {
				this.code = code;
			}

			/**
			 * @return the libelle
			 */
			public String getLibelle() {
				return libelle;
			}

			/**
			 * @param libelle the libelle to set
			 */
			public void setLibelle(String libelle) {
				this.libelle = libelle;
			}
			
			
        }

        public Forfait getForfait() {
			return forfait;
		}

		public void setForfait(Forfait forfait) {
			this.forfait = forfait;
		}

		/**
		 * @return the contexteUtilisation
		 */
		public String getContexteUtilisation() {
			return contexteUtilisation;
		}

		/**
		 * @param contexteUtilisation the contexteUtilisation to set
		 */
		public void setContexteUtilisation(String contexteUtilisation) {
			this.contexteUtilisation = contexteUtilisation;
		}

		/**
		 * @return the grilleTurpe
		 */
		public GrilleFournisseur getGrilleTurpe() {
			return grilleTurpe;
		}

		/**
		 * @param grilleTurpe the grilleTurpe to set
		 */
		public void setGrilleTurpe(GrilleFournisseur grilleTurpe) {
			this.grilleTurpe = grilleTurpe;
		}

		/**
		 * @return the formuleTarifaireAcheminement
		 */
		public FormuleTarifaireAcheminement getFormuleTarifaireAcheminement() {
			return formuleTarifaireAcheminement;
		}

		/**
		 * @param formuleTarifaireAcheminement the formuleTarifaireAcheminement to set
		 */
		public void setFormuleTarifaireAcheminement(FormuleTarifaireAcheminement formuleTarifaireAcheminement) {
			this.formuleTarifaireAcheminement = formuleTarifaireAcheminement;
		}

		/**
		 * @return the grilleFournisseur
		 */
		public GrilleFournisseur getGrilleFournisseur() {
			return grilleFournisseur;
		}

		/**
		 * @param grilleFournisseur the grilleFournisseur to set
		 */
		public void setGrilleFournisseur(GrilleFournisseur grilleFournisseur) {
			this.grilleFournisseur = grilleFournisseur;
		}

		/**
		 * @return the puissanceSouscrite
		 */
		public GrandeurPhysique getPuissanceSouscrite() {
			return puissanceSouscrite;
		}

		/**
		 * @param puissanceSouscrite the puissanceSouscrite to set
		 */
		public void setPuissanceSouscrite(GrandeurPhysique puissanceSouscrite) {
			this.puissanceSouscrite = puissanceSouscrite;
		}
        
        
    }
    
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Forfait {
		
    	/**
    	 * Integer, so a missing valeur stays null rather than 0. A JSON number outside the int
    	 * range fails the read.
    	 */
    	@JsonProperty("valeur")
        private Integer valeur;
    	@JsonProperty("unite")
        private String unite;
    	
		/**
		 * @return the valeur
		 */
		public Integer getValeur() {
			return valeur;
		}
		/**
		 * @param valeur the valeur to set
		 */
		public void setValeur(Integer valeur) {
			this.valeur = valeur;
		}
		/**
		 * @return the unite
		 */
		public String getUnite() {
			return unite;
		}
		/**
		 * @param unite the unite to set
		 */
		public void setUnite(String unite) {
			this.unite = unite;
		}
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InformationsContractuelles {
        
        @JsonProperty("etatContractuel")
        private String etatContractuel;

		/**
		 * @return the etatContractuel
		 */
		public String getEtatContractuel() {
			return etatContractuel;
		}

		/**
		 * @param etatContractuel the etatContractuel to set
		 */
		public void setEtatContractuel(String etatContractuel) {
			this.etatContractuel = etatContractuel;
		}
        
        
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientFinal {
        
        @JsonProperty("categorie")
        private String categorie;
        @JsonProperty("informationsClient")
        private InformationsClient informationsClient;
		
		/**
		 * @return the informationsClient
		 */
		public InformationsClient getInformationsClient() {
			return informationsClient;
		}
		/**
		 * @param informationsClient the informationsClient to set
		 */
		public void setInformationsClient(InformationsClient informationsClient) {
			this.informationsClient = informationsClient;
		}
		/**
		 * @return the categorie
		 */
		public String getCategorie() {
			return categorie;
		}
		/**
		 * @param categorie the categorie to set
		 */
		public void setCategorie(String categorie) {
			this.categorie = categorie;
		}
        
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InformationsClient {
        
        @JsonProperty("adresse")
        private Adresse adresse;
        @JsonProperty("coordonneesContact")
        private CoordonneesContact coordonneesContact;
        @JsonProperty("personneMorale")
        private PersonneMorale personneMorale;
        
        /**
		 * @return the adresse
		 */
		public Adresse getAdresse() {
			return adresse;
		}

		/**
		 * @param adresse the adresse to set
		 */
		public void setAdresse(Adresse adresse) {
			this.adresse = adresse;
		}

		/**
		 * @return the coordonneesContact
		 */
		public CoordonneesContact getCoordonneesContact() {
			return coordonneesContact;
		}

		/**
		 * @param coordonneesContact the coordonneesContact to set
		 */
		public void setCoordonneesContact(CoordonneesContact coordonneesContact) {
			this.coordonneesContact = coordonneesContact;
		}

		/**
		 * @return the personneMorale
		 */
		public PersonneMorale getPersonneMorale() {
			return personneMorale;
		}

		/**
		 * @param personneMorale the personneMorale to set
		 */
		public void setPersonneMorale(PersonneMorale personneMorale) {
			this.personneMorale = personneMorale;
		}
    }
    /**
     * The SIRET and SIREN numbers are kept as strings. Leading zeros survive, and no length or
     * checksum is verified here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PersonneMorale {
		
		@JsonProperty("denominationSociale")
    	private String denominationSociale;
		@JsonProperty("nomCommercial")
        private String nomCommercial;
		@JsonProperty("activiteNaf")
        private String activiteNaf;
		@JsonProperty("secteur")
        private String secteur;
		@JsonProperty("numSiret")
        private String numSiret;
		@JsonProperty("numSiren")
        private String numSiren;
		/**
		 * @return the denominationSociale
		 */
		public String getDenominationSociale() {
			return denominationSociale;
		}
		/**
		 * @param denominationSociale the denominationSociale to set
		 */
		public void setDenominationSociale(String denominationSociale) {
			this.denominationSociale = denominationSociale;
		}
		/**
		 * @return the nomCommercial
		 */
		public String getNomCommercial() {
			return nomCommercial;
		}
		/**
		 * @param nomCommercial the nomCommercial to set
		 */
		public void setNomCommercial(String nomCommercial) {
			this.nomCommercial = nomCommercial;
		}
		/**
		 * @return the activiteNaf
		 */
		public String getActiviteNaf() {
			return activiteNaf;
		}
		/**
		 * @param activiteNaf the activiteNaf to set
		 */
		public void setActiviteNaf(String activiteNaf) {
			this.activiteNaf = activiteNaf;
		}
		/**
		 * @return the secteur
		 */
		public String getSecteur() {
			return secteur;
		}
		/**
		 * @param secteur the secteur to set
		 */
		public void setSecteur(String secteur) {
			this.secteur = secteur;
		}
		/**
		 * @return the numSiret
		 */
		public String getNumSiret() {
			return numSiret;
		}
		/**
		 * @param numSiret the numSiret to set
		 */
		public void setNumSiret(String numSiret) {
			this.numSiret = numSiret;
		}
		/**
		 * @return the numSiren
		 */
		public String getNumSiren() {
			return numSiren;
		}
		/**
		 * @param numSiren the numSiren to set
		 */
		public void setNumSiren(String numSiren) {
			this.numSiren = numSiren;
		}
    }
    /**
     * Only the email is bound from the contact details. Its format is not checked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CoordonneesContact {
		
    	@JsonProperty("email")
        private String email;

		/**
		 * @return the email
		 */
		public String getEmail() {
			return email;
		}

		/**
		 * @param email the email to set
		 */
		public void setEmail(String email) {
			this.email = email;
		}
        
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Adresse {
    	
    	/**
    	 * Exactly seven fixed address lines. An eighth line in the input is silently dropped by
    	 * ignoreUnknown, and lines not sent stay null.
    	 */
    	@JsonProperty("ligne1")
        private String ligne1;
    	@JsonProperty("ligne2")
        private String ligne2;
    	@JsonProperty("ligne3")
        private String ligne3;
    	@JsonProperty("ligne4")
        private String ligne4;
    	@JsonProperty("ligne5")
        private String ligne5;
    	@JsonProperty("ligne6")
        private String ligne6;
    	@JsonProperty("ligne7")
        private String ligne7;

		/**
		 * @return the ligne1
		 */
		public String getLigne1() {
			return ligne1;
		}

		/**
		 * @param ligne1 the ligne1 to set
		 */
		public void setLigne1(String ligne1) {
			this.ligne1 = ligne1;
		}

		/**
		 * @return the ligne2
		 */
		public String getLigne2() {
			return ligne2;
		}

		/**
		 * @param ligne2 the ligne2 to set
		 */
		public void setLigne2(String ligne2) {
			this.ligne2 = ligne2;
		}

		/**
		 * @return the ligne3
		 */
		public String getLigne3() {
			return ligne3;
		}

		/**
		 * @param ligne3 the ligne3 to set
		 */
		public void setLigne3(String ligne3) {
			this.ligne3 = ligne3;
		}

		/**
		 * @return the ligne4
		 */
		public String getLigne4() {
			return ligne4;
		}

		/**
		 * @param ligne4 the ligne4 to set
		 */
		public void setLigne4(String ligne4) {
			this.ligne4 = ligne4;
		}

		/**
		 * @return the ligne5
		 */
		public String getLigne5() {
			return ligne5;
		}

		/**
		 * @param ligne5 the ligne5 to set
		 */
		public void setLigne5(String ligne5) {
			this.ligne5 = ligne5;
		}

		/**
		 * @return the ligne6
		 */
		public String getLigne6() {
			return ligne6;
		}

		/**
		 * @param ligne6 the ligne6 to set
		 */
		public void setLigne6(String ligne6) {
			this.ligne6 = ligne6;
		}

		/**
		 * @return the ligne7
		 */
		public String getLigne7() {
			return ligne7;
		}

		/**
		 * @param ligne7 the ligne7 to set
		 */
		public void setLigne7(String ligne7) {
			this.ligne7 = ligne7;
		}
    }
    
    /**
     * One entry of the situationsContractuelles list. Every nested part is null when its key is
     * missing. A chain such as getStructureTarifaire().getFormuleTarifaireAcheminement().getCode()
     * therefore needs a null check at each step.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationsContractuelles {
        
        @JsonProperty("segment")
        private String segment;
        @JsonProperty("nature")
        private String nature;
        @JsonProperty("structureTarifaire")
        private StructureTarifaire structureTarifaire;
        @JsonProperty("clientFinal")
        private ClientFinal clientFinal;
		@JsonProperty("informationsContractuelles")
		private InformationsContractuelles informationsContractuelles;

		/**
		 * @return the informationsContractuelles
		 */
		public InformationsContractuelles getInformationsContractuelles() {
			return informationsContractuelles;
		}

		/**
		 * @param informationsContractuelles the informationsContractuelles to set
		 */
		public void setInformationsContractuelles(InformationsContractuelles informationsContractuelles) {
			this.informationsContractuelles = informationsContractuelles;
		}

		/**
		 * @return the clientFinal
		 */
		public ClientFinal getClientFinal() {
			return clientFinal;
		}

		/**
		 * @param clientFinal the clientFinal to set
		 */
		public void setClientFinal(ClientFinal clientFinal) {
			this.clientFinal = clientFinal;
		}

		public String getSegment() {
            return segment;
        }
        
        public void setSegment(String segment) {
            this.segment = segment;
        }

		/**
		 * @return the nature
		 */
		public String getNature() {
			return nature;
		}

		/**
		 * @param nature the nature to set
		 */
		public void setNature(String nature) {
			this.nature = nature;
		}

		/**
		 * @return the structureTarifaire
		 */
		public StructureTarifaire getStructureTarifaire() {
			return structureTarifaire;
		}

		/**
		 * @param structureTarifaire the structureTarifaire to set
		 */
		public void setStructureTarifaire(StructureTarifaire structureTarifaire) {
			this.structureTarifaire = structureTarifaire;
		}
        
        

    }
    
    /**
     * Generic code and label pair reused by several fields. A field added here appears in every
     * place that uses it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LibelleCode {
        
        @JsonProperty("code")
        private String code;
        @JsonProperty("libelle")
        private String libelle;
        
        public String getCode() {
            return code;
        }
        
        public void setCode(String code) {
            this.code = code;
        }
        
        public String getLibelle() {
            return libelle;
        }
        
        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }
    }
    
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SyntheseContractuelle {
        
        /**
         * Like every date in this class, this is a raw string with no parsing or format check.
         * Parsing is left to the caller, which must also handle null.
         */
        @JsonProperty("datePremierePoseCompteurLinky")
        private String datePremierePoseCompteurLinky;
        /**
         * Both auto-consumption fields share LibelleCode. Its code and libelle are independent
         * strings, and either may be null while the other is set.
         */
        @JsonProperty("autoConsommationCollective")
        private LibelleCode autoConsommationCollective;
        @JsonProperty("autoConsommationIndividuelle")
        private LibelleCode autoConsommationIndividuelle;
        /**
         * Boolean rather than boolean, so an absent key stays null and can be told apart from
         * false. Using it directly in a condition throws NullPointerException when it is null.
         */
        @JsonProperty("typeInjection")
        private Boolean typeInjection;
        @JsonProperty("numeroTelephoneDepannage")
        private String numeroTelephoneDepannage;
        @JsonProperty("niveauOuvertureServices")
        private NiveauOuvertureServices niveauOuvertureServices;
        @JsonProperty("dateDerniereMiseEnServiceSoutirage")
        private String dateDerniereMiseEnServiceSoutirage;
        @JsonProperty("dateDerniereModificationFormuleTarifaireAcheminement")
        private String dateDerniereModificationFormuleTarifaireAcheminement;
        @JsonProperty("dateDerniereAugmentationPuissanceSouscrite")
        private String dateDerniereAugmentationPuissanceSouscrite;
		/**
		 * On reading, both spellings bind to this one field: the name in JsonProperty and the one
		 * in JsonAlias. Serialization writes only the JsonProperty name. If one payload carries
		 * both names, the value met last in the input is kept. Changing the JsonProperty value
		 * changes the output name that any reader of serialized data depends on.
		 */
		@JsonProperty("dateDernierModificationCalendrierFournisseur")
		@JsonAlias("dateDerniereModificationCalendrierFournisseur")
        private String dateDernierModificationCalendrierFournisseur;
        @JsonProperty("dateDerniereDiminutionPuissanceSouscrite")
        private String dateDerniereDiminutionPuissanceSouscrite;
        
        
        /**
         * Only the code is bound. Other keys of this object are ignored.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class NiveauOuvertureServices {
            
            @JsonProperty("code")
            private String code;
            
            public String getCode() {
                return code;
            }
            
            public void setCode(String code) {
                this.code = code;
            }
        }
        
        public Boolean getTypeInjection() {
            return typeInjection;
        }
        
        public void setTypeInjection(Boolean typeInjection) {
            this.typeInjection = typeInjection;
        }

		/**
		 * @return the autoConsommationCollective
		 */
		public LibelleCode getAutoConsommationCollective() {
			return autoConsommationCollective;
		}

		/**
		 * @param autoConsommationCollective the autoConsommationCollective to set
		 */
		public void setAutoConsommationCollective(LibelleCode autoConsommationCollective) {
			this.autoConsommationCollective = autoConsommationCollective;
		}

		/**
		 * @return the autoConsommationIndividuelle
		 */
		public LibelleCode getAutoConsommationIndividuelle() {
			return autoConsommationIndividuelle;
		}

		/**
		 * @param autoConsommationIndividuelle the autoConsommationIndividuelle to set
		 */
		public void setAutoConsommationIndividuelle(LibelleCode autoConsommationIndividuelle) {
			this.autoConsommationIndividuelle = autoConsommationIndividuelle;
		}

		/**
		 * @return the datePremierePoseCompteurLinky
		 */
		public String getDatePremierePoseCompteurLinky() {
			return datePremierePoseCompteurLinky;
		}

		/**
		 * @param datePremierePoseCompteurLinky the datePremierePoseCompteurLinky to set
		 */
		public void setDatePremierePoseCompteurLinky(String datePremierePoseCompteurLinky) {
			this.datePremierePoseCompteurLinky = datePremierePoseCompteurLinky;
		}

		/**
		 * @return the numeroTelephoneDepannage
		 */
		public String getNumeroTelephoneDepannage() {
			return numeroTelephoneDepannage;
		}

		/**
		 * @param numeroTelephoneDepannage the numeroTelephoneDepannage to set
		 */
		public void setNumeroTelephoneDepannage(String numeroTelephoneDepannage) {
			this.numeroTelephoneDepannage = numeroTelephoneDepannage;
		}

		/**
		 * @return the niveauOuvertureServices
		 */
		public NiveauOuvertureServices getNiveauOuvertureServices() {
			return niveauOuvertureServices;
		}

		/**
		 * @param niveauOuvertureServices the niveauOuvertureServices to set
		 */
		public void setNiveauOuvertureServices(NiveauOuvertureServices niveauOuvertureServices) {
			this.niveauOuvertureServices = niveauOuvertureServices;
		}

		/**
		 * @return the dateDerniereMiseEnServiceSoutirage
		 */
		public String getDateDerniereMiseEnServiceSoutirage() {
			return dateDerniereMiseEnServiceSoutirage;
		}

		/**
		 * @param dateDerniereMiseEnServiceSoutirage the dateDerniereMiseEnServiceSoutirage to set
		 */
		public void setDateDerniereMiseEnServiceSoutirage(String dateDerniereMiseEnServiceSoutirage) {
			this.dateDerniereMiseEnServiceSoutirage = dateDerniereMiseEnServiceSoutirage;
		}

		/**
		 * @return the dateDerniereModificationFormuleTarifaireAcheminement
		 */
		public String getDateDerniereModificationFormuleTarifaireAcheminement() {
			return dateDerniereModificationFormuleTarifaireAcheminement;
		}

		/**
		 * @param dateDerniereModificationFormuleTarifaireAcheminement the dateDerniereModificationFormuleTarifaireAcheminement to set
		 */
		public void setDateDerniereModificationFormuleTarifaireAcheminement(
				String dateDerniereModificationFormuleTarifaireAcheminement) {
			this.dateDerniereModificationFormuleTarifaireAcheminement = dateDerniereModificationFormuleTarifaireAcheminement;
		}

		/**
		 * @return the dateDerniereAugmentationPuissanceSouscrite
		 */
		public String getDateDerniereAugmentationPuissanceSouscrite() {
			return dateDerniereAugmentationPuissanceSouscrite;
		}

		/**
		 * @param dateDerniereAugmentationPuissanceSouscrite the dateDerniereAugmentationPuissanceSouscrite to set
		 */
		public void setDateDerniereAugmentationPuissanceSouscrite(String dateDerniereAugmentationPuissanceSouscrite) {
			this.dateDerniereAugmentationPuissanceSouscrite = dateDerniereAugmentationPuissanceSouscrite;
		}

		/**
		 * @return the dateDernierModificationCalendrierFournisseur
		 */
		public String getDateDernierModificationCalendrierFournisseur() {
			return dateDernierModificationCalendrierFournisseur;
		}

		/**
		 * @param dateDernierModificationCalendrierFournisseur the dateDernierModificationCalendrierFournisseur to set
		 */
		public void setDateDernierModificationCalendrierFournisseur(String dateDernierModificationCalendrierFournisseur) {
			this.dateDernierModificationCalendrierFournisseur = dateDernierModificationCalendrierFournisseur;
		}

		/**
		 * @return the dateDerniereDiminutionPuissanceSouscrite
		 */
		public String getDateDerniereDiminutionPuissanceSouscrite() {
			return dateDerniereDiminutionPuissanceSouscrite;
		}

		/**
		 * @param dateDerniereDiminutionPuissanceSouscrite the dateDerniereDiminutionPuissanceSouscrite to set
		 */
		public void setDateDerniereDiminutionPuissanceSouscrite(String dateDerniereDiminutionPuissanceSouscrite) {
			this.dateDerniereDiminutionPuissanceSouscrite = dateDerniereDiminutionPuissanceSouscrite;
		}
    }
    
    /**
     * typeComptage and particularite are free strings with no check on allowed values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DispositifComptage {
        
        @JsonProperty("typeComptage")
        private String typeComptage;
		/**
		 * Null when the key is absent, distinct from false. Check before unboxing.
		 */
		@JsonProperty("teleoperable")
        private Boolean teleoperable;
		@JsonProperty("particularite")
        private String particularite;
		/**
		 * @return the typeComptage
		 */
		public String getTypeComptage() {
			return typeComptage;
		}
		/**
		 * @param typeComptage the typeComptage to set
		 */
		public void setTypeComptage(String typeComptage) {
			this.typeComptage = typeComptage;
		}
		/**
		 * @return the teleoperable
		 */
		public Boolean getTeleoperable() {
			return teleoperable;
		}
		/**
		 * @param teleoperable the teleoperable to set
		 */
		public void setTeleoperable(Boolean teleoperable) {
			this.teleoperable = teleoperable;
		}
		/**
		 * @return the particularite
		 */
		public String getParticularite() {
			return particularite;
		}
		/**
		 * @param particularite the particularite to set
		 */
		public void setParticularite(String particularite) {
			this.particularite = particularite;
		}
    }
    
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Relais {
        
		@JsonProperty("plageHeuresCreuses")
        private PlageHeuresCreuses plageHeuresCreuses;
		
		/**
		 * Holds only the libelle of the off-peak range. Any other key in the object is ignored.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
        public static class PlageHeuresCreuses {
            
            @JsonProperty("libelle")
            private String libelle;

			/**
			 * @return the libelle
			 */
			public String getLibelle() {
				return libelle;
			}

			/**
			 * @param libelle the libelle to set
			 */
			public void setLibelle(String libelle) {
				this.libelle = libelle;
			}
            
            
        }

		/**
		 * @return the plageHeuresCreuses
		 */
		public PlageHeuresCreuses getPlageHeuresCreuses() {
			return plageHeuresCreuses;
		}

		/**
		 * @param plageHeuresCreuses the plageHeuresCreuses to set
		 */
		public void setPlageHeuresCreuses(PlageHeuresCreuses plageHeuresCreuses) {
			this.plageHeuresCreuses = plageHeuresCreuses;
		}
        
        
    }
    
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Compteurs {
	    

	    @JsonProperty("programmationHoraire")
        private ProgrammationHoraire programmationHoraire;
	    /**
	     * Null when absent, distinct from false. Check before unboxing.
	     */
	    @JsonProperty("accessibilite")
	    private Boolean accessibilite;
	    /**
		 * @return the accessibilite
		 */
		public Boolean getAccessibilite() {
			return accessibilite;
		}

		/**
		 * @param accessibilite the accessibilite to set
		 */
		public void setAccessibilite(Boolean accessibilite) {
			this.accessibilite = accessibilite;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
	    public static class ProgrammationHoraire {
	        
	        /**
	         * Exactly four fixed slots. A fifth slot in the input is silently discarded, and any
	         * slot not sent stays null, so callers must check each one separately.
	         */
	        @JsonProperty("posteHoraire1")
	        private PosteHoraire posteHoraire1;
	        @JsonProperty("posteHoraire2")
	        private PosteHoraire posteHoraire2;
	        @JsonProperty("posteHoraire3")
	        private PosteHoraire posteHoraire3;
	        @JsonProperty("posteHoraire4")
	        private PosteHoraire posteHoraire4;
			/**
			 * @return the posteHoraire1
			 */
			public PosteHoraire getPosteHoraire1() {
				return posteHoraire1;
			}
			/**
			 * @param posteHoraire1 the posteHoraire1 to set
			 */
			public void setPosteHoraire1(PosteHoraire posteHoraire1) {
				this.posteHoraire1 = posteHoraire1;
			}
			/**
			 * @return the posteHoraire2
			 */
			public PosteHoraire getPosteHoraire2() {
				return posteHoraire2;
			}
			/**
			 * @param posteHoraire2 the posteHoraire2 to set
			 */
			public void setPosteHoraire2(PosteHoraire posteHoraire2) {
				this.posteHoraire2 = posteHoraire2;
			}
			/**
			 * @return the posteHoraire3
			 */
			public PosteHoraire getPosteHoraire3() {
				return posteHoraire3;
			}
			/**
			 * @param posteHoraire3 the posteHoraire3 to set
			 */
			public void setPosteHoraire3(PosteHoraire posteHoraire3) {
				this.posteHoraire3 = posteHoraire3;
			}
			/**
			 * @return the posteHoraire4
			 */
			public PosteHoraire getPosteHoraire4() {
				return posteHoraire4;
			}
			/**
			 * @param posteHoraire4 the posteHoraire4 to set
			 */
			public void setPosteHoraire4(PosteHoraire posteHoraire4) {
				this.posteHoraire4 = posteHoraire4;
			}
	        
	        
	        
	    }
	    
	    @JsonIgnoreProperties(ignoreUnknown = true)
	    public static class PosteHoraire {
	        
	    	/**
	    	 * Reads either "classeTemporellePosteHoraire" or "code" into this field, and always
	    	 * writes "classeTemporellePosteHoraire". If one object carries both keys, the later
	    	 * one in the input wins.
	    	 */
	    	@JsonProperty("classeTemporellePosteHoraire")
	    	@JsonAlias("code")
	        private String classeTemporellePosteHoraire;
	    	/**
	    	 * Same rule for "periodesHoraires" and its alias "periode". The value is kept as raw
	    	 * text, and its layout is not checked here.
	    	 */
	    	@JsonProperty("periodesHoraires")
	    	@JsonAlias("periode")
	        private String periodesHoraires;

			/**
			 * @return the classeTemporellePosteHoraire
			 */
			public String getClasseTemporellePosteHoraire() {
				return classeTemporellePosteHoraire;
			}

			/**
			 * @param classeTemporellePosteHoraire the classeTemporellePosteHoraire to set
			 */
			public void setClasseTemporellePosteHoraire(String classeTemporellePosteHoraire) {
				this.classeTemporellePosteHoraire = classeTemporellePosteHoraire;
			}

			/**
			 * @return the periodesHoraires
			 */
			public String getPeriodesHoraires() {
				return periodesHoraires;
			}

			/**
			 * @param periodesHoraires the periodesHoraires to set
			 */
			public void setPeriodesHoraires(String periodesHoraires) {
				this.periodesHoraires = periodesHoraires;
			}

	        
	    }

		/**
		 * @return the programmationHoraire
		 */
		public ProgrammationHoraire getProgrammationHoraire() {
			return programmationHoraire;
		}

		/**
		 * @param programmationHoraire the programmationHoraire to set
		 */
		public void setProgrammationHoraire(ProgrammationHoraire programmationHoraire) {
			this.programmationHoraire = programmationHoraire;
		}
	    
	    
    }
    
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationComptage {
        
        @JsonProperty("relais")
        private Relais relais;
        /**
         * This is a different key from plageHeuresCreuses inside Relais, with a different shape.
         * This one holds two season strings, while the Relais one holds a libelle. Mixing up the
         * two names leaves both null without any error.
         */
        @JsonProperty("plagesHeuresCreuses")
        private PlagesHeuresCreuses plagesHeuresCreuses;
        /**
         * compteurs is a list, while relais, dispositifComptage and disjoncteur are single
         * objects. A JSON array sent for one of the single-object fields fails the read.
         */
        @JsonProperty("compteurs")
        private List<Compteurs> compteurs;
        @JsonProperty("dispositifComptage")
        private DispositifComptage dispositifComptage;
        @JsonProperty("disjoncteur")
        private Disjoncteur disjoncteur;
        
        /**
         * Only the nature of the breaker is bound. Other keys are ignored.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Disjoncteur {
            
        	@JsonProperty("nature")
            private String nature;

			/**
			 * @return the nature
			 */
			public String getNature() {
				return nature;
			}

			/**
			 * @param nature the nature to set
			 */
			public void setNature(String nature) {
				this.nature = nature;
			}
            
            
        }
        
        /**
         * Both seasons are raw strings with no format check. Either may be null when not sent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PlagesHeuresCreuses {
            
        	@JsonProperty("saisonBasse")
            private String saisonBasse;
        	@JsonProperty("saisonHaute")
            private String saisonHaute;
        	
			/**
			 * @return the saisonBasse
			 */
			public String getSaisonBasse() {
				return saisonBasse;
			}

			/**
			 * @param saisonBasse the saisonBasse to set
			 */
			public void setSaisonBasse(String saisonBasse) {
				this.saisonBasse = saisonBasse;
			}

			/**
			 * @return the saisonHaute
			 */
			public String getSaisonHaute() {
				return saisonHaute;
			}

			/**
			 * @param saisonHaute the saisonHaute to set
			 */
			public void setSaisonHaute(String saisonHaute) {
				this.saisonHaute = saisonHaute;
			}
        	
        	
        }

		/**
		 * @return the relais
		 */
		public Relais getRelais() {
			return relais;
		}

		/**
		 * @return the plagesHeuresCreuses
		 */
		public PlagesHeuresCreuses getPlagesHeuresCreuses() {
			return plagesHeuresCreuses;
		}

		/**
		 * @param plagesHeuresCreuses the plagesHeuresCreuses to set
		 */
		public void setPlagesHeuresCreuses(PlagesHeuresCreuses plagesHeuresCreuses) {
			this.plagesHeuresCreuses = plagesHeuresCreuses;
		}

		/**
		 * @param relais the relais to set
		 */
		public void setRelais(Relais relais) {
			this.relais = relais;
		}

		/**
		 * @return the compteurs
		 */
		public List<Compteurs> getCompteurs() {
			return compteurs;
		}

		/**
		 * @param compteurs the compteurs to set
		 */
		public void setCompteurs(List<Compteurs> compteurs) {
			this.compteurs = compteurs;
		}

		/**
		 * @return the dispositifComptage
		 */
		public DispositifComptage getDispositifComptage() {
			return dispositifComptage;
		}

		/**
		 * @param dispositifComptage the dispositifComptage to set
		 */
		public void setDispositifComptage(DispositifComptage dispositifComptage) {
			this.dispositifComptage = dispositifComptage;
		}

		/**
		 * @return the disjoncteur
		 */
		public Disjoncteur getDisjoncteur() {
			return disjoncteur;
		}

		/**
		 * @param disjoncteur the disjoncteur to set
		 */
		public void setDisjoncteur(Disjoncteur disjoncteur) {
			this.disjoncteur = disjoncteur;
		}
        
    }

    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GrandeurPhysique {
        
    	@JsonProperty("unite")
        private String unite;
    	/**
    	 * Accepts both whole and decimal JSON numbers, so 9 becomes 9.0. Null when absent.
    	 */
    	@JsonProperty("valeur")
        private Double valeur;

		/**
		 * @return the unite
		 */
		public String getUnite() {
			return unite;
		}

		/**
		 * @param unite the unite to set
		 */
		public void setUnite(String unite) {
			this.unite = unite;
		}

		/**
		 * @return the valeur
		 */
		public Double getValeur() {
			return valeur;
		}

		/**
		 * @param valeur the valeur to set
		 */
		public void setValeur(Double valeur) {
			this.valeur = valeur;
		}
        
        
    }
    
	/**
	 * etatAlimentation is a plain string, so no set of allowed values is enforced on reading.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class SituationAlimentation {
        
    	@JsonProperty("etatAlimentation")
        private String etatAlimentation;
    	@JsonProperty("coupure")
        private Coupure coupure;
    	@JsonProperty("alimentationPrincipale")
        private AlimentationPrincipale alimentationPrincipale;

		/**
		 * @return the alimentationPrincipale
		 */
		public AlimentationPrincipale getAlimentationPrincipale() {
			return alimentationPrincipale;
		}

		/**
		 * @param alimentationPrincipale the alimentationPrincipale to set
		 */
		public void setAlimentationPrincipale(AlimentationPrincipale alimentationPrincipale) {
			this.alimentationPrincipale = alimentationPrincipale;
		}

		/**
		 * @return the etatAlimentation
		 */
		public String getEtatAlimentation() {
			return etatAlimentation;
		}

		/**
		 * @param etatAlimentation the etatAlimentation to set
		 */
		public void setEtatAlimentation(String etatAlimentation) {
			this.etatAlimentation = etatAlimentation;
		}

		/**
		 * @return the coupure
		 */
		public Coupure getCoupure() {
			return coupure;
		}

		/**
		 * @param coupure the coupure to set
		 */
		public void setCoupure(Coupure coupure) {
			this.coupure = coupure;
		}
    }
    
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class AlimentationPrincipale {
        
    	@JsonProperty("puissanceRaccordementSoutirage")
        private PuissanceRaccordementSoutirage puissanceRaccordementSoutirage;

		/**
		 * @return the puissanceRaccordementSoutirage
		 */
		public PuissanceRaccordementSoutirage getPuissanceRaccordementSoutirage() {
			return puissanceRaccordementSoutirage;
		}

		/**
		 * @param puissanceRaccordementSoutirage the puissanceRaccordementSoutirage to set
		 */
		public void setPuissanceRaccordementSoutirage(PuissanceRaccordementSoutirage puissanceRaccordementSoutirage) {
			this.puissanceRaccordementSoutirage = puissanceRaccordementSoutirage;
		}
        
        
        
    }
    
    /**
     * valeur is a Long while GrandeurPhysique uses a Double. A decimal JSON value is cut to its
     * whole part under Jackson's default settings, so 36.5 becomes 36. A value outside the long
     * range fails the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PuissanceRaccordementSoutirage {
        
    	@JsonProperty("unite")
        private String unite;
    	/**
    	 * Null when absent, not 0. Unboxing it without a check throws NullPointerException.
    	 */
    	@JsonProperty("valeur")
        private Long valeur;

		/**
		 * @return the unite
		 */
		public String getUnite() {
			return unite;
		}

		/**
		 * @param unite the unite to set
		 */
		public void setUnite(String unite) {
			this.unite = unite;
		}

		/**
		 * @return the valeur
		 */
		public Long getValeur() {
			return valeur;
		}

		/**
		 * @param valeur the valeur to set
		 */
		public void setValeur(Long valeur) {
			this.valeur = valeur;
		}
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Coupure {
        
    	@JsonProperty("restriction")
        private Restriction restriction;

		/**
		 * @return the restriction
		 */
		public Restriction getRestriction() {
			return restriction;
		}

		/**
		 * @param restriction the restriction to set
		 */
		public void setRestriction(Restriction restriction) {
			this.restriction = restriction;
		}
        
        
    }
    
    /**
     * motif is a plain string with no check on allowed values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Restriction {
        
    	@JsonProperty("motif")
        private String motif;

		/**
		 * @return the motif
		 */
		public String getMotif() {
			return motif;
		}

		/**
		 * @param motif the motif to set
		 */
		public void setMotif(String motif) {
			this.motif = motif;
		}
        
        
    }
}
