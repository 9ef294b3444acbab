// Stand-in for the billing platform's Attribute entity: only the members this project uses.
package org.cyberix.model.cpq;

import javax.persistence.*;

@Entity
@Table(name = "cpq_attribute")
public class Attribute extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    /** The offer templates that carry this attribute. */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "cpq_offer_template_attribute", joinColumns = @JoinColumn(name = "attribute_id"),
        inverseJoinColumns = @JoinColumn(name = "offer_template_id"))
    private java.util.List<org.cyberix.model.catalog.OfferTemplate> offerTemplateAttribute = new java.util.ArrayList<>();

    public java.util.List<org.cyberix.model.catalog.OfferTemplate> getOfferTemplateAttribute() {
        return offerTemplateAttribute;
    }

    public void setOfferTemplateAttribute(java.util.List<org.cyberix.model.catalog.OfferTemplate> offerTemplateAttribute) {
        this.offerTemplateAttribute = offerTemplateAttribute;
    }
}
