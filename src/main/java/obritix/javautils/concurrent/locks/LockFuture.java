package obritix.javautils.concurrent.locks;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receptor da notificação do lock.<br>
 * Esta é uma classe exportável via RMI, permitindo invocar o método
 * {@link #objectLocked(LockId)} remotamente.
 * Assim, quando o objeto for desbloqueado ou houver um timeout o processo
 * que requereu o bloqueio receberá através deste objeto a notificação.
 */
public class LockFuture implements Remote {

  /**
   * Fixed at construction. It decides whether the first notification also unexports this object.
   */
  private boolean isRemote;
  /**
   * Guarded by this object's monitor. It is set by either notification and never cleared, so later
   * get() calls return at once.
   */
  private boolean gotNotification = false;
  private LockId lockId = null;
  /**
   * Atomic because addAttempt() is not synchronized and may run alongside the synchronized
   * methods.
   */
  private AtomicInteger numberOfAttempts = new AtomicInteger();

  /**
   * Construtor padrão que define este objeto como não-remoto
   */
  public LockFuture() {
    this.isRemote = false;
  }

  /**
   * Construtor com parâmetro específico para informar se deve ser marcado ou não
   * como exportável/remoto.
   * <br>
   * Se for remoto, o objeto é exportado e deixa de ser exportado via
   * {@link UnicastRemoteObject#unexportObject(Remote, boolean)} ao receber a notificação.
   * 
   * @param isRemote indica se este objeto é remoto ou não
   * 
   */
  public LockFuture(boolean isRemote) {
    // Runs the default constructor, then overrides isRemote. A failed export is ignored and
    // isRemote stays true.
    this();
    this.isRemote = isRemote;
    if (this.isRemote) {
      try {
        UnicastRemoteObject.exportObject(this, 0);
      }
      catch (RemoteException e) {
        // ignora
      }
    }
  }

  /**
   * Método exportável para indicar o que o objeto foi bloqueado com sucesso
   * 
   * @param lockId o lockId que bloqueou o objeto
   * @throws RemoteException em caso de exceção na chamada remota
   */
  public final synchronized void objectLocked(LockId lockId) throws RemoteException {
    // A later notification overwrites the earlier lockId. A null lockId, as set by
    // objectLockExpired(), means expired or refused.
    this.lockId = lockId;
    gotNotification();
  }

  /**
   * Método para indicar que a trava de bloqueio expirou e o objeto não foi bloqueado
   */
  public final synchronized void objectLockExpired() throws RemoteException {
    this.lockId = null;
    gotNotification();
  }

  /**
   * Método utilizado para controlar o número de tentativas para conseguir a trava
   * utilizado no algoritmo do {@link LockManagerService}
   * 
   * @return o número de tentativas
   */
  final int addAttempt() {
    return numberOfAttempts.incrementAndGet();
  }

  /**
   * Método para recuperar a quantidadede de tentativas de trava que este objeto
   * percorreu em busca da trava requerida.
   * 
   * @return o número de tentativas
   */
  public int getNumberOfAttempts() {
    return numberOfAttempts.intValue();
  }

  /**
   * Método interno para sinalizar que este objeto recebeu uma notificação
   */
  private synchronized void gotNotification() {
    this.gotNotification = true;
    if (this.isRemote) {
      try {
        // Forced, since a remote objectLocked() that brings the notification is itself a call
        // still in progress, and an unforced unexport would then fail.
        UnicastRemoteObject.unexportObject(this, true);
      }
      catch (RemoteException e) {
        // ignora
      }
    }
    // The flag is set first under the same monitor, so every thread woken in get() sees it.
    notifyAll();
  }

  /**
   * Aguarda este objeto ser notificado da existência ou não de um bloqueio.
   * É utilizado para bloquear a linha de execução enquanto o bloqueio não for feito.<br>
   * Normalmente é usado junto do método
   * {@link LockManagerService#acquireLock(LockPolicy, Object, SharedAccessObject)}
   * quando este foi executando em modo <b>assíncrono</b>.
   * 
   * @return o lockId devidamente preenchido ou <code>null</code>
   *         indicando que a trava expirou ou não foi permitida
   */
  public synchronized LockId get() {
    // The loop re-checks the flag after each wake-up. Interrupts are swallowed, so get() returns
    // only after a notification.
    while (!gotNotification) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        //ignore
      }
    }

    return lockId;
  }

}
