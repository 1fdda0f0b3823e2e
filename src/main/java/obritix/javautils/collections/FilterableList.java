package obritix.javautils.collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import obritix.javautils.IFilter;

/**
 * Permite criar uma fachada {@link List} em uma existente que permite implementar
 * um filtro personalizado a partir da interface {@link IFilter}.
 * <br>
 * Usada para permitir que uma {@link List} possa implementar filtros de iteração
 * (ou seja, um mecanismo que permita enxergar apenas os elementos que se enquandram
 * em um determinado padrão).
 * 
 * <p>Ao filtrar os elementos da lista, deve-se observar que as mudanças pode alterar
 * comportamento da iteração de {@link java.util.Iterator} e {@link java.util.ListIterator},
 * que se baseiam na existência dos elementos antes que eles sejam acessados.
 * 
 * <ul>
 * <li>Uma inserção de elemento é feita na posição correspondente da lista filtrada</li>
 * <li>Uma alteração de elemento irá trocar o elemento existente naquele ponto da lista</li>
 * <li>As remoções de elementos vão removê-los de acordo com a interpretação da lista filtrada</li>
 * </ul>
 *<br>
 * @param <E>
 */
public class FilterableList<E> extends AbstractList<E> {

  /**
   * Held by reference, not copied. Every change made through this view lands in it, and outside
   * changes show up here.
   */
  private List<E> data;
  /**
   * Null means no filtering, so indexes pass through unchanged.
   */
  private IFilter<? super E> filter;

  /**
   * Construtor padrão
   */
  public FilterableList() {
    this(new ArrayList<E>());
  }

  /**
   * Usado para construir um objeto a partir de uma {@link List}
   * @param data
   */
  public FilterableList(List<E> data) {
    this.data = data;
  }

  /**
   * Define o filtro
   * @param filter
   */
  public void setFilter(IFilter<? super E> filter) {
    this.filter = filter;
  }

  @Override
  public E set(int index, E element) {
    return data.set(convertIndex(index), element);
  }

  @Override
  public void add(int index, E element) {
    // Inserting at filtered index i places the element just before the i-th accepted element,
    // after any rejected ones in between. An element the filter rejects becomes invisible in this
    // view.
    data.add(convertIndex(index), element);
  }

  @Override
  public E remove(int index) {
    return data.remove(convertIndex(index));
  }

  @Override
  public E get(int index) {
    return data.get(convertIndex(index));
  }

  /**
   * Método de caráter interno utilizado para converter o índice exposto ao usuário
   * (filtrado) em um índice real da lista da coleção encapsulada (sem filtro).
   *
   * @param filteredIndex Número do índice da lista filtrada
   * @return Retorna o número do índice na coleção encapsulada pela lista
   */
  private int convertIndex(int filteredIndex) {
    if (filter == null) {
      return filteredIndex;
    }

    // Counts accepted elements until the wanted one is reached. For example, with accepted
    // elements at real 1, 3 and 4, filtered 2 maps to real 4.
    for (int realIndex = 0; realIndex < data.size(); ++realIndex) {
      E obj = data.get(realIndex);
      if (filter.accept(obj)) {
        if (--filteredIndex < 0) {
          return realIndex;
        }
      }
    }

    // One past the last accepted element maps to data.size(), so adding at the end of the view
    // appends. Any larger index yields -1.
    return filteredIndex == 0 ? data.size() : -1;
  }

  @Override
  public int size() {
    if (filter == null) {
      return data.size();
    }

    // Scans the whole backing list on each call. Since convertIndex also scans, indexed iteration
    // costs O(n²).
    int size = 0;
    for (E obj : data) {
      if (filter.accept(obj)) {
        ++size;
      }
    }

    return size;
  }
}
