package obritix.javautils;

import java.lang.ref.SoftReference;

/**
 * Referência "preguiçosa" mantida por {@link SoftReference}: o objeto é criado, por
 * {@link #create()}, na primeira chamada de {@link #get()} e novamente depois que o GC
 * o tiver coletado.
 *
 * @param <T> o tipo do objeto referenciado
 */
public abstract class SoftLazyReference<T> {
  private SoftReference<T> reference;

  /**
   * Método chamado para criar o objeto referenciado.
   *
   * @return o objeto criado
   */
  protected abstract T create();

  /**
   * Recupera o objeto, criando-o se ainda não existir ou se tiver sido coletado.
   *
   * @return o objeto referenciado
   */
  public synchronized T get() {
    // The local strong reference keeps the object reachable from the check to the return, so the
    // GC cannot clear it in between.
    T value = reference == null ? null : reference.get();
    if (value == null) {
      // A null from create() also counts as missing, so create() runs again on every get().
      value = create();
      reference = new SoftReference<T>(value);
    }
    return value;
  }

  /**
   * Indica se o objeto existe e ainda não foi coletado, sem criá-lo.
   *
   * @return <code>true</code> se o objeto existe
   */
  public synchronized boolean created() {
    // The answer may be stale on return, since the GC may clear the reference at any time.
    return reference != null && reference.get() != null;
  }

  /**
   * Descarta o objeto; o próximo {@link #get()} o cria novamente.
   */
  public synchronized void destroy() {
    reference = null;
  }
}
