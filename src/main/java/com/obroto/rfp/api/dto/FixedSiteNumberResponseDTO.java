package com.obroto.rfp.api.dto;

/**
 * One entry of the data list of a request DTO; no member of it is read yet.
 */
public class FixedSiteNumberResponseDTO {

}
