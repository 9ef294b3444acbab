-- The custom tables the program reads and writes (native SQL, custom table service, table-name constants), with the
-- columns its SQL and classes use. The start applies this file at boot, after Hibernate has created the mapped tables.

-- address book and contact links (009_obroto, 012_obroto, 021_obroto, 025_contrat)
create table if not exists ct_address_book (id bigserial primary key, created timestamp, creator varchar(255), updated timestamp, updater varchar(255),
    title_id bigint, firstname varchar(255), lastname varchar(255), email varchar(255), mobile varchar(255), phone varchar(255), fonction_id bigint,
    status varchar(50), type_id bigint);
create table if not exists ct_address_book_roles (id bigserial primary key, role varchar(255));
create table if not exists ct_address_book_fonctions (id bigserial primary key, fonction varchar(255));
create table if not exists ct_address_book_ba (id bigserial primary key, address_book_id bigint, billing_account_id bigint, role_id bigint,
    valid_from timestamp, valid_to timestamp);
create table if not exists ct_address_book_ca (id bigserial primary key, address_book_id bigint, customer_account_id bigint, role_id bigint,
    valid_from timestamp, valid_to timestamp);
create table if not exists ct_address_book_ua (id bigserial primary key, address_book_id bigint, user_account_id bigint, role_id bigint,
    valid_from timestamp, valid_to timestamp);
create table if not exists ct_address_book_customer (id bigserial primary key, address_book_id bigint, customer_id bigint, role_id bigint,
    valid_from timestamp, valid_to timestamp);
create table if not exists ct_contact_linked_hierarchy (id bigserial primary key, contact_id bigint, contact_linked_hierarchy bigint,
    contact_role_id bigint, contact_par_defaut integer, active integer);

-- payment plans (063_cyberix, 069_cyberix)
create table if not exists ct_billing_payment_plan_header (id bigserial primary key, account_operation_id bigint, payment_plan_status varchar(50),
    updated timestamp, updater varchar(255));
create table if not exists ct_billing_payment_plan_detail (id bigserial primary key, payment_plan_id bigint, monthly_payment_amount numeric,
    monthly_payment_due_date timestamp, monthly_payment_status varchar(50), updated timestamp, updater varchar(255));

-- refunds (002_org)
create table if not exists ct_remboursements_lot (id bigserial primary key, bic text, created timestamp, creator text, due_date timestamp, iban text,
    nombre_remboursements bigint, numero_fichier text, total_amount numeric(23,12));
create table if not exists ct_remboursements (id bigserial primary key, amount numeric(23,12), created timestamp, creator text, iban text, id_ao bigint,
    id_lot bigint);

-- model configurations of the FUU calculation (002_org)
create table if not exists ct_fuu_calcul_model_configuration (id bigserial primary key, subprofile varchar(255), model varchar(255),
    submodel varchar(255), client varchar(255), fuu_week_day numeric, fuu_week_end numeric);

-- tickets (001_fr)
create table if not exists ct_tkt_ticket (id bigserial primary key, cf_tkt_client_id bigint, cf_tkt_subscription_id bigint, cf_tkt_status varchar(255),
    cf_tkt_category_id bigint, cf_tkt_category varchar(255), cf_tkt_sub_category varchar(255), cf_tkt_sub_category_code varchar(255),
    cf_tkt_assigned_team varchar(255), cf_tkt_channel varchar(255), cf_tkt_date_time_creation timestamp, cf_tkt_creation_user varchar(255),
    cf_tkt_date_time_modification timestamp, cf_tkt_last_modification_user varchar(255));
create table if not exists ct_tkt_categories (id bigserial primary key, cf_tktcat_category varchar(255), cf_tktcat_sub_category varchar(255));
create table if not exists ct_ticket_note (id bigserial primary key, cf_tktn_ticket_id bigint, cf_tktn_note text, cf_tktn_visibility varchar(255),
    cf_tktn_date_time_creation timestamp, cf_tktn_creation_user varchar(255));

-- FTA segments (004_fr)
create table if not exists ct_fta_segments (id bigserial primary key, fta varchar(255), segment varchar(255));

