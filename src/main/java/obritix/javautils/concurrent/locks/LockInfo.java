package obritix.javautils.concurrent.locks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Bookkeeping for one object's locks. Each lock is indexed both by policy and by id, and the two
 * maps must be kept in step.
 */
class LockInfo {
  SharedAccessObject lockedObject;
  private boolean allowsReentrance;
  /**
   * Guarded by synchronizing on the map itself. removeLock drops a policy key once its vector is
   * empty.
   */
  private HashMap<LockPolicy, Vector<Lock>> lockMap;
  /**
   * Guarded by its own monitor. When both maps are held, lockMap is taken first (see removeLock);
   * keep that order.
   */
  private HashMap<LockId, Lock> lockIdMap;
  private LockLogger logger;

  LockInfo(SharedAccessObject object, boolean allowsReentrance) {
    this.lockedObject = object;
    this.allowsReentrance = allowsReentrance;
    this.lockMap = new HashMap<LockPolicy, Vector<Lock>>();
    this.lockIdMap = new HashMap<LockId, Lock>();
    this.logger = LockLogger.getInstance();
  }

  /**
   * Recupera a lista de bloqueios deste objeto.
   * 
   * @return lista de bloqueios
   */
  List<Lock> getLocks() {
    synchronized (lockMap) {
      // Keys are copied under the lock. The inner getLocks enters the same monitor again, which
      // Java allows for the same thread.
      LockPolicy[] policies = lockMap.keySet().toArray(new LockPolicy[0]);
      // Copied into a new list so callers never hold internal state. The order follows the
      // HashSet, not insertion.
      return new ArrayList<Lock>(getLocks(null, policies));
    }
  }

  /**
   * Recupera a lista de bloqueios deste objeto que não foram gerados
   * a partir do bloqueio de origem informado
   * 
   * @param originatorLockId locks obtidos quando da obtenção de um bloqueio
   *                    anterior.
   * @return lista de bloqueios
   */
  List<Lock> getLocks(LockId originatorLockId) {
    synchronized (lockMap) {
      LockPolicy[] policies = lockMap.keySet().toArray(new LockPolicy[0]);
      // Leaves out every lock created under the given originator, including that originator's own
      // lock.
      return new ArrayList<Lock>(getLocks(originatorLockId, policies));
    }
  }

  /**
   * Recupera a lista de bloqueios deste objeto de acordo com as
   * políticas informadas
   * 
   * @param policies políticas desejadas
   * @return lista de bloqueios
   */
  Set<Lock> getLocks(LockPolicy... policies) {
    return getLocks(null, policies);
  }

  /**
   * Recupera a lista de bloqueios deste objeto de acordo com as
   * políticas informadas que não foram gerados a partir do bloqueio de origem informado
   * 
   * @param originatorLockId locks obtidos quando da obtenção de um bloqueio
   *                    anterior.
   * @param policies políticas desejadas
   * @return lista de bloqueios
   */
  Set<Lock> getLocks(LockId originatorLockId, LockPolicy... policies) {
    Set<Lock> locks = new HashSet<Lock>();

    // A null policies array yields an empty set.
    if (policies != null) {
      for (LockPolicy policy : policies) {
        // The monitor is taken per policy, so the result is not one atomic snapshot across
        // policies.
        synchronized (lockMap) {
          Vector<Lock> locksList = lockMap.get(policy);
          if (locksList != null) {
            for (Lock lock : locksList) {
              if (originatorLockId != null) {
                if (!lock.getOriginatorLockId().equals(originatorLockId)) {
                  locks.add(lock);
                }
              }
              else {
                locks.add(lock);
              }
            }
          }
        }
      }
    }

    return locks;
  }

  /**
   * Recupera a lista de bloqueios deste objeto de acordo com as
   * políticas e uma chave do dono informadas
   * 
   * @param ownerKey chave do dono do bloqueio
   * @param policies políticas desejadas
   * @return lista de bloqueios
   */
  Set<Lock> getLocks(Object ownerKey, LockPolicy... policies) {
    Set<Lock> locks = new HashSet<Lock>();
    // Owners are compared with equals. Locks without a live owner never match.
    for (Lock lock : getLocks(policies)) {
      Object lockOwner = lock.getOwnerKey();
      if (lockOwner != null && lockOwner.equals(ownerKey)) {
        locks.add(lock);
      }
    }

    return locks;
  }

  /**
   * Se tem bloqueio de acordo com uma dada política e uma chave do dono.
   * <br>
   * Uma política {@link LockPolicy} é dada por uma ordem de grandeza (valores mais altos implicam em permissões maiores).
   * Desta forma, sendo que um método pede acesso de menor ordem do que este bloqueio,
   * será aceito.
   * 
   * @param policy política desejada (é tratado como o menor nível de acesso desejado pela trava).
   * @param ownerKey chave do dono do bloqueio
   * 
   * @return <code>true</code> se o dono tiver alguma trava de política superior
   *         ou de mesmo valor
   */
  boolean hasLock(LockPolicy policy, Object ownerKey) {
    // The owner's highest policy decides. For example, holding a lock whose getValue() is 2
    // satisfies requests of value 1 or 2, but not 3.
    LockPolicy lockPolicy = getLockPolicy(ownerKey);
    if (lockPolicy == null) {
      return false;
    }

    return policy.getValue() <= lockPolicy.getValue();
  }

