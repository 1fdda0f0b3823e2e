package obritix.javautils;

/**
 * Filtro genérico de objetos.
 *
 * @param <T> o tipo dos objetos filtrados
 */
public interface IFilter<T> {
  /**
   * Indica se o objeto passa pelo filtro.
   *
   * @param obj objeto a ser testado
   * @return <code>true</code> se o objeto for aceito
   */
  boolean accept(T obj);
}