-- SAP export (006_model)
create table if not exists ct_concept_catalogue (id bigserial primary key, codert varchar(255), filterparam varchar(255), priorite bigint,
    value varchar(255), groupe varchar(255), unit varchar(255), description varchar(255));
create table if not exists elec_d_operation_traitement (id bigserial primary key, end_date timestamp);
create table if not exists elec_d_meter_reading_header (id bigserial primary key, prm_id varchar(255), id_operation_traitement bigint,
    motif_releve_prec varchar(255));

-- POD events (007_pod, 008_pod, 010_obroto, 032_pod, 033_pod, 034_pod, 044_oc, 048_pod)
create table if not exists ct_pod_event (id bigserial primary key, cf_pevent_access_compt text, cf_pevent_address_floor text,
    cf_pevent_address_staircase text, cf_pevent_address_street text, cf_pevent_address_street_num text, cf_pevent_arp_eic_code text,
    cf_pevent_autoconso_collectif boolean, cf_pevent_autoproducteur boolean, cf_pevent_borne_fixe boolean, ct_pevent_borne_fix boolean,
    cf_pevent_branchement_provisoire text, cf_pevent_cal_dist text, cf_pevent_cal_four text, cf_pevent_calibre_disjoncteur text, cf_pevent_car text,
    cf_pevent_cat_client text, cf_pevent_city text, cf_pevent_code_insee text, cf_pevent_coeff_lecture_compt bigint, cf_pevent_country text,
    cf_pevent_date_coup timestamp, cf_pevent_date_der_augment_ps timestamp, cf_pevent_date_der_diminu_ps timestamp, cf_pevent_date_der_modif timestamp,
    cf_pevent_date_der_modif_fta timestamp, cf_pevent_date_der_modif_ps timestamp, cf_pevent_date_premiere_pose_linky timestamp,
    cf_pevent_domaine_tension text, cf_pevent_elec_puiss_souscrite_1 double precision, cf_pevent_elec_puiss_souscrite_2 double precision,
    cf_pevent_elec_puiss_souscrite_3 double precision, cf_pevent_elec_puiss_souscrite_4 double precision,
    cf_pevent_elec_puiss_souscrite_5 double precision, cf_pevent_elec_puiss_souscrite_6 double precision,
    cf_pevent_elec_puiss_souscrite_7 double precision, cf_pevent_elec_puiss_souscrite_8 double precision, cf_pevent_elec_puiss_souscrite_classe_1 text,
    cf_pevent_elec_puiss_souscrite_classe_2 text, cf_pevent_elec_puiss_souscrite_classe_3 text, cf_pevent_elec_puiss_souscrite_classe_4 text,
    cf_pevent_elec_puiss_souscrite_classe_5 text, cf_pevent_elec_puiss_souscrite_classe_6 text, cf_pevent_elec_puiss_souscrite_classe_7 text,
    cf_pevent_elec_puiss_souscrite_classe_8 text, cf_pevent_err_code text, cf_pevent_err_message text, cf_pevent_etat_alim_prm text,
    cf_pevent_etat_contractuel_ixnebex text, cf_pevent_event_date timestamp, cf_pevent_event_nature text, cf_pevent_event_type text,
    cf_pevent_ext_id text, cf_pevent_fta text, cf_pevent_gps_altitudeunite text, cf_pevent_gps_altitudevaleur double precision,
    cf_pevent_gps_latitude double precision, cf_pevent_gps_longitude double precision, cf_pevent_gps_qualite text, cf_pevent_gps_qualitye text,
    cf_pevent_gr_periode_mob text, cf_pevent_grid_contract text, cf_pevent_id bigint, cf_pevent_id_affaire text, cf_pevent_id_plage_heures_creuses text,
    cf_pevent_id_struct_horos text, cf_pevent_intensite_disjoncteur bigint, cf_pevent_last_ot_update timestamp, cf_pevent_load_date timestamp,
    cf_pevent_local_coup text, cf_pevent_locality text, cf_pevent_mode_alimentation text, cf_pevent_mode_trait_compt text, cf_pevent_motif_coup text,
    cf_pevent_motif_lim text, cf_pevent_niv_ouvert_compt bigint, cf_pevent_num_depannage text, cf_pevent_num_serie text, cf_pevent_ot_update timestamp,
    cf_pevent_periodicite_releve text, cf_pevent_plage_heures_creuses text, cf_pevent_plage_rel text, cf_pevent_ppt_compt text,
    cf_pevent_process_date timestamp, cf_pevent_profil text, cf_pevent_ps_1 text, cf_pevent_ps_2 text, cf_pevent_ps_3 text, cf_pevent_ps_4 text,
    cf_pevent_ps_5 text, cf_pevent_ps_6 text, cf_pevent_ps_7 text, cf_pevent_ps_8 text, cf_pevent_ps_classe_1 text, cf_pevent_ps_classe_2 text,
    cf_pevent_ps_classe_3 text, cf_pevent_ps_classe_4 text, cf_pevent_ps_classe_5 text, cf_pevent_ps_classe_6 text, cf_pevent_ps_classe_7 text,
    cf_pevent_ps_classe_8 text, cf_pevent_ps_load_date timestamp, cf_pevent_ps_unit text, cf_pevent_puiss_lim bigint, cf_pevent_puiss_raccord bigint,
    cf_pevent_puiss_souscrite bigint, cf_pevent_resid_client text, cf_pevent_residence_client text, cf_pevent_segment_prm text,
    cf_pevent_sensible_prm boolean, cf_pevent_statut_core text, cf_pevent_structure_horos text, cf_pevent_supplier_eic_code text,
    cf_pevent_tele_oper boolean, cf_pevent_tension_livraison text, cf_pevent_trans_courant_position text, cf_pevent_type_compteur text,
    cf_pevent_type_flux_core text, cf_pevent_type_hebergement text, cf_pevent_zip_code text, cf_prod_event_load_date timestamp);
