package obritix.javautils.collections;

import java.util.ArrayList;

/**
 * Classe que estende a funcionalidade de {@link ArrayList} permitindo comparar
 * duas listas. Para isso, é preciso utilizar uma {@link java.util.List} que aceite objetos
 * <b>Comparable</b>.
 * <br>
 * A ordem dos elementos na lista é preservada; para fins de comparação só é utilizado
 * o primeiro ou o último elemento da lista.
 * <br>
 * 
 * @param <T> o tipo dos dados da lista
 * 
 * @see ArrayList
 */
public class ComparableArrayList<T extends Comparable<T>> extends ArrayList<T>
  implements Comparable<ComparableArrayList<T>> {
  /**
   * Fixed at construction. It decides whether the first or the last element stands for the whole
   * list in compareTo.
   */
  private boolean firstCompare;

  /**
   * Construtor da classe.
   * 
   * @param firstCompare indica se deve ser comparado o primeiro ou o último
   *        elemento das listas.
   */
  public ComparableArrayList(boolean firstCompare) {
    super();
    this.firstCompare = firstCompare;
  }

  /*
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(ComparableArrayList<T> otherList) {
    // Se objeto a ser comparado é nulo,
    // então este objeto vem depois na ordenação
    if (otherList == null) {
      // This is checked before isEmpty() so a null argument never throws. Any list, even an empty
      // one, sorts after null.
      return 1;
    }
    // Objeto a ser comparado não tem elementos
    // então este objeto vem depois na ordenação
    else if (otherList.isEmpty()) {
      if (this.isEmpty()) {
        // ambos tem zero elementos, são os mesmos para fins de ordenação
        return 0;
      }
      else {
        return 1;
      }
    }
    // Objeto atual não tem elementos
    // então este objeto vem primeiro na ordenação
    else if (this.isEmpty()) {
      return -1;
    }
    else {
      T src = null;
      T dst = null;
      int index = 0;
      // Each list uses its own last index, so lists of different sizes compare their own tails.
      // For example, sizes 3 and 5 compare get(2) with get(4).
      if (firstCompare) {
        index = 0;
      }
      else {
        index = this.size() - 1;
      }
      src = this.get(index);

      if (firstCompare) {
        index = 0;
      }
      else {
        index = otherList.size() - 1;
      }
      dst = otherList.get(index);

      // Null elements sort before non-null ones, so T's compareTo is only reached with two
      // non-null elements.
      if (dst == null) {
        // o elemento de dst é nulo
        if (src == null) {
          // ambos são nulos, logo são iguais
          return 0;
        }
        else {
          // o elemento em src vem depois na ordenação porque dst está nulo
          return 1;
        }
      }
      else if (src == null) {
        // o elemento em src vem primeiro na ordenação porque está nulo
        return -1;
      }
      return src.compareTo(dst);
    }
  }
}
