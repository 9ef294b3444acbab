package org.cyberix.model.rfp;

/**
 * An enum to store curves types.
 */
public enum CurveTypeEnum {
	/** 
	 * the cdc id.
	 */
	CDC(1L),
	
	/** 
	 * the pro_1 base coeff dynamique id.
	 */
	PRO1_BASE_COEFF_DYNAMIQUE(2L),
	
	/** 
	 * the pro_2 hc coeff dynamique id.
	 */
	PRO2_HC_COEFF_DYNAMIQUE(3L),
	
	/** 
	 * the pro_2 hp coeff dynamique id.
	 */
	PRO2_HP_COEFF_DYNAMIQUE(4L),
	
	/** 
	 * the pro_5 base coeff dynamique id.
	 */
	PRO5_BASE_COEFF_DYNAMIQUE(5L),
	
	/** 
	 * the pro_6 hpsb coeff dynamique id.
	 */
	PRO6_HPSB_COEFF_DYNAMIQUE(6L),
	
	/** 
	 * the pro_6 hcsb coeff dynamique id.
	 */
	PRO6_HCSB_COEFF_DYNAMIQUE(7L),
	
	/** 
	 * the pro_6 hcsh coeff dynamique id.
	 */
	PRO6_HCSH_COEFF_DYNAMIQUE(8L),
	
	/** 
	 * the pro_1 base coeff ajuste id.
	 */
	PRO1_BASE_COEFF_AJUSTE(9L),
	
	/** 
	 * the pro_2 hc coeff ajuste id.
	 */
	PRO2_HC_COEFF_AJUSTE(10L),
	
	/** 
	 * the pro_2 hp coeff ajuste id.
	 */
	PRO2_HP_COEFF_AJUSTE(11L),
	
	/** 
	 * the pro_5 base coeff ajuste id.
	 */
	PRO5_BASE_COEFF_AJUSTE(12L),
	
	/** 
	 * the pro_6 hpsb coeff ajuste id.
	 */
	PRO6_HPSB_COEFF_AJUSTE(13L),
	
	/** 
	 * the pro_6 hcsb coeff ajuste id.
	 */
	PRO6_HCSB_COEFF_AJUSTE(14L),
	
	/** 
	 * the pro_6 hcsh coeff ajuste id.
	 */
	PRO6_HCSH_COEFF_AJUSTE(15L),
	
	/** 
	 * the pro_6 hpsh coeff dynamique id.
	 */
	PRO6_HPSH_COEFF_DYNAMIQUE(16L),
	
	/** 
	 * the pro_6 hpsh coeff ajuste id.
	 */
	PRO6_HPSH_COEFF_AJUSTE(17L),
	
	/** 
	 * the cdc profile id.
	 */
	CDC_PROFILE(18L),
	
	/** 
	 * the cdc average curve id.
	 */
	CDC_AVERAGE_CURVE(19L),
	
	/** 
	 * the cdc active prm id.
	 */
	CDC_ACTIVE_PRM(20L),
	
	/** 
	 * the res_1 base coeff dynamique id.
	 */
	RES1_BASE_COEFF_DYNAMIQUE(21L),
	
	/** 
	 * the res_2 hc coeff dynamique id.
	 */
	RES2_HC_COEFF_DYNAMIQUE(22L),
	
	/** 
	 * the res_2 hp coeff dynamique id.
	 */
	RES2_HP_COEFF_DYNAMIQUE(23L),
	
	/** 
	 * the res_5 hpsh coeff dynamique id.
	 */
	RES5_HPSH_COEFF_DYNAMIQUE(24L),
	
	/** 
	 * the res_5 hpsb coeff dynamique id.
	 */
	RES5_HPSB_COEFF_DYNAMIQUE(25L),
	
	/** 
	 * the res_5 hcsh coeff dynamique id.
	 */
	RES5_HCSH_COEFF_DYNAMIQUE(26L),
	
