/*
 * Stores contract records built from DTOs and skips any whose code and command post pair is
 * already saved. The lookup runs before the insert, and both use the entity manager inherited from
 * PersistenceService.
 */
package org.cyberix.service.contract;

import java.util.Date;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.dto.contractIng.ContractIngDTO;
import org.cyberix.model.ContractIng;
import org.cyberix.service.base.PersistenceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class ContractIngService  extends PersistenceService<ContractIng> {
    private static final Logger log = LoggerFactory.getLogger(ContractIngService.class);


    /**
     * Only the code and command post pair decides whether a record exists, so a different price
     * under an existing pair is not saved.
     */
    public void createIfNotExist(ContractIngDTO contractIngDTO) {
        ContractIng contractIng = toDomain(contractIngDTO);
        if (findByCodeAndCommandPost(contractIng.getCode(), contractIng.getCommandPost()).isPresent()) {
            log.info("The contract with code {} and commandPost {} already exist", contractIng.getCode(), contractIng.getCommandPost());
        } else {
            log.info("Add new contract : {} ", contractIng.getCode());
            create(contractIng);
        }
    }

    /**
     * Both timestamps are set to the current time, because the object is only ever built for a new
     * record.
     */
    private ContractIng toDomain(ContractIngDTO contractIngDTO) {
        ContractIng contractIng = new ContractIng();
        contractIng.setCode(contractIngDTO.getCode());
        contractIng.setPrice(contractIngDTO.getPrice());
        contractIng.setUpdated(new Date());
        contractIng.setCreated(new Date());
        contractIng.setCommandPost(contractIngDTO.getCommandPost());
        return contractIng;
    }

    /**
     * Returns empty when the named query finds nothing; more than one match makes getSingleResult
     * throw a NonUniqueResultException, which is not caught here.
     */
    public Optional<ContractIng> findByCodeAndCommandPost(String code, String commandPost) {
        try {
            ContractIng contractIng = getEntityManager().createNamedQuery("ContractIng.getContractByCodeAndCommandPost", ContractIng.class)
                    .setParameter("code", code)
                    .setParameter("commandPost", commandPost)
                    .getSingleResult();
            return Optional.of(contractIng);
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }
}
