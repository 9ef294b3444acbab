/*
 * Manages dated configuration values identified by code; getConfigurations reads only the six
 * codes listed in the nested enum. insertValue archives every existing value of a code before
 * creating the new one. getConfigurations builds a code-to-value map that must cover all six codes
 * or fails with a BusinessException. create and update validate and stamp audit fields in a new
 * transaction.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ConfigurableValue;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ConfigurableValueService extends PersistenceService<ConfigurableValue> {

    /**
     * Holds the six enum codes in declaration order; getConfigurations relies on both the contents
     * and the size of this list.
     */
    public static final List<String> AVAILABLE_CODES = List.of(
            ConfigurableValueEnum.S52_N_1.getCode(),
            ConfigurableValueEnum.S52_N.getCode(),
            ConfigurableValueEnum.SUMMER_N_1.getCode(),
            ConfigurableValueEnum.SUMMER_N.getCode(),
            ConfigurableValueEnum.WINTER_N_1.getCode(),
            ConfigurableValueEnum.WINTER_N.getCode()
    );

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ConfigurableValue entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ConfigurableValue update(ConfigurableValue entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void insertValue(ConfigurableValue entity) throws BusinessException {
        validate(entity);
        // validate runs first, so an invalid entity never archives the current values. create is
        // then called directly on this instance rather than through the container, so its
        // REQUIRES_NEW does not apply and the archive and the insert commit or roll back together.
        getEntityManager().createNamedQuery("ConfigurableValue.archiveByCode").setParameter("code", entity.getCode()).executeUpdate();
        create(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Map<String, ConfigurableValue> getConfigurations() {
        try {
            Map<String, ConfigurableValue> configurations = new HashMap<>();
            List<ConfigurableValue> list = getEntityManager().createNamedQuery("ConfigurableValue.list", ConfigurableValue.class).getResultList();
            for (ConfigurableValue configurableValue : list) {
                // Rows with other codes are ignored. If several rows share a code, the later one
                // in the query result overwrites the earlier one.
                if (AVAILABLE_CODES.contains(configurableValue.getCode())) {
                    configurations.put(configurableValue.getCode(), configurableValue);
                }
            }
            if (configurations.size() != AVAILABLE_CODES.size()) throw new BusinessException("Some configurations are missing");
            return configurations;
        } catch (Exception e) {
            log.debug("Error while retrieving curve control configuration ", e);
            throw new BusinessException("Error while retrieving curve control configuration :" + e.getMessage());
        }
    }

    public void validate(ConfigurableValue entity) throws BusinessException {
        if (entity.getCode() == null || entity.getCode().trim().isEmpty()) throw new BusinessException("Code is required");
        if (entity.getStartDate() == null) throw new BusinessException("Start date is required");
        if (entity.getEndDate() == null) throw new BusinessException("End date is required");
        // Equal start and end dates pass; only a start strictly after the end is rejected.
        if (entity.getStartDate().after(entity.getEndDate())) throw new BusinessException("Start date must be before end date");
    }

    public enum ConfigurableValueEnum {
        S52_N_1("S52_N-1"),
        S52_N("S52_N"),
        SUMMER_N_1("Summer_N-1"),
        SUMMER_N("Summer_N"),
        WINTER_N_1("Winter_N-1"),
        WINTER_N("Winter_N");

        private final String code;

        ConfigurableValueEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

}