	/** 
	 * the res_5 hcsb coeff dynamique id.
	 */
	RES5_HCSB_COEFF_DYNAMIQUE(27L),
	
	/** 
	 * the res_11 base coeff dynamique id.
	 */
	RES11_BASE_COEFF_DYNAMIQUE(28L),
	
	/** 
	 * the pro_1 base coeff streem id.
	 */
	PRO1_BASE_COEFF_STREEM(29L),
	
	/** 
	 * the pro_2 hc coeff streem id.
	 */
	PRO2_HC_COEFF_STREEM(30L),
	
	/** 
	 * the pro_2 hp coeff streem id.
	 */
	PRO2_HP_COEFF_STREEM(31L),
	
	/** 
	 * the pro_5 base coeff streem id.
	 */
	PRO5_BASE_COEFF_STREEM(32L),
	
	/** 
	 * the pro_6 hph coeff streem id.
	 */
	PRO6_HPH_COEFF_STREEM(33L),
	
	/** 
	 * the pro_6 hch coeff streem id.
	 */
	PRO6_HCH_COEFF_STREEM(34L),
	
	/** 
	 * the pro_6 hpe coeff streem id.
	 */
	PRO6_HPE_COEFF_STREEM(35L),
	
	/** 
	 * the pro_6 hce coeff streem id.
	 */
	PRO6_HCE_COEFF_STREEM(36L),
	
	/** 
	 * the res_1 base coeff streem id.
	 */
	RES1_BASE_COEFF_STREEM(37L),
	
	/** 
	 * the res_11 base coeff streem id.
	 */
	RES11_BASE_COEFF_STREEM(38L),
	
	/** 
	 * the res_2 hp coeff streem id.
	 */
	RES2_HP_COEFF_STREEM(39L),
	
	/** 
	 * the res_2 hc coeff streem id.
	 */
	RES2_HC_COEFF_STREEM(40L),
	
	/** 
	 * the res_1 base coeff dynamique_j_1 id.
	 */
	RES1_BASE_COEFF_DYNAMIQUE_J1(41L),
	
	/** 
	 * the res_11 base coeff dynamique_j_1 id.
	 */
	RES11_BASE_COEFF_DYNAMIQUE_J1(42L),
	
	/** 
	 * the res_2 hc coeff dynamique_j_1 id.
	 */
	RES2_HC_COEFF_DYNAMIQUE_J1(43L),
	
	/** 
	 * the res_2 hp coeff dynamique_j_1 id.
	 */
	RES2_HP_COEFF_DYNAMIQUE_J1(44L),
	
	/** 
	 * the pro_1 base coeff dynamique_j_1 id.
	 */
	PRO1_BASE_COEFF_DYNAMIQUE_J1(45L),
	
	/** 
	 * the pro_2 hc coeff dynamique_j_1 id.
	 */
	PRO2_HC_COEFF_DYNAMIQUE_J1(46L),
	
	/** 
	 * the pro_2 hp coeff dynamique_j_1 id.
	 */
	PRO2_HP_COEFF_DYNAMIQUE_J1(47L),
	
	/** 
	 * the pro_5 base coeff dynamique_j_1 id.
	 */
	PRO5_BASE_COEFF_DYNAMIQUE_J1(48L),
	
	/** 
	 * the pro_6 hpsb coeff dynamique_j_1 id.
	 */
	PRO6_HPSB_COEFF_DYNAMIQUE_J1(49L),
	
	/** 
	 * the pro_6 hcsb coeff dynamique_j_1 id.
	 */
	PRO6_HCSB_COEFF_DYNAMIQUE_J1(50L),
	
	/** 
	 * the pro_6 hcsh coeff dynamique_j_1 id.
	 */
	PRO6_HCSH_COEFF_DYNAMIQUE_J1(51L),
	
	/** 
	 * the pro_6 hpsh coeff dynamique_j_1 id.
	 */
	PRO6_HPSH_COEFF_DYNAMIQUE_J1(52L),
	
