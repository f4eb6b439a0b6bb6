/*
 * Queries and updates NXMLJob rows through one EntityManager per repository, built for unit AFCPU
 * when the object is created. save and delete each run in their own committed transaction, while
 * the finders select jobs by status text and by the state value 'start' or 'end'.
 */
package repository;

import entity.NXMLJob;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NXMLJobRepo {

    EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("AFCPU");
    EntityManager entityManager = entityManagerFactory.createEntityManager();
    Logger logger = LoggerFactory.getLogger(NXMLJobRepo.class);

    /**
     * Refreshing after the commit copies database-assigned values back into the job that is
     * returned.
     */
    public NXMLJob save(NXMLJob job) {
        entityManager.getTransaction().begin();
        entityManager.persist(job);
        entityManager.getTransaction().commit();
        entityManager.refresh(job);
        return job;
    }

    public boolean delete(NXMLJob job) {
        entityManager.getTransaction().begin();
        entityManager.remove(job);
        entityManager.getTransaction().commit();
        return true;
    }


    /**
     * A % is appended, so the status is matched as a prefix: passing completed also matches any
     * status that starts with completed. Only jobs whose state is 'end' are returned, and no match
     * yields an empty list.
     */
    public List<NXMLJob> getJobsByStatus(String status) {
        List<NXMLJob> jobs = null;
        TypedQuery<NXMLJob> query =
                entityManager.createQuery("SELECT job FROM NXMLJob job WHERE job.status LIKE :status AND job.state = 'end'", NXMLJob.class);
        query.setParameter("status", status + "%");
                        try {
                    jobs = query.getResultList();
                } catch (NoResultException exception) {
                    logger.error(exception.toString());
                }

        return jobs;
    }

    /**
     * Looks up by primary key; a missing id is logged and returns null rather than throwing.
     */
    public NXMLJob getJobById(Long id) {
        NXMLJob job = null;
        TypedQuery<NXMLJob> query =
                entityManager.createQuery("SELECT job FROM NXMLJob job WHERE job.id = :id" , NXMLJob.class);
        query.setParameter("id", id);

        try {
            query.setMaxResults(1);
            job = query.getSingleResult();
        } catch (NoResultException exception) {
            logger.error(exception.toString());
        }

        return job;
    }

    public List<NXMLJob> getAllJobs() {
        List<NXMLJob> jobs = null;
        TypedQuery<NXMLJob> query =
                entityManager.createQuery("SELECT job FROM NXMLJob job WHERE job.status LIKE :status OR job.status LIKE :stat" +
                                " AND job.state = 'end'",
                        NXMLJob.class);
        // Because AND binds tighter than OR, state = 'end' applies only to the running
        // alternative, so jobs whose status begins with completed are returned in any state.
        query.setParameter("status", "completed" + "%");
        query.setParameter("stat", "running");
        try {
            jobs = query.getResultList();

        } catch (NoResultException exception) {
            logger.error(exception.toString());
        }
        return jobs;
    }

    public List<NXMLJob> getAllPartialJobs() {
        List<NXMLJob> jobs = null;
        TypedQuery<NXMLJob> query =
                entityManager.createQuery("SELECT job FROM NXMLJob job WHERE job.status LIKE :status" +
                        " AND job.state = 'start'", NXMLJob.class);
        // With no wildcard this LIKE matches the status running exactly, limited to jobs still in
        // state 'start'.
        query.setParameter("status", "running");
        try {
            jobs = query.getResultList();

        } catch (NoResultException exception) {
            logger.error(exception.toString());
        }
        return jobs;
    }
}
