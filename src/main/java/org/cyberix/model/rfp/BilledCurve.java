/*
 * Maps one row of the ao_billed_curve table, linking one Prm to one Curve along with an optional
 * temporal class label and historical annual energy volume, plus audit columns for who created or
 * updated the row and when. Callers must set prm, curve and createdBy before persisting, since
 * those columns are declared non-null. isTransient tells whether the row has been given an id yet.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_billed_curve")
public class BilledCurve implements IEntity {

  /**
   * With allocationSize 1, each insert draws the next value from ao_billed_curve_seq rather than a
   * preallocated block of ids.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_billed_curve_seq_gen")
  @SequenceGenerator(name = "ao_billed_curve_seq_gen", sequenceName = "ao_billed_curve_seq",
      allocationSize = 1)
  @Column(name = "abc_id")
  private Long id;

  /**
   * Many billed-curve rows may reference the same Prm, and the same holds for Curve below.
   */
  @ManyToOne
  @JoinColumn(name = "abc_prm_id", nullable = false)
  private Prm prm;

  @ManyToOne
  @JoinColumn(name = "abc_crv_id", nullable = false)
  private Curve curve;

  @Column(name = "abc_temporal_class", length = 50)
  private String temporalClass;

  @Column(name = "abc_historical_annual_energy_volume")
  private Double historicalAnnualEnergyVolume;

  @Column(name = "abc_created_by", length = 100, nullable = false)
  private String createdBy;

  /**
   * Set when the object is constructed, so a new entity already has a timestamp; loading a stored
   * row replaces it with the saved value.
   */
  @Column(name = "abc_created_at", nullable = false)
  @Temporal(TemporalType.TIMESTAMP)
  private Date createdAt = new Date();

  /**
   * Both update columns are nullable and stay null unless a caller sets them.
   */
  @Column(name = "abc_updated_by", length = 100)
  private String updatedBy;

  @Column(name = "abc_updated_at")
  @Temporal(TemporalType.TIMESTAMP)
  private Date updatedAt;

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Prm getPrm() {
    return prm;
  }

  public void setPrm(Prm prm) {
    this.prm = prm;
  }

  public Curve getCurve() {
    return curve;
  }

  public void setCurve(Curve curve) {
    this.curve = curve;
  }

  public String getTemporalClass() {
    return temporalClass;
  }

  public void setTemporalClass(String temporalClass) {
    this.temporalClass = temporalClass;
  }

  public Double getHistoricalAnnualEnergyVolume() {
    return historicalAnnualEnergyVolume;
  }

  public void setHistoricalAnnualEnergyVolume(Double historicalAnnualEnergyVolume) {
    this.historicalAnnualEnergyVolume = historicalAnnualEnergyVolume;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public String getUpdatedBy() {
    return updatedBy;
  }

  public void setUpdatedBy(String updatedBy) {
    this.updatedBy = updatedBy;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  /**
   * Returns true until the sequence assigns an id on persist, or after setId(null) is called.
   */
  public boolean isTransient() {
    return this.id == null;
  }
}
