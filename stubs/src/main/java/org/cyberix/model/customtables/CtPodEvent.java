// Stand-in for the billing platform's custom table ct_pod_event (POD events, columns = the custom table's fields): the mapping that creates it.
package org.cyberix.model.customtables;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ct_pod_event")
public class CtPodEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "cf_pevent_id")
    private Long peventId;
    @Column(name = "cf_pevent_puiss_souscrite")
    private Long peventPuissSouscrite;
    @Column(name = "cf_pevent_coeff_lecture_compt")
    private Long peventCoeffLectureCompt;
    @Column(name = "cf_pevent_intensite_disjoncteur")
    private Long peventIntensiteDisjoncteur;
    @Column(name = "cf_pevent_niv_ouvert_compt")
    private Long peventNivOuvertCompt;
    @Column(name = "cf_pevent_puiss_raccord")
    private Long peventPuissRaccord;
    @Column(name = "cf_pevent_puiss_lim")
    private Long peventPuissLim;
    @Column(name = "cf_pevent_ext_id", columnDefinition = "text")
    private String peventExtId;
    @Column(name = "cf_pevent_event_nature", columnDefinition = "text")
    private String peventEventNature;
    @Column(name = "cf_pevent_event_type", columnDefinition = "text")
    private String peventEventType;
    @Column(name = "cf_pevent_statut_core", columnDefinition = "text")
    private String peventStatutCore;
    @Column(name = "cf_pevent_err_code", columnDefinition = "text")
    private String peventErrCode;
    @Column(name = "cf_pevent_err_message", columnDefinition = "text")
    private String peventErrMessage;
    @Column(name = "cf_pevent_grid_contract", columnDefinition = "text")
    private String peventGridContract;
    @Column(name = "cf_pevent_arp_eic_code", columnDefinition = "text")
    private String peventArpEicCode;
    @Column(name = "cf_pevent_supplier_eic_code", columnDefinition = "text")
    private String peventSupplierEicCode;
    @Column(name = "cf_pevent_address_street_num", columnDefinition = "text")
    private String peventAddressStreetNum;
    @Column(name = "cf_pevent_address_street", columnDefinition = "text")
    private String peventAddressStreet;
    @Column(name = "cf_pevent_address_staircase", columnDefinition = "text")
    private String peventAddressStaircase;
    @Column(name = "cf_pevent_address_floor", columnDefinition = "text")
    private String peventAddressFloor;
    @Column(name = "cf_pevent_locality", columnDefinition = "text")
    private String peventLocality;
    @Column(name = "cf_pevent_zip_code", columnDefinition = "text")
    private String peventZipCode;
    @Column(name = "cf_pevent_city", columnDefinition = "text")
    private String peventCity;
    @Column(name = "cf_pevent_country", columnDefinition = "text")
    private String peventCountry;
    @Column(name = "cf_pevent_code_insee", columnDefinition = "text")
    private String peventCodeInsee;
    @Column(name = "cf_pevent_etat_contractuel_ixnebex", columnDefinition = "text")
    private String peventEtatContractuelIxnebex;
    @Column(name = "cf_pevent_type_hebergement", columnDefinition = "text")
    private String peventTypeHebergement;
    @Column(name = "cf_pevent_fta", columnDefinition = "text")
    private String peventFta;
    @Column(name = "cf_pevent_cal_four", columnDefinition = "text")
    private String peventCalFour;
    @Column(name = "cf_pevent_cal_dist", columnDefinition = "text")
    private String peventCalDist;
    @Column(name = "cf_pevent_segment_prm", columnDefinition = "text")
    private String peventSegmentPrm;
    @Column(name = "cf_pevent_num_depannage", columnDefinition = "text")
    private String peventNumDepannage;
    @Column(name = "cf_pevent_type_compteur", columnDefinition = "text")
    private String peventTypeCompteur;
    @Column(name = "cf_pevent_num_serie", columnDefinition = "text")
    private String peventNumSerie;
    @Column(name = "cf_pevent_ppt_compt", columnDefinition = "text")
    private String peventPptCompt;
    @Column(name = "cf_pevent_access_compt", columnDefinition = "text")
    private String peventAccessCompt;
    @Column(name = "cf_pevent_id_plage_heures_creuses", columnDefinition = "text")
    private String peventIdPlageHeuresCreuses;
    @Column(name = "cf_pevent_plage_heures_creuses", columnDefinition = "text")
    private String peventPlageHeuresCreuses;
    @Column(name = "cf_pevent_calibre_disjoncteur", columnDefinition = "text")
    private String peventCalibreDisjoncteur;
    @Column(name = "cf_pevent_periodicite_releve", columnDefinition = "text")
    private String peventPeriodiciteReleve;
    @Column(name = "cf_pevent_cat_client", columnDefinition = "text")
    private String peventCatClient;
    @Column(name = "cf_pevent_resid_client", columnDefinition = "text")
    private String peventResidClient;
    @Column(name = "cf_pevent_residence_client", columnDefinition = "text")
    private String peventResidenceClient;
    @Column(name = "cf_pevent_etat_alim_prm", columnDefinition = "text")
    private String peventEtatAlimPrm;
    @Column(name = "cf_pevent_domaine_tension", columnDefinition = "text")
    private String peventDomaineTension;
    @Column(name = "cf_pevent_tension_livraison", columnDefinition = "text")
    private String peventTensionLivraison;
    @Column(name = "cf_pevent_mode_alimentation", columnDefinition = "text")
    private String peventModeAlimentation;
    @Column(name = "cf_pevent_motif_coup", columnDefinition = "text")
    private String peventMotifCoup;
    @Column(name = "cf_pevent_local_coup", columnDefinition = "text")
    private String peventLocalCoup;
    @Column(name = "cf_pevent_motif_lim", columnDefinition = "text")
    private String peventMotifLim;
    @Column(name = "cf_pevent_branchement_provisoire", columnDefinition = "text")
    private String peventBranchementProvisoire;
    @Column(name = "cf_pevent_gps_altitudeunite", columnDefinition = "text")
    private String peventGpsAltitudeunite;
    @Column(name = "cf_pevent_gps_qualite", columnDefinition = "text")
    private String peventGpsQualite;
    @Column(name = "cf_pevent_gps_qualitye", columnDefinition = "text")
    private String peventGpsQualitye;
    @Column(name = "cf_pevent_profil", columnDefinition = "text")
    private String peventProfil;
    @Column(name = "cf_pevent_ps_unit", columnDefinition = "text")
    private String peventPsUnit;
    @Column(name = "cf_pevent_structure_horos", columnDefinition = "text")
    private String peventStructureHoros;
    @Column(name = "cf_pevent_gr_periode_mob", columnDefinition = "text")
    private String peventGrPeriodeMob;
    @Column(name = "cf_pevent_plage_rel", columnDefinition = "text")
    private String peventPlageRel;
    @Column(name = "cf_pevent_mode_trait_compt", columnDefinition = "text")
    private String peventModeTraitCompt;
    @Column(name = "cf_pevent_trans_courant_position", columnDefinition = "text")
    private String peventTransCourantPosition;
    @Column(name = "cf_pevent_type_flux_core", columnDefinition = "text")
    private String peventTypeFluxCore;
    @Column(name = "cf_pevent_id_struct_horos", columnDefinition = "text")
    private String peventIdStructHoros;
    @Column(name = "cf_pevent_id_affaire", columnDefinition = "text")
    private String peventIdAffaire;
    @Column(name = "cf_pevent_car", columnDefinition = "text")
    private String peventCar;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_1", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse1;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_2", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse2;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_3", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse3;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_4", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse4;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_5", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse5;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_6", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse6;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_7", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse7;
    @Column(name = "cf_pevent_elec_puiss_souscrite_classe_8", columnDefinition = "text")
    private String peventElecPuissSouscriteClasse8;
    @Column(name = "cf_pevent_ps_1", columnDefinition = "text")
    private String peventPs1;
    @Column(name = "cf_pevent_ps_2", columnDefinition = "text")
    private String peventPs2;
    @Column(name = "cf_pevent_ps_3", columnDefinition = "text")
    private String peventPs3;
    @Column(name = "cf_pevent_ps_4", columnDefinition = "text")
    private String peventPs4;
    @Column(name = "cf_pevent_ps_5", columnDefinition = "text")
    private String peventPs5;
    @Column(name = "cf_pevent_ps_6", columnDefinition = "text")
    private String peventPs6;
    @Column(name = "cf_pevent_ps_7", columnDefinition = "text")
    private String peventPs7;
    @Column(name = "cf_pevent_ps_8", columnDefinition = "text")
    private String peventPs8;
    @Column(name = "cf_pevent_ps_classe_1", columnDefinition = "text")
    private String peventPsClasse1;
    @Column(name = "cf_pevent_ps_classe_2", columnDefinition = "text")
    private String peventPsClasse2;
    @Column(name = "cf_pevent_ps_classe_3", columnDefinition = "text")
    private String peventPsClasse3;
    @Column(name = "cf_pevent_ps_classe_4", columnDefinition = "text")
    private String peventPsClasse4;
    @Column(name = "cf_pevent_ps_classe_5", columnDefinition = "text")
    private String peventPsClasse5;
    @Column(name = "cf_pevent_ps_classe_6", columnDefinition = "text")
    private String peventPsClasse6;
    @Column(name = "cf_pevent_ps_classe_7", columnDefinition = "text")
    private String peventPsClasse7;
    @Column(name = "cf_pevent_ps_classe_8", columnDefinition = "text")
    private String peventPsClasse8;
    @Column(name = "cf_pevent_borne_fixe")
    private Boolean peventBorneFixe;
    @Column(name = "cf_pevent_tele_oper")
    private Boolean peventTeleOper;
    @Column(name = "cf_pevent_sensible_prm")
    private Boolean peventSensiblePrm;
    @Column(name = "cf_pevent_autoproducteur")
    private Boolean peventAutoproducteur;
    @Column(name = "cf_pevent_autoconso_collectif")
    private Boolean peventAutoconsoCollectif;
    @Column(name = "cf_pevent_gps_longitude")
    private Double peventGpsLongitude;
    @Column(name = "cf_pevent_gps_latitude")
    private Double peventGpsLatitude;
    @Column(name = "cf_pevent_gps_altitudevaleur")
    private Double peventGpsAltitudevaleur;
    @Column(name = "cf_pevent_elec_puiss_souscrite_1")
    private Double peventElecPuissSouscrite1;
    @Column(name = "cf_pevent_elec_puiss_souscrite_2")
    private Double peventElecPuissSouscrite2;
    @Column(name = "cf_pevent_elec_puiss_souscrite_3")
    private Double peventElecPuissSouscrite3;
    @Column(name = "cf_pevent_elec_puiss_souscrite_4")
    private Double peventElecPuissSouscrite4;
    @Column(name = "cf_pevent_elec_puiss_souscrite_5")
    private Double peventElecPuissSouscrite5;
    @Column(name = "cf_pevent_elec_puiss_souscrite_6")
    private Double peventElecPuissSouscrite6;
    @Column(name = "cf_pevent_elec_puiss_souscrite_7")
    private Double peventElecPuissSouscrite7;
    @Column(name = "cf_pevent_elec_puiss_souscrite_8")
    private Double peventElecPuissSouscrite8;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_event_date")
    private Date peventEventDate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_der_modif_fta")
    private Date peventDateDerModifFta;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_der_augment_ps")
    private Date peventDateDerAugmentPs;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_der_diminu_ps")
    private Date peventDateDerDiminuPs;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_coup")
    private Date peventDateCoup;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_ot_update")
    private Date peventOtUpdate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_last_ot_update")
    private Date peventLastOtUpdate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_der_modif_ps")
    private Date peventDateDerModifPs;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_process_date")
    private Date peventProcessDate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_load_date")
    private Date peventLoadDate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_ps_load_date")
    private Date peventPsLoadDate;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_pevent_date_premiere_pose_linky")
    private Date peventDatePremierePoseLinky;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "cf_prod_event_load_date")
    private Date prodEventLoadDate;

    public Long getId() {
        return id;
    }
}
