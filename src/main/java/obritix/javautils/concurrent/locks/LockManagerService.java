package obritix.javautils.concurrent.locks;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Serviço que gerencia os bloqueios ({@link Lock}) de objetos compartilhados
 * ({@link SharedAccessObject}) segundo as políticas de {@link LockPolicy}.
 * <br>
 * Um bloqueio pedido por um dono bloqueia também os objetos das dependências
 * ({@link LockDependency}) registradas para o tipo do objeto; se algum deles não puder ser
 * bloqueado, nenhum é. Os ouvintes de {@link #getLockListenerManager()} são avisados de cada
 * bloqueio obtido e liberado.
 * <br>
 * Os métodos públicos são sincronizados: uma aquisição ou liberação é executada por vez.
 */
public class LockManagerService {

  private final boolean allowsReentrance;
  private final long lockTimeout;
  /** Informações de bloqueio por código único do objeto. */
  private final Map<Object, LockInfo> infoMap = new HashMap<Object, LockInfo>();
  /** Informações de bloqueio de cada bloqueio existente. */
  private final Map<LockId, LockInfo> lockIdMap = new HashMap<LockId, LockInfo>();
  /**
   * LinkedHashMap keeps registration order, so dependencies are tried in the order their types
   * were added.
   */
  private final Map<Class<?>, List<LockDependency<SharedAccessObject, SharedAccessObject>>> dependencies =
    new LinkedHashMap<Class<?>, List<LockDependency<SharedAccessObject, SharedAccessObject>>>();
  /** Requisições assíncronas aguardando, na ordem de chegada. */
  private final List<Request> waiting = new ArrayList<Request>();
  private final LockListenerManager lockListenerManager = new LockListenerManager();
  private final LockLogger logger = LockLogger.getInstance();
  /**
   * Daemon timer, so pending expirations do not keep the JVM running.
   */
  private final Timer timer = new Timer(true);

  /**
   * Requisição assíncrona que aguarda uma liberação; expira quando executada pelo timer.
   */
  private class Request extends TimerTask {
    final LockPolicy policy;
    final Object ownerKey;
    final SharedAccessObject obj;
    final LockFuture future;

    Request(LockPolicy policy, Object ownerKey, SharedAccessObject obj, LockFuture future) {
      this.policy = policy;
      this.ownerKey = ownerKey;
      this.obj = obj;
      this.future = future;
    }

    @Override
    public void run() {
      expire(this);
    }
  }

  /**
   * @param allowsReentrance se um dono pode obter de novo um bloqueio que já tem
   * @param lockTimeout tempo máximo, em milissegundos, de espera das requisições assíncronas
   */
  public LockManagerService(boolean allowsReentrance, long lockTimeout) {
    this.allowsReentrance = allowsReentrance;
    this.lockTimeout = lockTimeout;
  }

  /**
   * Registra uma dependência para os objetos de um tipo: ao bloquear um deles, os objetos
   * dependentes (e os da cadeia da dependência) também são bloqueados.
   *
   * @param type tipo dos objetos de origem
   * @param dependency a dependência
   */
  @SuppressWarnings("unchecked")
  public synchronized <T extends SharedAccessObject> void addLockDependency(Class<T> type,
    LockDependency<T, ?> dependency) {
    List<LockDependency<SharedAccessObject, SharedAccessObject>> list = dependencies.get(type);
    if (list == null) {
      list = new ArrayList<LockDependency<SharedAccessObject, SharedAccessObject>>();
      dependencies.put(type, list);
    }
    // A generic type cannot be cast directly to another parameterization, so the cast goes through
    // a wildcard; the stored dependency is only applied to instances of type.
    list.add((LockDependency<SharedAccessObject, SharedAccessObject>) (LockDependency<?, ?>) dependency);
  }

  /**
   * Tenta bloquear o objeto agora.
   *
   * @param policy política desejada
   * @param ownerKey chave do dono do bloqueio
   * @param obj objeto a ser bloqueado
   * @return o identificador do bloqueio ou <code>null</code> se não foi permitido
   */
  public synchronized LockId acquireLock(LockPolicy policy, Object ownerKey, SharedAccessObject obj) {
    // Every lock this request creates, first and dependents, so a refusal can undo all of them.
    List<Lock> made = new ArrayList<Lock>();
    Lock first = tryLock(policy, ownerKey, obj, null, made);
    if (first != null) {
      Set<Object> visited = new HashSet<Object>();
      // The origin counts as visited, so a dependency cycle that returns to it stops there.
      visited.add(obj.getUniqueCode());
      boolean granted = true;
      for (Map.Entry<Class<?>, List<LockDependency<SharedAccessObject, SharedAccessObject>>> entry : dependencies
        .entrySet()) {
        // isInstance also matches subclasses, so dependencies registered for a supertype apply
        // too.
        if (entry.getKey().isInstance(obj)) {
          for (LockDependency<SharedAccessObject, SharedAccessObject> dependency : entry.getValue()) {
            // Once granted is false, the short circuit skips the remaining dependencies.
            granted = granted && lockDependency(dependency, ownerKey, obj, first, visited, made);
          }
        }
      }
      if (granted) {
        // Listeners hear only about requests granted in full; refused requests emit no events.
        for (Lock lock : made) {
          notifyListeners(true, ownerKey, lockIdMap.get(lock.getId()).lockedObject, lock.getPolicy());
        }
        return first.getId();
      }
    }

    // recusado: desfaz os bloqueios desta requisição
    for (Lock lock : made) {
      // No notification, since listeners never heard of these locks.
      removeLock(lock.getId(), false);
    }
    logger.fine("Bloqueio recusado: " + policy + " de " + obj + " para " + ownerKey);
    return null;
  }

  /**
   * Tenta bloquear o objeto de forma assíncrona: se não for possível agora, a requisição
   * aguarda as próximas liberações até ser atendida ou expirar; o resultado é informado em
   * <code>future</code>.
   *
   * @param policy política desejada
   * @param ownerKey chave do dono do bloqueio
   * @param obj objeto a ser bloqueado
   * @param future receptor da notificação
   */
  public synchronized void acquireLock(LockPolicy policy, Object ownerKey, SharedAccessObject obj,
    LockFuture future) {
    Request request = new Request(policy, ownerKey, obj, future);
    // The request is tried once at once; only a failure queues it and starts the timer.
    if (!tryRequest(request)) {
      waiting.add(request);
      timer.schedule(request, lockTimeout);
    }
  }

  /**
   * Libera o bloqueio e os bloqueios dependentes dele; em seguida tenta de novo as requisições
   * que aguardam.
   *
   * @param lockId o identificador do bloqueio
   */
  public synchronized void releaseLock(LockId lockId) {
    release(lockId);
    // Iterates a copy because granted requests are removed from waiting inside the loop. Earlier
    // requests are tried first, so a later conflicting one stays queued.
    for (Request request : new ArrayList<Request>(waiting)) {
      if (tryRequest(request)) {
        waiting.remove(request);
        // Cancels the timer task, so a granted request is not reported as expired.
        request.cancel();
      }
    }
  }

  /**
   * Se o dono tem bloqueio do objeto de política igual ou superior à informada.
   *
   * @param policy política desejada
   * @param ownerKey chave do dono do bloqueio
   * @param obj objeto bloqueado
   * @return <code>true</code> se tiver o bloqueio
   */
  public synchronized boolean hasLock(LockPolicy policy, Object ownerKey, SharedAccessObject obj) {
    LockInfo info = infoMap.get(obj.getUniqueCode());
    return info != null && info.hasLock(policy, ownerKey);
  }

  /**
   * Recupera os donos dos bloqueios do objeto por política.
   *
   * @param obj objeto bloqueado
   * @return mapa de donos por política (vazio se o objeto não tiver bloqueios)
   */
  public synchronized Map<LockPolicy, Set<Object>> getLockOwners(SharedAccessObject obj) {
    LockInfo info = infoMap.get(obj.getUniqueCode());
    if (info == null) {
      return new HashMap<LockPolicy, Set<Object>>();
    }
    return info.getLockOwners();
  }

  public synchronized LockListenerManager getLockListenerManager() {
    return lockListenerManager;
  }

  /**
   * Define o {@link Logger} usado pelo serviço.
   *
   * @param logger o logger
   */
  public synchronized void setLogger(Logger logger) {
    this.logger.setLogger(logger);
  }

  /**
   * Uma tentativa de uma requisição assíncrona; se atendida, avisa o receptor.
   */
  private boolean tryRequest(Request request) {
    // Every attempt is counted, the immediate one included: one release after a failed try gives
    // 2.
    request.future.addAttempt();
    // Calls the synchronized acquireLock; callers already hold the monitor, which the same thread
    // may take again.
    LockId lockId = acquireLock(request.policy, request.ownerKey, request.obj);
    if (lockId == null) {
      return false;
    }
    try {
      request.future.objectLocked(lockId);
    }
    catch (RemoteException e) {
      // A failed notification is only logged; the lock stays granted.
      logger.warning("Falha ao avisar o bloqueio: " + e);
    }
    return true;
  }

  /**
   * Runs on the timer thread, so it takes the service monitor like the public methods.
   */
  private synchronized void expire(Request request) {
    // Only a request still waiting expires; one already granted is left alone.
    if (waiting.remove(request)) {
      logger.fine("Bloqueio expirado: " + request.policy + " de " + request.obj + " para "
        + request.ownerKey);
      try {
        request.future.objectLockExpired();
      }
      catch (RemoteException e) {
        logger.warning("Falha ao avisar a expiração: " + e);
      }
    }
  }

  /**
   * Bloqueia os objetos de uma dependência e segue a sua cadeia a partir de cada um deles.
   *
   * @return <code>false</code> se algum objeto não puder ser bloqueado
   */
  private boolean lockDependency(LockDependency<SharedAccessObject, SharedAccessObject> dependency,
    Object ownerKey, SharedAccessObject obj, Lock first, Set<Object> visited, List<Lock> made) {
    // Null means the object has no dependents.
    SharedAccessObject[] dependents = dependency.getDependency(obj);
    if (dependents == null) {
      return true;
    }
    for (SharedAccessObject dependent : dependents) {
      // um objeto já bloqueado por esta requisição encerra os ciclos
      if (!visited.add(dependent.getUniqueCode())) {
        continue;
      }
      // Dependents take the dependency's policy, not the requested one, and are tied to the first
      // lock's id.
      Lock lock = tryLock(dependency.getPolicy(), ownerKey, dependent, first.getId(), made);
      if (lock == null) {
        return false;
      }
      // Every dependent, at any depth, is recorded on the first lock, so releasing it releases
      // them all.
      first.addIdDependency(lock.getId());
      LockDependency<SharedAccessObject, SharedAccessObject>[] chain = dependency.getChain();
      if (chain != null) {
        for (LockDependency<SharedAccessObject, SharedAccessObject> next : chain) {
          // The chain is followed depth-first from each dependent; visited is shared by the whole
          // request.
          if (!lockDependency(next, ownerKey, dependent, first, visited, made)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Tenta bloquear um objeto; antes libera os bloqueios de donos já coletados.
   *
   * @param originatorLockId bloqueio de primeira ordem da requisição (<code>null</code> para ele
   *        mesmo)
   * @return o bloqueio criado ou <code>null</code> se houver conflito
   */
  private Lock tryLock(LockPolicy policy, Object ownerKey, SharedAccessObject obj,
    LockId originatorLockId, List<Lock> made) {
    Object code = obj.getUniqueCode();
    LockInfo info = infoMap.get(code);
    if (info != null) {
      for (Lock lock : info.getLocks()) {
        // Locks of owners already collected are released before checking conflicts.
        if (lock.isInvalid()) {
          release(lock.getId());
        }
      }
      // The release may have dropped the info once it emptied, so it is read again.
      info = infoMap.get(code);
    }

    if (info == null) {
      info = new LockInfo(obj, allowsReentrance);
      infoMap.put(code, info);
    }
    else {
      // Without reentrance, an owner holding an equal or higher policy on the object is refused.
      if (!info.allowsReentrance() && info.hasLock(policy, ownerKey)) {
        return null;
      }
      for (Lock lock : info.getLocks(originatorLockId)) {
        // An owner's own locks never conflict with its request.
        if (!ownerKey.equals(lock.getOwnerKey()) && clash(policy, lock.getPolicy())) {
          return null;
        }
      }
    }

    Lock lock = info.newLock(policy, ownerKey, originatorLockId);
    // Lets release find the object's info by lock id alone.
    lockIdMap.put(lock.getId(), info);
    made.add(lock);
    return lock;
  }

  /**
   * Regra das políticas: EXCLUSIVE conflita com todas, WRITE com WRITE e READ com nenhuma outra.
   */
  private static boolean clash(LockPolicy policy, LockPolicy other) {
    // Examples: READ with WRITE is allowed, WRITE with WRITE clashes, anything with EXCLUSIVE
    // clashes.
    return policy == LockPolicy.EXCLUSIVE || other == LockPolicy.EXCLUSIVE
      || (policy == LockPolicy.WRITE && other == LockPolicy.WRITE);
  }

  private void release(LockId lockId) {
    Lock lock = removeLock(lockId, true);
    if (lock != null) {
      for (LockId dependent : lock.getIdDependencies()) {
        // Releasing a dependent id removes only that lock, since only first locks record
        // dependents.
        removeLock(dependent, true);
      }
    }
  }

  private Lock removeLock(LockId lockId, boolean notify) {
    LockInfo info = lockIdMap.remove(lockId);
    if (info == null) {
      return null;
    }
    Lock lock = info.removeLock(lockId);
    // An object with no locks leaves infoMap, so lookups treat it as never locked.
    if (info.getLocks().isEmpty()) {
      infoMap.remove(info.lockedObject.getUniqueCode());
    }
    if (lock != null && notify) {
      notifyListeners(false, lock.getOwnerKey(), info.lockedObject, lock.getPolicy());
    }
    return lock;
  }

  private void notifyListeners(boolean locked, Object ownerKey, SharedAccessObject obj,
    LockPolicy policy) {
    for (LockListener listener : lockListenerManager.getListeners(obj)) {
      try {
        if (locked) {
          listener.onObjectLocked(ownerKey, obj, policy);
        }
        else {
          listener.onLockReleased(ownerKey, obj, policy);
        }
      }
      catch (RemoteException e) {
        // One failing listener does not stop the others from being notified.
        logger.warning("Falha ao avisar o ouvinte: " + e);
      }
    }
  }
}
