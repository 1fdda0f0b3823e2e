package obritix.javautils.concurrent.locks;

/**
 * Objeto compartilhado que pode ser bloqueado pelo {@link LockManagerService}.
 */
public interface SharedAccessObject {
  /**
   * Código que identifica o objeto: objetos com códigos iguais compartilham os bloqueios.
   *
   * @return o código único do objeto
   */
  Object getUniqueCode();
}
