package obritix.javautils;

/**
 * Referência "preguiçosa": o objeto só é criado, por {@link #create()}, na primeira
 * chamada de {@link #get()}.
 *
 * @param <T> o tipo do objeto referenciado
 */
public abstract class LazyReference<T> {
  private T value;
  /**
   * A separate flag lets a null returned by create() count as created, so get() does not call
   * create() again.
   */
  private boolean created = false;

  /**
   * Método chamado para criar o objeto referenciado.
   *
   * @return o objeto criado
   */
  protected abstract T create();

  /**
   * Recupera o objeto, criando-o se ainda não existir.
   *
   * @return o objeto referenciado
   */
  public synchronized T get() {
    if (!created) {
      // Runs under the instance monitor, so concurrent first calls create the object only once.
      value = create();
      created = true;
    }
    return value;
  }

  /**
   * Indica se o objeto já foi criado, sem criá-lo.
   *
   * @return <code>true</code> se o objeto existe
   */
  public synchronized boolean created() {
    return created;
  }

  /**
   * Descarta o objeto; o próximo {@link #get()} o cria novamente.
   */
  public synchronized void destroy() {
    // Clearing value lets the old object be collected before the next get().
    value = null;
    created = false;
  }
}
