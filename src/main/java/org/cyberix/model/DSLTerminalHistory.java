/*
 * Maps one history row of ing_dsl_terminal_history belonging to a terminal, with an event date, a
 * type string and two serial numbers, and ids from sequence ing_dsl_terminal_history_seq.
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
 * One decommissioning, loss or swap (type DECO, LOST, SWAP) of a terminal at an event date, with
 * the two serial numbers involved. Owned by Terminal.dslTerminalHistoryList.
 */
@Entity
@Table(name = "ing_dsl_terminal_history")
@GenericGenerator(
        name = "ID_GENERATOR",
        strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {@Parameter(name = "sequence_name", value = "ing_dsl_terminal_history_seq") })
@Getter
@Setter
@NoArgsConstructor
public class DSLTerminalHistory extends BaseEntity {

    private static final long serialVersionUID = 1L;

    // Loaded lazily; the join column is non-null, so a history row cannot be stored without its
    // terminal.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "terminal_id", nullable = false)
    private Terminal terminal;

    @Column(name = "event_date")
    private Date eventDate;

    // Free text; nothing in the mapping limits it to particular values.
    @Column(name = "type")
    private String type;

    @Column(name = "sn1")
    private String sn1;

    @Column(name = "sn2")
    private String sn2;

    // Not set by either constructor; it stays null until setUpdated is called.
    @Column(name = "updated")
    private Date updated;

    // Sets every field except updated. Lombok's no-argument constructor remains available for JPA.
    public DSLTerminalHistory(Terminal terminal, Date eventDate, String type, String sn1, String sn2) {
        this.terminal = terminal;
        this.eventDate = eventDate;
        this.type = type;
        this.sn1 = sn1;
        this.sn2 = sn2;
    }
}
