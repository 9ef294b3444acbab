/*
 * Maps the untdid_customizationid table and declares no fields of its own, so every persisted
 * column comes from BusinessEntity.
 */
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.BusinessEntity;

/**
 * Each code may appear only once in the table. Ids are drawn one at a time from
 * untdid_customizationid_seq under the generator name ID_GENERATOR.
 */
@Entity
@Table(name = "untdid_customizationid", uniqueConstraints = @UniqueConstraint(columnNames = {"code"}))
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {
            @Parameter(name = "sequence_name", value = "untdid_customizationid_seq"),
            @Parameter(name = "increment_size", value = "1")
        })
public class UntdidCustomizationID extends BusinessEntity {
}