create table if not exists ct_pod_nature_event (id bigserial primary key, nature_event text, process text);

-- grid-operator invoices (010_obroto)
create table if not exists ct_distributor_invoice (id bigserial primary key, amount_ex_vat_0_0 numeric(23,12), amount_ex_vat_20 numeric(23,12),
    amount_ex_vat_5_5 numeric(23,12), code_vat text, creation_date timestamp, export_date timestamp, file_name_fibu text, id_contract text,
    invoice_date timestamp, invoice_number text, settlement_date timestamp, total_amount_ex_vat numeric(23,12), total_amount_with_vat numeric(23,12),
    total_vat_amount numeric(23,12));

-- contract tables (012_obroto)
create table if not exists ct_suivi_credit_parrainage (id bigserial primary key, cf_scp_id_parrain bigint, cf_scp_id_filleul bigint,
    cf_scp_code_ca_parrain varchar(255), cf_scp_code_ca_filleul varchar(255), cf_scp_montant_parrain numeric, cf_scp_montant_filleul numeric,
    cf_scp_validation_parrain varchar(255), cf_scp_validation_filleul varchar(255), cf_scp_motif_refus_parrain varchar(255),
    cf_scp_motif_refus_filleul varchar(255), cf_scp_id_account_operation_parrain bigint, cf_scp_id_account_operation_filleul bigint,
    cf_scp_id_charge_parrain bigint, cf_scp_id_charge_filleul bigint);
create table if not exists ct_consommations_historisees_ixnebex (id bigserial primary key);
create table if not exists ct_campagne_optimisation_fta (id bigserial primary key, pdl varchar(255), affaire varchar(255), date_campagne timestamp,
    fta varchar(255), date_debut timestamp, date_fin timestamp, statut varchar(255), conso_base numeric, conso_hc numeric,
    conso_hp numeric, conso_hch numeric, conso_hcb numeric, conso_hpb numeric, conso_hph numeric);
create table if not exists ct_calendrierfournisseur_optiontarifaire (id bigserial primary key);

-- dunning (013_obroto)
create table if not exists ct_niveau_relance (id bigserial primary key, type_client varchar(255), niveau_relance varchar(255), template_mail varchar(255),
    template_sms varchar(255), template_courrier varchar(255), delay varchar(255), delay_suivant varchar(255));
create table if not exists ct_url_cb_paytweak (id bigserial primary key, created timestamp, creator varchar(255), customer_account_id bigint,
    url varchar(2000), order_id varchar(255), code_retour varchar(255));

