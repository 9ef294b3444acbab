// Runtime glue of the stand-in: registers the platform's Hibernate type names ("cfjson", "json") with Hibernate.
package org.cyberix.start;

import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.crm.custom.CustomFieldValuesType;
import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.spi.MetadataBuilderContributor;

public class PlatformTypes implements MetadataBuilderContributor {

    @Override
    public void contribute(MetadataBuilder metadataBuilder) {
        metadataBuilder.applyBasicType(new CustomFieldValuesType(), "cfjson", CustomFieldValues.class.getName());
        metadataBuilder.applyBasicType(new JsonMapType(), "json");
    }
}