  /**
   * Recupera a política mais alta do objeto para este dono (suas travas).
   * 
   * @param ownerKey chave do dono do bloqueio
   * @return LockPolicy
   */
  LockPolicy getLockPolicy(Object ownerKey) {
    LockPolicy policy = null;

    for (Lock lock : getLocks()) {
      Object lockOwner = lock.getOwnerKey();
      if (lockOwner != null && lockOwner.equals(ownerKey)) {
        // Keeps the highest getValue(); on a tie, the lock found first wins.
        if (policy == null || lock.getPolicy().getValue() > policy.getValue()) {
          policy = lock.getPolicy();
        }
      }
    }

    return policy;
  }

  /**
   * Recupera um mapa ({@link Map}) com o pares de <code>{@link LockPolicy}/{@link Set} de donos</code>.
   * 
   * @return mapa de donos dos bloqueios de acordo com a sua política.<br>
   *         Se não houver bloqueios, a estrutura <code>Map</code> estará vazia
   */
  Map<LockPolicy, Set<Object>> getLockOwners() {
    LockPolicy[] policies;

    synchronized (lockMap) {
      // Owners are gathered outside the lock, so a policy removed in the meantime maps to an empty
      // set.
      policies = lockMap.keySet().toArray(new LockPolicy[0]);
    }

    return getLockOwners(policies);
  }

  /**
   * Recupera de um mapa ({@link Map}) com o pares de <code>{@link LockPolicy}/{@link Set} de donos</code>
   * de acordo com a lista de políticas fornecidas.
   * 
   * @param policies as listas de políticas que se deseja recuperar
   * @return mapa de donos dos bloqueios filtrados de acordo com as políticas.<br>
   *         Neste mapa são inclusas todas as políticas que forem solicitadas
   */
  Map<LockPolicy, Set<Object>> getLockOwners(LockPolicy... policies) {
    Map<LockPolicy, Set<Object>> mapPolicyOwners = new HashMap<LockPolicy, Set<Object>>();

    if (policies != null) {
      for (LockPolicy policy : policies) {
        Set<Object> ownersByPolicy = new HashSet<Object>();
        // Every requested policy gets an entry, even with no owners. Locks without a live owner
        // are skipped.
        for (Lock lock : getLocks(new LockPolicy[] { policy })) {
          Object lockOwner = lock.getOwnerKey();
          if (lockOwner != null) {
            ownersByPolicy.add(lockOwner);
          }
        }
        mapPolicyOwners.put(policy, ownersByPolicy);
      }
    }

    return mapPolicyOwners;
  }

  /**
   * Cria um bloqueio novo.
   * 
   * @param lockPolicy a política do bloqueio a ser criada
   * @param ownerKey chave identificadora do dono (usuário) do bloqueio
   * @param originatorLockId a trava inicial
   * @return Lock
   */
  Lock newLock(final LockPolicy lockPolicy, Object ownerKey, LockId originatorLockId) {
    // Built outside any monitor. It joins lockMap before lockIdMap, so briefly it is listed by
    // policy but not yet found by id.
    Lock theLock = new Lock(lockPolicy, ownerKey, originatorLockId);

    synchronized (lockMap) {
      Vector<Lock> locks = lockMap.get(lockPolicy);

      if (locks == null) {
        locks = new Vector<Lock>();
      }

      // Needed when the vector was just created; for an existing one it rewrites the same entry.
      lockMap.put(lockPolicy, locks);
      locks.add(theLock);
    }

    synchronized (lockIdMap) {
      lockIdMap.put(theLock.getId(), theLock);
    }

    return theLock;
  }

  /**
   * Remove um bloqueio existente.
   * 
   * @param lockId o identificador do bloqueio
   * @return o bloqueio removido ou <code>null</code> se não existir
   */
  Lock removeLock(LockId lockId) {
    Lock lock;

    synchronized (lockIdMap) {
      lock = lockIdMap.get(lockId);
    }

    if (lock == null) {
      logger.fine("Lock não existe no mapeamento entre ids e locks");
      return null;
    }

    synchronized (lockMap) {
      List<Lock> locksByPolicy = lockMap.get(lock.getPolicy());
      // Lock defines no equals, so the vector removes this exact instance.
      if (locksByPolicy != null && locksByPolicy.remove(lock)) {
        // Dropping empty entries keeps the key set to the policies that still hold locks.
        if (locksByPolicy.size() <= 0) {
          lockMap.remove(lock.getPolicy());
        }

        synchronized (lockIdMap) {
          // The id entry goes only after the policy removal succeeded; otherwise it stays and null
          // is returned.
          lockIdMap.remove(lockId);
        }

        return lock;
      }
      else {
        logger.fine("Lock não existe no mapeamento por políticas");
        return null;
      }
    }
  }

  boolean allowsReentrance() {
    return allowsReentrance;
  }
}
