/*
 * Maps a contract row of table ing_contract, with its code, command post, price and creation and
 * update timestamps, and ids drawn from sequence ing_contract_seq. Lombok makes the fields private
 * and generates their getters and setters.
 */
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * A contract, identified by the pair code and command post, with its price.
 */
@Entity
@Table(name = "ing_contract")
@GenericGenerator(
        name = "ID_GENERATOR",
        strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {@Parameter(name = "sequence_name", value = "ing_contract_seq") })
@NamedQueries({
        // Returns every contract whose code and command post both equal the parameters; nothing in
        // this mapping makes that pair unique, so the result may hold several rows or none.
        @NamedQuery(name = "ContractIng.getContractByCodeAndCommandPost",
                query = "SELECT c FROM ContractIng c WHERE c.code = :code AND c.commandPost = :commandPost") })
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ContractIng extends BaseEntity {

    static final long serialVersionUID = 1L;

    @Column(name = "code", length = 255)
    String code;

    @Column(name = "command_post", length = 255)
    String commandPost;

    // Boxed Double column with no nullable constraint, so a contract can exist without a price.
    @Column(name = "price")
    Double price;

    // Neither timestamp is filled in by this class; each is written only through its generated
    // setter.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    Date created;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated")
    Date updated;
}