-- e-invoices (018_obroto)
create table if not exists ct_einvoice_connect (id bigserial primary key, billing_invoice_id bigint, bordereau_id bigint, created timestamp, creator text,
    customer_account_id bigint, invoice_number text, seller_id bigint, sending_status text, submission_id text, updated timestamp, updater text);

-- local taxes and their declarations (042_taxes)
create sequence if not exists ct_declaration_commune_seq;
create sequence if not exists ct_declaration_departement_seq;
create sequence if not exists ct_declaration_beneficiaire_commune_seq;
create table if not exists ct_taxes_locales (id bigserial primary key, annee bigint, code_declaration text, code_insee text, conso numeric(23,6),
    montant_taxe numeric(23,6), num_departement bigint, num_trimestre bigint, type_taxe text);
create table if not exists ct_declaration_commune (id bigint primary key default nextval('ct_declaration_commune_seq'), adresse text, annee bigint,
    code text, code_insee text, code_postal text, coeff_multiplicateur numeric(23,6), conso numeric(23,6), date_integration timestamp,
    frais_declaration numeric(23,6), iban_auto text, iban_classique text, libelle text, mail_benef text, mail_commune text, mail_comptable text,
    montant_taxe numeric(23,6), nom_collev_bened text, nom_commune_membre text, nom_structure text, num_trimestre bigint,
    pourcentage_frais_declaration numeric(23,6), sent boolean, siren_collec_benef text, siren_commune_membre text, taux_taxe numeric(23,6),
    taxe_a_reverser numeric(23,6), type_taxe text, ville text);
create table if not exists ct_declaration_departement (id bigint primary key default nextval('ct_declaration_departement_seq'), adresse text,
    annee bigint, code_declaration text, code_postal text, coeff_multiplicateur numeric(23,6), conso numeric(23,6), date_integration timestamp,
    frais_declaration numeric(23,6), iban_auto text, iban_classique text, libelle text, mail_comptable text, mail_departement text,
    montant_taxe numeric(23,6), nom_departement text, nom_structure text, num_departement text, num_trimestre bigint,
    pourcentage_frais_declaration numeric(23,6), sent boolean, siret_comptable text, taux_taxe numeric(23,6), taxe_a_reverser numeric(23,6),
    type_taxe text, ville text);
create table if not exists ct_declaration_beneficiaire_commune (id bigint primary key default nextval('ct_declaration_beneficiaire_commune_seq'),
    adresse text, annee bigint, code_postal text, coeff_multiplicateur numeric(23,6), conso numeric(23,6), date_integration timestamp,
    frais_declaration numeric(23,6), iban_auto text, iban_classique text, libelle text, mail_benef text, mail_commune text, mail_comptable text,
    montant_taxe numeric(23,6), nom_collec_benef text, nom_commune_membre text, nom_structure text, num_trimestre bigint,
    pourcentage_frais_declaration numeric(23,6), sent boolean, siren_collec_benef text, siren_commune_membre text, taux_taxe numeric(23,6),
    taxe_a_reverser numeric(23,6), type_taxe text, ville text);

-- customer messages, e-liq export (045_oc)
create table if not exists ct_customer_message_template (id bigserial primary key, cf_custmsgtemp_code varchar(255), cf_custmsgtemp_type varchar(255),
    cf_custmsgtemp_texte text, cf_custmsgtemp_template_id varchar(255), cf_custmsgtemp_code_script varchar(255));
create table if not exists ct_customer_message (id bigserial primary key, cf_custmsg_template varchar(255), cf_custmsg_customer_account_code varchar(255),
    cf_custmsg_parameter text, cf_custmsg_date_creation varchar(50), cf_custmsg_date_dernier_envoi varchar(50), cf_custmsg_statut varchar(50),
    cf_custmsg_essais bigint, cf_custmsg_result_code varchar(255), cf_custmsg_result_message text, cf_custmsg_ext_id varchar(255));
create table if not exists tab_eliq_export_op (id bigserial primary key, type_export varchar(255), export_date timestamp, data_date timestamp,
    export_id varchar(50), status varchar(50), error_code varchar(255), message_error text);
create table if not exists tab_eliq_prices (id bigserial primary key, export_id varchar(50), data_type varchar(255));

