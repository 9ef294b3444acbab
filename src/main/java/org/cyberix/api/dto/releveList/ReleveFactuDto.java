/*
 * Flat record whose Lombok-generated getters and setters expose base, HP and HC index and
 * consumption values as BigDecimal. The remaining attributes are strings, apart from a BigInteger
 * id.
 */
package org.cyberix.api.dto.releveList;

import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * DTO representing invoice readings.
 */
@Getter
@Setter
public class ReleveFactuDto {
	private String typeFlux;
    private String dateReleve;
    private String motifReleve;
    private BigDecimal indexCadranBase;
    private BigDecimal indexCadranHp;
    private BigDecimal indexCadranHc;
    private BigDecimal consommationBase;
    private BigDecimal consommationHp;
    private BigDecimal consommationHc;
    private String natureIndex;
    private String statut;
    private String numFacture;
    private BigInteger id;
}
