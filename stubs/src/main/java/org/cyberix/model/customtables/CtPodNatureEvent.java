// Stand-in for the billing platform's custom table ct_pod_nature_event (which POD event natures each processing job handles): the mapping that creates the table.
package org.cyberix.model.customtables;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ct_pod_nature_event")
public class CtPodNatureEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "nature_event", columnDefinition = "text")
    private String natureEvent;

    @Column(name = "process", columnDefinition = "text")
    private String process;

    public Long getId() {
        return id;
    }
}