	/** 
	 * the temperature realisee lissee_degc id.
	 */
	TEMPERATURE_REALISEE_LISSEE_DEGC(53L),
	
	/** 
	 * the temperature previsionnelle id.
	 */
	TEMPERATURE_PREVISIONNELLE(54L),
	
	/** 
	 * the cdc reelle id.
	 */
	CDC_REELLE(55L),
	
	/** 
	 * the res_1 courbe nombre sites id.
	 */
	RES1_COURBE_NOMBRE_SITES(56L),
	
	/** 
	 * the res_11 courbe nombre sites id.
	 */
	RES11_COURBE_NOMBRE_SITES(57L),
	
	/** 
	 * the res_2 courbe nombre sites id.
	 */
	RES2_COURBE_NOMBRE_SITES(58L),
	
	/** 
	 * the pro_1 courbe nombre sites id.
	 */
	PRO1_COURBE_NOMBRE_SITES(59L),
	
	/** 
	 * the pro_2 courbe nombre sites id.
	 */
	PRO2_COURBE_NOMBRE_SITES(60L),
	
	/** 
	 * the pro_5 courbe nombre sites id.
	 */
	PRO5_COURBE_NOMBRE_SITES(61L),
	
	/** 
	 * the pro_6 courbe nombre sites id.
	 */
	PRO6_COURBE_NOMBRE_SITES(62L),
	
	/** 
	 * the res_1 courbe nombre sites ajuste id.
	 */
	RES1_COURBE_NOMBRE_SITES_AJUSTE(63L),
	
	/** 
	 * the res_11 courbe nombre sites ajuste id.
	 */
	RES11_COURBE_NOMBRE_SITES_AJUSTE(64L),
	
	/** 
	 * the res_2 courbe nombre sites ajuste id.
	 */
	RES2_COURBE_NOMBRE_SITES_AJUSTE(65L),
	
	/** 
	 * the pro_1 courbe nombre sites ajuste id.
	 */
	PRO1_COURBE_NOMBRE_SITES_AJUSTE(66L),
	
	/** 
	 * the pro_2 courbe nombre sites ajuste id.
	 */
	PRO2_COURBE_NOMBRE_SITES_AJUSTE(67L),
	
	/** 
	 * the pro_5 courbe nombre sites ajuste id.
	 */
	PRO5_COURBE_NOMBRE_SITES_AJUSTE(68L),
	
	/** 
	 * the pro_6 courbe nombre sites ajuste id.
	 */
	PRO6_COURBE_NOMBRE_SITES_AJUSTE(69L),
	
	/** 
	 * the res_1 base fuu prev recopie id.
	 */
	RES1_BASE_FUU_PREV_RECOPIE(70L),
	
	/** 
	 * the res_11 base fuu prev recopie id.
	 */
	RES11_BASE_FUU_PREV_RECOPIE(71L),
	
	/** 
	 * the res_2 hc fuu prev recopie id.
	 */
	RES2_HC_FUU_PREV_RECOPIE(72L),
	
	/** 
	 * the res_2 hp fuu prev recopie id.
	 */
	RES2_HP_FUU_PREV_RECOPIE(73L),
	
	/** 
	 * the pro_1 base fuu prev recopie id.
	 */
	PRO1_BASE_FUU_PREV_RECOPIE(74L),
	
	/** 
	 * the pro_2 hc fuu prev recopie id.
	 */
	PRO2_HC_FUU_PREV_RECOPIE(75L),
	
	/** 
	 * the pro_2 hp fuu prev recopie id.
	 */
	PRO2_HP_FUU_PREV_RECOPIE(76L),
	
	/** 
	 * the pro_5 base fuu prev recopie id.
	 */
	PRO5_BASE_FUU_PREV_RECOPIE(77L),
	
	/** 
	 * the pro_6 hpsb fuu prev recopie id.
	 */
	PRO6_HPSB_FUU_PREV_RECOPIE(78L),
	
