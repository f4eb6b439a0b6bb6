/*
 * Persists and loads Configuration entities through JPA, each instance building its own factory
 * for unit AFCPU and a single shared EntityManager as its fields are initialised.
 */
package repository;

import entity.Configuration;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationRepo {
    EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("AFCPU");
    EntityManager entityManager = entityManagerFactory.createEntityManager();
    Logger logger = LoggerFactory.getLogger(ConfigurationRepo.class);

    public Configuration save(Configuration config) {
        entityManager.getTransaction().begin();
        entityManager.persist(config);
        entityManager.getTransaction().commit();
        entityManager.refresh(config);
        return config;
    }

    /**
     * remove needs an entity managed by this repository's EntityManager; true is returned whenever
     * the commit completes.
     */
    public boolean delete(Configuration config) {
        entityManager.getTransaction().begin();
        entityManager.remove(config);
        entityManager.getTransaction().commit();
        return true;
    }

    /**
     * Returns whichever configuration row the unordered query yields first; when the table is
     * empty it logs the exception and returns a new Configuration that is not persisted, so
     * callers must pass it to save to store it.
     */
    public Configuration getOneOrCreateOne() {
        TypedQuery<Configuration> query =
                entityManager.createQuery("SELECT c FROM Configuration c", Configuration.class);

        Configuration config;
        try {
            query.setMaxResults(1);
            config = query.getSingleResult();

        } catch (NoResultException exception) {
            logger.error(exception.toString());
            config = new Configuration();
        }

        return config;
    }
}
