package org.cyberix.model;

import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.Data;

/** 
 * [NE APAS CONFONDRE AVEC FinancialReportDetail] 
 * Cette data classe contient les valeurs résultant des 
 * calculs des des intérêts, fond de remboursement, et autres
 */
@Data
public class FinancialReportAmounts {

	private Double AnnualRate;
	private int npmInitial;
	private Double vpm; //valeur de la mensualité
	
	private Double mensualRate;
	private SortedMap<Integer, Double> va = new TreeMap<Integer, Double>();
	private SortedMap<Integer, Double> mensualInterest = new TreeMap<Integer, Double>();
	private SortedMap<Integer, Double> mensualCapitalRefund = new TreeMap<Integer, Double>();
	private SortedMap<Integer, Double> capitalRefundDelta12 = new TreeMap<Integer, Double>();

	
	/**
	 * Constructeur sur base des informations essentielles
	 * @param AnnualRate : Taux d'intérêt annuel
	 * @param npmInitial : Nombre de paiements mensuels initial (si crédit considéré en années, le multiplier par 12)
	 * @param vpm : Valeur de chaque paiement mensuel
	 */
	public FinancialReportAmounts(Double AnnualRate, int npmInitial, Double vpm) {
		this.npmInitial = npmInitial;
		this.AnnualRate = AnnualRate;
		this.vpm = vpm;
		this.calculateMensualRate();
	}
	
	/**
	 * Converts the annual rate to the equivalent compounded monthly rate, e.g. an annual rate of
	 * 0.12 gives 1.12^(1/12) - 1 ≈ 0.00949.
	 */
	private void calculateMensualRate() {
		double nbMonth = 1;
		// nbMonth is a double so that nbMonth / 12 is not truncated to 0 by integer division.
		mensualRate = Math.pow(1 + AnnualRate, nbMonth / 12) - 1;
	}
		
	private int monthLeft(int month) {
		return Math.max(0, npmInitial - month);
	}
	
	/**
	 * [VA] "calcule optimale pour le montant restant (remboursement total et définitif du capital) au mois 'month' "
	 * @param month : le mois où l'on calcul le montant restant
	 * @return le montant restant au mois 'month'
	 */
	public Double getVa(Integer month) {
		// Results are cached per month. The cache is checked before the range test, but only
		// months in range are ever stored.
		if(va.containsKey(month))
			return va.get(month);
		else if (month < 0 || month >= npmInitial)
			return (double) 0;
		
		// Present value of the remaining payments, e.g. vpm 100, monthly rate 0.01 and 12 months
		// left gives 100 * (1 - 1.01^-12) / 0.01 ≈ 1125.51.
		va.put(month, vpm * (1 - Math.pow(1 + mensualRate, -1 * (this.monthLeft(month)))) / (mensualRate));
				
		return va.get(month);
	}
	
	public Double getMensualInterest(Integer month) {
		if (month > 0 && month <= npmInitial) {
			if(mensualInterest.containsKey(month))
				return mensualInterest.get(month);

			// The interest for a month is charged on the amount left at the end of the previous
			// month, so month 1 uses getVa(0).
			mensualInterest.put(month, this.getVa(month - 1) * mensualRate);			
			return mensualInterest.get(month);
		}
		else
			return (double)0;
	}
	
	public Double getMensualCapitalRefund(Integer month) {
		if (month > 0 && month <= npmInitial) {
			if(mensualCapitalRefund.containsKey(month))
				return mensualCapitalRefund.get(month);
			
			// The part of each payment not taken by interest repays capital.
			mensualCapitalRefund.put(month, vpm - this.getMensualInterest(month));			
			return mensualCapitalRefund.get(month);
		}
		else
			return (double)0;
	}
	
	private Double getMensualCapitalRefundSum(Integer from, Integer months) {
		Double sum = (double) 0;
		// Both bounds are inclusive, so (1, 12) adds months 1 through 13. Months beyond npmInitial
		// contribute 0.
		for (int i = from; i > 0
				&& i <= npmInitial + 12
				&& i <= from + months; i++) {
			sum += this.getMensualCapitalRefund(i);
		}
		return sum;
	}

	public Double getCapitalRefundDelta12(Integer month) {
		if(month <= 0 || month > npmInitial)
			return (double)0;
		
		if (capitalRefundDelta12.containsKey(month))
			return capitalRefundDelta12.get(month);
		else if(month == 1)
			capitalRefundDelta12.put(month, this.getMensualCapitalRefundSum(1, 12));
		else
			capitalRefundDelta12.put(month, this.getMensualCapitalRefund(month)
					- this.getMensualCapitalRefund(month + 13));
		
		return capitalRefundDelta12.get(month);
	}
	
	
	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FinancialReportAmounts)) {
            return false;
        }
        FinancialReportAmounts comp = (FinancialReportAmounts) obj;
        return npmInitial == comp.npmInitial && Objects.equals(AnnualRate, comp.AnnualRate) && Objects.equals(vpm, comp.vpm);
    }

	@Override
	public int hashCode() {
		// Only the three constructor inputs feed the hash, because every cached amount is derived
		// from them.
		return Objects.hash(npmInitial, AnnualRate, vpm);
	}
}