	/** 
	 * the pro_6 hcsb fuu prev recopie id.
	 */
	PRO6_HCSB_FUU_PREV_RECOPIE(79L),
	
	/** 
	 * the pro_6 hcsh fuu prev recopie id.
	 */
	PRO6_HCSH_FUU_PREV_RECOPIE(80L),
	
	/** 
	 * the pro_6 hpsh fuu prev recopie id.
	 */
	PRO6_HPSH_FUU_PREV_RECOPIE(81L),
	
	/** 
	 * the res_1 base fuu temperatures sigmoide id.
	 */
	RES1_BASE_FUU_TEMPERATURES_SIGMOIDE(82L),
	
	/** 
	 * the res_11 base fuu temperatures sigmoide id.
	 */
	RES11_BASE_FUU_TEMPERATURES_SIGMOIDE(83L),
	
	/** 
	 * the res_2 hc fuu temperatures sigmoide id.
	 */
	RES2_HC_FUU_TEMPERATURES_SIGMOIDE(84L),
	
	/** 
	 * the res_2 hp fuu temperatures sigmoide id.
	 */
	RES2_HP_FUU_TEMPERATURES_SIGMOIDE(85L),
	
	/** 
	 * the res_1 base fuu temperatures p 4 id.
	 */
	RES1_BASE_FUU_TEMPERATURES_P4(86L),
	
	/** 
	 * the res_11 base fuu temperatures p 4 id.
	 */
	RES11_BASE_FUU_TEMPERATURES_P4(87L),
	
	/** 
	 * the res_2 hc fuu temperatures p 4 id.
	 */
	RES2_HC_FUU_TEMPERATURES_P4(88L),
	
	/** 
	 * the res_2 hp fuu temperatures p 4 id.
	 */
	RES2_HP_FUU_TEMPERATURES_P4(89L),
	
	/** 
	 * the res_1 base fuu temperatures p 5 id.
	 */
	RES1_BASE_FUU_TEMPERATURES_P5(90L),
	
	/** 
	 * the res_11 base fuu temperatures p 5 id.
	 */
	RES11_BASE_FUU_TEMPERATURES_P5(91L),
	
	/** 
	 * the res_2 hc fuu temperatures p 5 id.
	 */
	RES2_HC_FUU_TEMPERATURES_P5(92L),
	
	/** 
	 * the res_2 hp fuu temperatures p 5 id.
	 */
	RES2_HP_FUU_TEMPERATURES_P5(93L),
	
	/** 
	 * the res_1 base fuu temperatures triple sigmoide id.
	 */
	RES1_BASE_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(94L),
	
	/** 
	 * the res_11 base fuu temperatures triple sigmoide id.
	 */
	RES11_BASE_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(95L),
	
	/** 
	 * the res_2 hc fuu temperatures triple sigmoide id.
	 */
	RES2_HC_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(96L),
	
	/** 
	 * the res_2 hp fuu temperatures triple sigmoide id.
	 */
	RES2_HP_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(97L),
	
	/** 
	 * the pro_1 base fuu prev fixe id.
	 */
	PRO1_BASE_FUU_PREV_FIXE(98L),
	
	/** 
	 * the pro_2 hc fuu prev fixe id.
	 */
	PRO2_HC_FUU_PREV_FIXE(99L),
	
	/** 
	 * the pro_2 hp fuu prev fixe id.
	 */
	PRO2_HP_FUU_PREV_FIXE(100L),
	
	/** 
	 * the pro_5 base fuu prev fixe id.
	 */
	PRO5_BASE_FUU_PREV_FIXE(101L),
	
	/** 
	 * the pro_6 hpsb fuu prev fixe id.
	 */
	PRO6_HPSB_FUU_PREV_FIXE(102L),
	
	/** 
	 * the pro_6 hcsb fuu prev fixe id.
	 */
	PRO6_HCSB_FUU_PREV_FIXE(103L),
	
