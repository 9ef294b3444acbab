/*
 * Persists one terminal history row in ing_terminal_history, tied to its terminal, with its id
 * drawn from the ing_terminal_history_seq sequence and its accessors and no-argument constructor
 * generated by Lombok.
 */
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * One rated month of a terminal: the month (as the services format it) and the activation date
 * reported for it. Owned by Terminal.terminalHistoryList.
 */
@Entity
@Table(name = "ing_terminal_history")
@GenericGenerator(
        name = "ID_GENERATOR",
        strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {@Parameter(name = "sequence_name", value = "ing_terminal_history_seq") })
@Getter
@Setter
@NoArgsConstructor
public class TerminalHistory extends BaseEntity {

    private static final long serialVersionUID = 1L;

    // Loaded lazily, so the terminal is fetched on first access, which needs an open session; the
    // join column is declared not null, so a row needs its terminal before it is written.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "terminal_id", nullable = false)
    private Terminal terminal;

    @Column(name = "activation_date")
    private Date activationDate;

    @Column(name = "month")
    private String month;

    // Fills the three mapped fields and nothing else; no id is set here.
    public TerminalHistory(Terminal terminal, Date activationDate, String month) {
        this.terminal = terminal;
        this.activationDate = activationDate;
        this.month = month;
    }
}
