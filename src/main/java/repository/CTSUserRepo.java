/*
 * Reads and writes CTSUser rows through JPA. The constructor opens a factory for persistence unit
 * AFCPU and one EntityManager that every method then shares for the object's lifetime, so the
 * entities it returns stay managed by that manager.
 */
package repository;

import entity.CTSUser;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CTSUserRepo {
    EntityManagerFactory entityManagerFactory;
    EntityManager entityManager;
    Logger logger = LoggerFactory.getLogger(CTSUserRepo.class);


    public CTSUserRepo() {
        entityManagerFactory =  Persistence.createEntityManagerFactory("AFCPU");
        entityManager = entityManagerFactory.createEntityManager();
    }

    /**
     * Commits the insert before the refresh so database-generated values such as the id are
     * reloaded into the same object, which is then returned.
     */
    public CTSUser save(CTSUser user) {
        entityManager.getTransaction().begin();
        entityManager.persist(user);
        entityManager.getTransaction().commit();
        entityManager.refresh(user);
        return user;
    }

    public boolean delete(CTSUser user) {
        entityManager.getTransaction().begin();
        entityManager.remove(user);
        entityManager.getTransaction().commit();
        return true;
    }

    /**
     * Sorting by id descending and keeping one row yields the user with the highest id; with no
     * users the NoResultException is logged and null is returned.
     */
    public CTSUser getUser() {
        CTSUser user = null;
        TypedQuery<CTSUser> query =
                entityManager.createQuery("SELECT user FROM CTSUser user ORDER BY user.id DESC", CTSUser.class);
        try {
            query.setMaxResults(1);
            user = query.getSingleResult();

        } catch (NoResultException exception) {
            logger.error(exception.toString());
        }
        return user;
    }

    public List<CTSUser> getAll() {
        TypedQuery<CTSUser> query = entityManager.createQuery("SELECT r FROM CTSUser r", CTSUser.class);
        return query.getResultList();
    }
}