-- collection, valuation and contract tables (046_oc, 009_obroto)
create table if not exists ct_dunning_action (id bigserial primary key, cf_dunact_statut varchar(50), nom_fichier_export varchar(255),
    cf_dunact_date_rejet timestamp, cf_dunact_motif_rejet varchar(255), cf_dunact_solde numeric, cf_dunact_delai bigint,
    cf_dunact_num_facture varchar(255), cf_dunact_nom varchar(255), cf_dunact_prenom varchar(255), cf_dunact_num_client varchar(255),
    cf_dunact_num_tel varchar(255), cf_dunact_mail varchar(255), cf_dunact_num_contrat varchar(255), cf_dunact_num_pdl varchar(255));
create table if not exists ct_paynum_transaction_callback (id bigserial primary key, paynum_invoice_code varchar(255), secondary_invoice_code varchar(255),
    transaction_amount numeric, transaction_date timestamp, transaction_status varchar(255), customer_email varchar(255),
    transaction_url varchar(2000), reception_datetime timestamp, confirmation_id varchar(255), account_operation_id bigint,
    processing_status varchar(255), error_message text);
create table if not exists tab_abo_turpe (id bigserial primary key);
create table if not exists tab_coeff_cta (id bigserial primary key);
create table if not exists tab_rejet_prelev (id bigserial primary key);
create table if not exists tab_abo_service (id bigserial primary key);
create table if not exists tab_cal_four_dist (id bigserial primary key);

-- valuation coefficients (050_utils)
create table if not exists vet_coef_fee (id bigserial primary key, value numeric, enable integer, type_fee varchar(255), type_profil varchar(255),
    type_energie varchar(255), valid_from timestamp);
create table if not exists vet_prix_spotg (id bigserial primary key, value numeric, enable integer, valid_from timestamp, valid_to timestamp);

-- Logilec and back-office exports (051_beans, 052_utils)
create table if not exists ct_export_logilec (id bigserial primary key, num_facture varchar(255), nom_fichier_plat varchar(255), noms_releves text,
    date_creation_facture timestamp, date_creation_fichier timestamp, statut_envoi_logilec varchar(50), message_erreur text, statut_di varchar(50));
create table if not exists itf_oc_bo_factures (id bigserial primary key, accept_panonceau varchar(255), contrat_code varchar(255), dt_synchro_oc timestamp,
    dtemi timestamp, dtperdeb timestamp, dtperfin timestamp, export_success bigint, facture_id bigint, idannulation bigint, methpaiement varchar(50),
    mess_erreur varchar(255), montant_ht numeric, montant_ttc numeric, montant_tva numeric, nblignesdet bigint,
    nblignesfraisbo bigint, nblignesfraisoc bigint, nblignesprestation bigint, numero_facture varchar(255), type_client varchar(50));
create table if not exists ct_logilec_ack (id bigserial primary key, filename varchar(255), date_traitement timestamp, code_retour varchar(255),
    retour varchar(255), num_facture varchar(255), erreurfichier varchar(50));
create table if not exists ct_cashontime_file (id bigserial primary key, filename varchar(255), date_traitement timestamp, retour varchar(255),
    num_facture varchar(255), erreurfichier varchar(50));
create table if not exists ct_carte_interface (id bigserial primary key, cf_contenu text, cf_date_demande timestamp, cf_date_last_update timestamp,
    cf_date_traitement timestamp, cf_message_erreur varchar(255), cf_nom_fichier varchar(255), cf_statut varchar(50));
create table if not exists ct_tax_bo (id bigserial primary key, pftvx_id bigint, taxcodeclient varchar(255), taxcodeemetteur varchar(255),
    taxcodeaccepteur varchar(255));
create table if not exists ct_camt054_fichiers (id bigserial primary key, filename varchar(255), date_traitement timestamp, erreur_fichier varchar(50),
    nb_rejets bigint);
create table if not exists ct_camt054_motifs (id bigserial primary key, code_rejet varchar(255), description varchar(255), reject_fees boolean,
    resend boolean);
create table if not exists ct_camt054_rejets (id bigserial primary key, ao_invoice_id bigint, ao_payment_id bigint, ao_reject_id bigint,
    code_erreur varchar(50), date_operation timestamp, date_representation timestamp, dbt_iban varchar(255), end2end_id varchar(255),
    fichier_source bigint, motif_rejet varchar(255), statut varchar(50), wo_fee_id bigint);
