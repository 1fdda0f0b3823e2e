package obritix.javautils.concurrent.locks;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receptor da notificação do lock.<br>
 * Esta é uma interface exportável via RMI, permitindo invocar o método
 * {@link #onObjectLocked(Object, Object, LockPolicy)} remotamente.<br>
 * Assim, quando o objeto for desbloqueado ou houver um timeout o processo
 * que requereu o bloqueio receberá através deste objeto a notificação.
 * <br>
 * Este listener deve ser criado exportável (normalmente no construtor) e
 * deve ser passado para o {@link LockManagerService}.
 * <br>
 * É recomendado verificar a existência da trava.
 */
public interface LockListener extends Remote {
  /**
   * Método exportável
   * 
   * @param consumer dono do objeto
   * @param obj objeto que foi acessado
   * @param lockPolicyApplied a polílica da trava
   * @throws RemoteException em caso de exceção na chamada remota
   */
  public void onObjectLocked(Object consumer, Object obj, LockPolicy lockPolicyApplied)
    throws RemoteException;

  /**
   * Método exportável quando o lock global for parcialmente liberado
   * 
   * @param consumer dono do objeto
   * @param obj objeto que foi acessado
   * @param lockPolicyApplied a polílica da trava
   * @throws RemoteException em caso de exceção na chamada remota
   */
  public void onLockReleased(Object consumer, Object obj, LockPolicy lockPolicyApplied)
    throws RemoteException;
}
