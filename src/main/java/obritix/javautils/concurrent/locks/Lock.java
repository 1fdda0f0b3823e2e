package obritix.javautils.concurrent.locks;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * Implementação de um Bloqueio de um objeto para outro usuário segundo uma política específica
 * {@link LockPolicy}.
 * <br>
 * Utilizado pelo {@link LockManagerService} para controlar quais usuários podem ou não alterar/acessar
 * os objetos.
 * <br>
 * Caso exista uma dependência entre um bloqueio original (para aquisição de um objeto SAO) e outros
 * bloqueios necessários para garantir a integridade desse objeto, os campos {@link Lock#originatorLockId}
 * e {@link Lock#dependencies} permitem mapear esta situação.
 *
 *
 * <p>id: identificador de um numero do bloqueio por uma aplicação</p>
 * <p>policy: O tipo de lock que foi estabelecido para este objeto (permissão de acesso)</p>
 * <p>serverRequested: um lock pode ter sido requisitado pelo próprio serviço - quando existe
 * dependência existente entre um objeto dependente e essa estrutura.</p>
 *
 *
 */
public class Lock implements Comparable<Lock> {

  private LockId id;
  private LockPolicy policy;
  /**
   * Defaults to true, and only the owner-key constructor clears it. Locks created without an owner
   * therefore never become invalid.
   */
  private boolean serverRequested = true;
  private LockId originatorLockId;
  private List<LockId> dependencies;
  /**
   * Held weakly so that the lock does not keep its owner alive. Once the owner is collected,
   * getOwnerKey() returns null and isInvalid() reports true.
   */
  private WeakReference<Object> ownerKeyRef = null;

  /**
   * @param lockPolicy the policy associated with the lock
   * @param originatorLockId locks obtidos quando da obtenção de um bloqueio
   *                    anterior.
   */
  Lock(final LockPolicy lockPolicy, LockId originatorLockId) {
    this.id = new LockId();
    this.policy = lockPolicy;

    this.originatorLockId = originatorLockId;
    // With no originator, the lock becomes its own originator, which is exactly what
    // isFirstOrder() tests.
    if (this.originatorLockId == null) {
      this.originatorLockId = id;
    }
    // A Vector, so that each addIdDependency call is synchronized on its own.
    this.dependencies = new Vector<LockId>();
  }

  /**
   * @param lockPolicy the policy associated with the lock
   * @param ownerKey the owner of the lock
   * @param originatorLockId locks obtidos quando da obtenção de um bloqueio
   *                    anterior.
   */
  Lock(final LockPolicy lockPolicy, Object ownerKey, LockId originatorLockId) {
    this(lockPolicy, originatorLockId);

    ownerKeyRef = new WeakReference<Object>(ownerKey);
    this.serverRequested = false;
  }

  /**
   * Method to get the lock Id used by an application
   *
   * @return the lock Id used by this lock
   */
  LockId getId() {
    return id;
  }

  /**
   * Retorna o código que identifica o usuário deste bloqueio. A aplicação que está
   * utilizando o serviço pode utilizar este identificador como quiser.
   *
   * @return código que identifica o usuário deste bloqueio
   */
  Object getOwnerKey() {
    if (ownerKeyRef == null) {
      return null;
    }

    return ownerKeyRef.get();
  }

  /**
   * Política de trava associada ao bloqueio.
   *
   * @return the policy
   */
  public LockPolicy getPolicy() {
    return policy;
  }

  /**
   * Se este objeto é o originador da trava, isto é, ele não é originado a partir
   * de outro bloqueio, e é o mestre deste trava e dos sub-locks.
   *
   * @return true, se é o originador
   */
  public boolean isFirstOrder() {
    return id.equals(originatorLockId);
  }

  /**
   * Método que retorna o identificador da trava que foi chamado à partir da requisição
   * do usuário.
   * @return LockId vinculada à trava de primeira ordem
   */
  public LockId getOriginatorLockId() {
    return originatorLockId;
  }

  /**
   * Método para recuperar a identificação de todas as trava filhas que foram
   * substitídas à partir da trava de primeira ordem.
   * @return lista de itens filhos que foram travados
   */
  public List<LockId> getIdDependencies() {
    // Returns the live list, so changes made by the caller affect this lock.
    return dependencies;
  }

  public void addIdDependency(LockId lockId) {
    this.dependencies.add(lockId);
  }

  /**
   * Indica se o dono deste bloqueio já foi coletado; bloqueios requisitados
   * pelo próprio serviço nunca são inválidos.
   *
   * @return true, se o bloqueio é inválido
   */
  public boolean isInvalid() {
    if (serverRequested) {
      return false;
    }
    else {
      if (ownerKeyRef == null) {
        return true;
      }

      return ownerKeyRef.get() == null;
    }
  }

  /*
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Lock o) {
    // Equal ids give 0; otherwise the older lock, with the lower id, comes first.
    if (this.id.equals(o.id)) {
      return 0;
    }
    else {
      return this.id.compareTo(o.id);
    }
  }
}
