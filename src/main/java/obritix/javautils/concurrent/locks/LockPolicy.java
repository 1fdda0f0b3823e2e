package obritix.javautils.concurrent.locks;

/**
 * Política de um bloqueio. Valores mais altos implicam em permissões maiores.
 */
public enum LockPolicy {
  /**
   * Values rise with permission: READ 1, WRITE 2, EXCLUSIVE 3.
   */
  READ(1),
  WRITE(2),
  EXCLUSIVE(3);

  private final int value;

  private LockPolicy(int value) {
    this.value = value;
  }

  /**
   * Ordem de grandeza da política.
   *
   * @return o valor da política
   */
  public int getValue() {
    return value;
  }
}