create table if not exists ct_operations_manuelles (id bigserial primary key, client_id bigint, code_erreur varchar(50), description_erreur varchar(255),
    date_application timestamp, created timestamp, id_bo bigint, libelle varchar(255), creator varchar(255), mnt_ht numeric, mnt_ttc numeric,
    numero_facture bigint, presta_id bigint, quantity bigint, source varchar(50), statut_frais varchar(50), tva_taux numeric,
    wallet_operation bigint);
create table if not exists ct_transaction_details (id bigserial primary key, accep_code varchar(255), acq_id bigint, badge_eurotoll_id bigint,
    badge_libert_id bigint, client_id bigint, code_erreur varchar(50), message_erreur varchar(255), conca_id bigint, edr_accep bigint, edr_client bigint,
    emet_code varchar(255), fact_autofact_code varchar(255), fact_refact_code varchar(255), is_station_pref boolean, pasau_id bigint, prod_fam_id bigint,
    prod_fact_libelle varchar(255), prod_id bigint, prod_qtty numeric, prod_taux_tva numeric, prod_tva_id bigint,
    prix_unit_ht numeric, prix_unit_ttc numeric, prix_tot_ht numeric, prix_tot_ttc numeric, statut_autofact varchar(50),
    statut_refact varchar(50), table_retour varchar(50), trans_eurotoll_id bigint, trans_date timestamp, trans_det_id bigint, trans_id bigint);

-- simulated billing and price tables (054_org, 074_cyberix, 094_api)
create table if not exists tab_conso_four (id bigserial primary key, energie varchar(255), classe_temporelle_four varchar(255), niv_prix varchar(255),
    code_prix varchar(255), puiss_min numeric, puiss_max numeric, valid_from timestamp, valid_to timestamp,
    prix_conso_kwh_ttc numeric, prix_conso_trv_kwh_ttc numeric);
create table if not exists tab_abo_four (id bigserial primary key, energie varchar(255), opt_tarif varchar(255), code_prix varchar(255),
    puiss_min numeric, puiss_max numeric, valid_from timestamp, valid_to timestamp, prix_abo_annuel numeric,
    prix_abo_annuel_ttc numeric, prix_abo_trv_annuel_ttc numeric);
create table if not exists tab_conso_energie_verte (id bigserial primary key, code_prix varchar(255), niveau_prix_elec_verte varchar(255));
create table if not exists maco_d_simulation_operation (id bigserial primary key, status_code varchar(50), error_code varchar(255));
create table if not exists maco_d_pod_maco (id bigserial primary key, ext_id varchar(255), validity_end_date timestamp, front_graph_lock boolean);

-- grid-operator flow load log (058_cyberix)
create table if not exists maco_d_log (id bigserial primary key, creation_date timestamp, error_code text, file_name text, flux text, status text,
    user_code text);

-- generic file exports, upload keywords (003_com, 075_cyberix)
create table if not exists ct_export_templates (id bigserial primary key, template_code varchar(255));
create table if not exists ct_export_requests (id bigserial primary key, template_id bigint, created timestamp, filepath varchar(255));
create table if not exists ct_job_keyword_equivalence (id bigserial primary key, aje_input_dir varchar(255), aje_keyword varchar(255));

-- terminal files (080_job, 093_api, 095_api, 208_terminal)
create table if not exists slm_file (id bigserial primary key, billing_account_code varchar(255), created timestamp, error_history text,
    execution_count bigint, filename varchar(255), self_declaration boolean, status varchar(50), updated timestamp);
create table if not exists gems_file (id bigserial primary key, filename varchar(255), status varchar(50), created timestamp, event_date timestamp);

-- card payments (134_job), compressed files (185_service)
create table if not exists ct_card_payment_error_code (id bigserial primary key, code varchar(255), libelle varchar(255));
create table if not exists ct_card_payment_log (id bigserial primary key, date timestamp, file_name varchar(255), error_code_id bigint);
create table if not exists ct_compressed_files (id bigserial primary key, status varchar(50), updated timestamp, updater varchar(255));