	/** 
	 * the pro_6 hcsh fuu prev fixe id.
	 */
	PRO6_HCSH_FUU_PREV_FIXE(104L),
	
	/** 
	 * the pro_6 hpsh fuu prev fixe id.
	 */
	PRO6_HPSH_FUU_PREV_FIXE(105L),
	
	/** 
	 * the pro_1 base fuu temperatures sigmoide id.
	 */
	PRO1_BASE_FUU_TEMPERATURES_SIGMOIDE(106L),
	
	/** 
	 * the pro_2 hc fuu temperatures sigmoide id.
	 */
	PRO2_HC_FUU_TEMPERATURES_SIGMOIDE(107L),
	
	/** 
	 * the pro_2 hp fuu temperatures sigmoide id.
	 */
	PRO2_HP_FUU_TEMPERATURES_SIGMOIDE(108L),
	
	/** 
	 * the pro_5 base fuu temperatures sigmoide id.
	 */
	PRO5_BASE_FUU_TEMPERATURES_SIGMOIDE(109L),
	
	/** 
	 * the pro_6 hpsb fuu temperatures sigmoide id.
	 */
	PRO6_HPSB_FUU_TEMPERATURES_SIGMOIDE(110L),
	
	/** 
	 * the pro_6 hcsb fuu temperatures sigmoide id.
	 */
	PRO6_HCSB_FUU_TEMPERATURES_SIGMOIDE(111L),
	
	/** 
	 * the pro_6 hcsh fuu temperatures sigmoide id.
	 */
	PRO6_HCSH_FUU_TEMPERATURES_SIGMOIDE(112L),
	
	/** 
	 * the pro_6 hpsh fuu temperatures sigmoide id.
	 */
	PRO6_HPSH_FUU_TEMPERATURES_SIGMOIDE(113L),
	
	/** 
	 * the pro_1 base fuu temperatures p 4 id.
	 */
	PRO1_BASE_FUU_TEMPERATURES_P4(114L),
	
	/** 
	 * the pro_2 hc fuu temperatures p 4 id.
	 */
	PRO2_HC_FUU_TEMPERATURES_P4(115L),
	
	/** 
	 * the pro_2 hp fuu temperatures p 4 id.
	 */
	PRO2_HP_FUU_TEMPERATURES_P4(116L),
	
	/** 
	 * the pro_5 base fuu temperatures p 4 id.
	 */
	PRO5_BASE_FUU_TEMPERATURES_P4(117L),
	
	/** 
	 * the pro_6 hpsb fuu temperatures p 4 id.
	 */
	PRO6_HPSB_FUU_TEMPERATURES_P4(118L),
	
	/** 
	 * the pro_6 hcsb fuu temperatures p 4 id.
	 */
	PRO6_HCSB_FUU_TEMPERATURES_P4(119L),
	
	/** 
	 * the pro_6 hcsh fuu temperatures p 4 id.
	 */
	PRO6_HCSH_FUU_TEMPERATURES_P4(120L),
	
	/** 
	 * the pro_6 hpsh fuu temperatures p 4 id.
	 */
	PRO6_HPSH_FUU_TEMPERATURES_P4(121L),
	
	/** 
	 * the pro_1 base fuu temperatures p 5 id.
	 */
	PRO1_BASE_FUU_TEMPERATURES_P5(122L),
	
	/** 
	 * the pro_2 hc fuu temperatures p 5 id.
	 */
	PRO2_HC_FUU_TEMPERATURES_P5(123L),
	
	/** 
	 * the pro_2 hp fuu temperatures p 5 id.
	 */
	PRO2_HP_FUU_TEMPERATURES_P5(124L),
	
	/** 
	 * the pro_5 base fuu temperatures p 5 id.
	 */
	PRO5_BASE_FUU_TEMPERATURES_P5(125L),
	
