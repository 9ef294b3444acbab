/*
 * Covers two cases of the job that applies POD events to POD records. In the first, a string
 * segment field is defined for PointOfDeliveryElec, and two Crée events carry segment C5 and
 * tension BTINF: one for an existing POD and one for an unknown POD. The job must copy both values
 * onto the POD, move the applied event to A traiter, and reject the other with En rejet and
 * ERR_PODEVENT_001. In the second, the profile field is versionable, and the POD's last version
 * starts after the event date. The event's different profile is then not applied, and the event is
 * rejected with ERR_INTEGRATION.
 */
package com.obroto.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PodUpdateFromPodEventJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void appliesCreatedEventsToTheirPodAndRejectsEventsOfUnknownPods() {
        // The field template is committed in its own transaction before any POD or event uses it,
        // so the job can set a value for that field.
        CustomFieldTemplate segment = new CustomFieldTemplate();
        segment.setCode("cf_pod_elec_segment_prm");
        segment.setAppliesTo("PointOfDeliveryElec");
        segment.setFieldType(CustomFieldTypeEnum.STRING);
        Jpa.inNewTransaction(() -> Jpa.entityManager().merge(segment));
        // The nanoTime suffix keeps the POD code unique across runs.
        String pod = "OBR-UPD-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            em.persist(elec);
            Long known = ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "MES", "Crée");
            Long unknown = ActivationPodEventProcessingJobTest.event(em, pod + "-NONE", "CONTRAT", "MES", "Crée");
            // One update gives both events the same segment and tension; the list parameter fills
            // the in clause.
            em.createNativeQuery("update ct_pod_event set cf_pevent_segment_prm = 'C5', cf_pevent_domaine_tension = 'BTINF' where id in (:ids)")
                .setParameter("ids", List.of(known, unknown)).executeUpdate();
            return new Long[] { elec.getId(), known, unknown };
        });

        JobRunner.run(PodUpdateFromPodEventJob.class.getName(), Collections.emptyMap());

        PointOfDeliveryElec elec = Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, ids[0]));
        // The tension lands in the POD's own property, while the segment lands in the custom field
        // defined above.
        assertEquals("BTINF", elec.getDomaineTension());
        assertEquals("C5", elec.getCfValue("cf_pod_elec_segment_prm"));
        // A traiter is the status the processing job tests seed, so an applied event is handed on
        // to those jobs.
        assertEquals("A traiter", ActivationPodEventProcessingJobTest.row(ids[1]).get("cf_pevent_statut_core"));
        Map<String, Object> rejected = ActivationPodEventProcessingJobTest.row(ids[2]);
        assertEquals("En rejet", rejected.get("cf_pevent_statut_core"));
        assertEquals("ERR_PODEVENT_001", rejected.get("cf_pevent_err_code"));
    }

    @Test
    void leavesAnEventOlderThanTheLastVersionRejected() {
        CustomFieldTemplate profil = new CustomFieldTemplate();
        profil.setCode("cf_pod_elec_profil");
        profil.setAppliesTo("PointOfDeliveryElec");
        profil.setFieldType(CustomFieldTypeEnum.STRING);
        // Being versionable, values of this field are held per date period rather than as a single
        // value.
        profil.setVersionable(true);
        Jpa.inNewTransaction(() -> Jpa.entityManager().merge(profil));
        String pod = "OBR-UPD-" + System.nanoTime();
        Long eventId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            // the last version of the profile starts after the event date (2024-03-05)
            elec.setCfValue("cf_pod_elec_profil", new DatePeriod(DateUtils.newDate(2024, 3, 1, 0, 0, 0), DateUtils.newDate(9999, 11, 31, 0, 0, 0)), 1, "RES1");
            em.persist(elec);
            Long id = ActivationPodEventProcessingJobTest.event(em, pod, "CONTRAT", "MES", "Crée");
            // RES2 differs from the stored RES1, so applying it would mean writing a version dated
            // before the last one.
            em.createNativeQuery("update ct_pod_event set cf_pevent_profil = 'RES2' where id = :id").setParameter("id", id).executeUpdate();
            return id;
        });

        JobRunner.run(PodUpdateFromPodEventJob.class.getName(), Collections.emptyMap());

        Map<String, Object> rejected = ActivationPodEventProcessingJobTest.row(eventId);
        assertEquals("En rejet", rejected.get("cf_pevent_statut_core"));
        // The POD exists, so the error is ERR_INTEGRATION and not the unknown-POD code
        // ERR_PODEVENT_001.
        assertEquals("ERR_INTEGRATION", rejected.get("cf_pevent_err_code"));
    }
}
