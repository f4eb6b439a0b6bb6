/*
 * Stores and finds XMLRecords rows, each tied to a job by a job id string, using one EntityManager
 * that the repository creates for unit AFCPU. Records are read all at once, per job, or singly by
 * NXML path within a job, and all of a job's records can be removed with one delete statement.
 */
package repository;

import entity.XMLRecords;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLRecordsRepo {

    EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("AFCPU");
    EntityManager entityManager = entityManagerFactory.createEntityManager();
    Logger logger = LoggerFactory.getLogger(XMLRecordsRepo.class);

    public XMLRecords save(XMLRecords record) {
        entityManager.getTransaction().begin();
        entityManager.persist(record);
        entityManager.getTransaction().commit();
        // Reloads the row after the commit so generated values appear on the returned record.
        entityManager.refresh(record);
        return record;
    }

    public boolean delete(XMLRecords record) {
        entityManager.getTransaction().begin();
        entityManager.remove(record);
        entityManager.getTransaction().commit();
        return true;
    }

    /**
     * A bulk JPQL delete runs directly in the database and bypasses the persistence context, so
     * records of this job already loaded through this EntityManager stay in memory; true is
     * returned once the commit completes, even if no rows matched.
     */
    public boolean deleteRecords(String jobId) {
        entityManager.getTransaction().begin();
        Query query = entityManager.createQuery("delete XMLRecords where jobId = :jobId");
        query.setParameter("jobId", jobId);
        query.executeUpdate();
        entityManager.getTransaction().commit();
        return true;
    }

    public List<XMLRecords> getAll() {
        TypedQuery<XMLRecords> query = entityManager.createQuery("SELECT r FROM XMLRecords r", XMLRecords.class);
        return query.getResultList();
    }

    public List<XMLRecords> getAllByJobId(String jobId) {
        TypedQuery<XMLRecords> query =
                entityManager.createQuery("SELECT r FROM XMLRecords r " +
                                "WHERE jobId = :jobId",
                        XMLRecords.class);
        query.setParameter("jobId", jobId);
        return query.getResultList();
    }

    /**
     * Both the path and the job id must match; only the first matching row is returned, and no
     * match gives null after the exception is logged.
     */
    public XMLRecords getOneByNxmlPath(String path, String jobId) {
        XMLRecords record = null;
        TypedQuery<XMLRecords> query =
                entityManager.createQuery("SELECT r FROM XMLRecords r " +
                                "WHERE r.nxmlPath = :nxmlPath AND jobId = :jobId",
                        XMLRecords.class);
        query.setParameter("nxmlPath", path);
        query.setParameter("jobId", jobId);
        try {
            query.setMaxResults(1);
            record = query.getSingleResult();
        } catch (NoResultException exception) {
            logger.error(exception.toString());
        }
        return record;
    }



}