	/** 
	 * the pro_6 hpsb fuu temperatures p 5 id.
	 */
	PRO6_HPSB_FUU_TEMPERATURES_P5(126L),
	
	/** 
	 * the pro_6 hcsb fuu temperatures p 5 id.
	 */
	PRO6_HCSB_FUU_TEMPERATURES_P5(127L),
	
	/** 
	 * the pro_6 hcsh fuu temperatures p 5 id.
	 */
	PRO6_HCSH_FUU_TEMPERATURES_P5(128L),
	
	/** 
	 * the pro_6 hpsh fuu temperatures p 5 id.
	 */
	PRO6_HPSH_FUU_TEMPERATURES_P5(129L),
	
	/** 
	 * the pro_1 base fuu temperatures triple sigmoide id.
	 */
	PRO1_BASE_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(130L),
	
	/** 
	 * the pro_2 hc fuu temperatures triple sigmoide id.
	 */
	PRO2_HC_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(131L),
	
	/** 
	 * the pro_2 hp fuu temperatures triple sigmoide id.
	 */
	PRO2_HP_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(132L),
	
	/** 
	 * the pro_5 base fuu temperatures triple sigmoide id.
	 */
	PRO5_BASE_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(133L),
	
	/** 
	 * the pro_6 hpsb fuu temperatures triple sigmoide id.
	 */
	PRO6_HPSB_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(134L),
	
	/** 
	 * the pro_6 hcsb fuu temperatures triple sigmoide id.
	 */
	PRO6_HCSB_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(135L),
	
	/** 
	 * the pro_6 hcsh fuu temperatures triple sigmoide id.
	 */
	PRO6_HCSH_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(136L),
	
	/** 
	 * the pro_6 hpsh fuu temperatures triple sigmoide id.
	 */
	PRO6_HPSH_FUU_TEMPERATURES_TRIPLE_SIGMOIDE(137L),
	
	/** 
	 * the pro_1 base coeff streem ajuste id.
	 */
	PRO1_BASE_COEFF_STREEM_AJUSTE(138L),
	
	/** 
	 * the pro_2 hc coeff streem ajuste id.
	 */
	PRO2_HC_COEFF_STREEM_AJUSTE(139L),
	
	/** 
	 * the pro_2 hp coeff streem ajuste id.
	 */
	PRO2_HP_COEFF_STREEM_AJUSTE(140L),
	
	/** 
	 * the pro_5 base coeff streem ajuste id.
	 */
	PRO5_BASE_COEFF_STREEM_AJUSTE(141L),
	
	/** 
	 * the pro_6 hph coeff streem ajuste id.
	 */
	PRO6_HPH_COEFF_STREEM_AJUSTE(142L),
	
	/** 
	 * the pro_6 hch coeff streem ajuste id.
	 */
	PRO6_HCH_COEFF_STREEM_AJUSTE(143L),
	
	/** 
	 * the pro_6 hpe coeff streem ajuste id.
	 */
	PRO6_HPE_COEFF_STREEM_AJUSTE(144L),
	
	/** 
	 * the pro_6 hce coeff streem ajuste id.
	 */
	PRO6_HCE_COEFF_STREEM_AJUSTE(145L),
	
	/** 
	 * the res_1 base coeff streem ajuste id.
	 */
	RES1_BASE_COEFF_STREEM_AJUSTE(146L),
	
	/** 
	 * the res_11 base coeff streem ajuste id.
	 */
	RES11_BASE_COEFF_STREEM_AJUSTE(147L),
	
	/** 
	 * the res_2 hp coeff streem ajuste id.
	 */
	RES2_HP_COEFF_STREEM_AJUSTE(148L),
	
	/** 
	 * the res_2 hc coeff streem ajuste id.
	 */
	RES2_HC_COEFF_STREEM_AJUSTE(149L),
	
	/** 
	 * the courbe ajustement portefeuille id.
	 */
	COURBE_AJUSTEMENT_PORTEFEUILLE(150L),
	
	/** 
	 * the pro_1 base nombre site prev fixe id.
	 */
	PRO1_BASE_NOMBRE_SITE_PREV_FIXE(151L),
	
	/** 
	 * the pro_2 hc nombre site prev fixe id.
	 */
	PRO2_HC_NOMBRE_SITE_PREV_FIXE(152L),
	
	/** 
	 * the pro_2 hp nombre site prev fixe id.
	 */
	PRO2_HP_NOMBRE_SITE_PREV_FIXE(153L),
	
	/** 
	 * the pro_5 base nombre site prev fixe id.
	 */
	PRO5_BASE_NOMBRE_SITE_PREV_FIXE(154L),
	
	/** 
	 * the pro_6 hpe nombre site prev fixe id.
	 */
	PRO6_HPE_NOMBRE_SITE_PREV_FIXE(155L),
	
	/** 
	 * the pro_6 hce nombre site prev fixe id.
	 */
	PRO6_HCE_NOMBRE_SITE_PREV_FIXE(156L),
	
	/** 
	 * the pro_6 hch nombre site prev fixe id.
	 */
	PRO6_HCH_NOMBRE_SITE_PREV_FIXE(157L),
	
	/** 
	 * the pro_6 hph nombre site prev fixe id.
	 */
	PRO6_HPH_NOMBRE_SITE_PREV_FIXE(158L),
	
	/** 
	 * the fuu adjusted crv id.
	 */
	FUU_ADJUSTED_CRV(159L),
	
	/** 
	 * the input adjusted value id.
	 */
	INPUT_ADJUSTED_VALUE(160L),
	
	/** 
	 * the cdc b 2 c ajustee id.
	 */
	CDC_B2C_AJUSTEE(161L),
	
	/** 
	 * the cdc b 2 b ajustee id.
	 */
	CDC_B2B_AJUSTEE(162L),
	
	/** 
	 * the ecart ajustement b 2 c id.
	 */
	ECART_AJUSTEMENT_B2C(163L),
	
	/** 
	 * the ecart ajustement b 2 b id.
	 */
	ECART_AJUSTEMENT_B2B(164L),
	
	/** 
	 * the cdc b 2 b tele releve id.
	 */
	CDC_B2B_TELE_RELEVE(165L);

	/**
	 * The ids run from 1 to 165 in declaration order, so each id equals ordinal() + 1. For
	 * example, CDC has ordinal 0 and id 1, and CDC_B2B_TELE_RELEVE has ordinal 164 and id 165.
	 * Each id must stay unique, because fromId returns the first match. A new constant should take
	 * the next free number instead of renumbering existing ones, since stored ids map back through
	 * fromId.
	 */
	private Long id;

	/**
	 * The id is set once and never reassigned, so it is fixed for each constant.
	 */
	CurveTypeEnum(Long id) {
		this.id = id;
	}

	/**
	 * Returns the boxed id. Compare it with equals(), not ==: Long values above 127 are not
	 * guaranteed to be the same instance, so 128 == 128 can be false for ids 128 to 165.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Retrieve the curve representation by the given id.
	 * 
	 * @param id
	 *            the curve id
	 * @return the curve representation, or null if none has this id
	 */
	public static CurveTypeEnum fromId(Long id) {
		// This is a linear scan over all 165 constants, which allocates a fresh values() array on
		// every call. Each lookup costs at most 165 comparisons.
		for (CurveTypeEnum curveTypeEnum : values()) {
			// The receiver is always a non-null constant id, so a null argument does not throw.
			// equals(null) is false, so the loop falls through to null. The argument must be a
			// Long: an Integer 5 never equals Long 5, and would return null.
			if (curveTypeEnum.getId().equals(id)) {
				return curveTypeEnum;
			}
		}
		// Null means the id is null, or no constant has it, such as 0 or 166. Callers must handle
		// null, because no exception is thrown.
		return null;
	}

}
