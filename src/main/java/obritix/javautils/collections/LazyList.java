package obritix.javautils.collections;

import java.util.AbstractList;
import java.util.List;

import obritix.javautils.LazyReference;

/**
 * Implementa uma lista "preguiçosa", ou seja, o objeto só é criado quando
 * alguma função for solicitada.
 * <br>
 * Esta abordagem é útil para ser usada quando um campo possui uma lista que raramente
 * será usada. Ao invés de inicializar o campo com uma lista vazia durante a criação da classe,
 * é útil manter uma referência a esse objeto; a lista só é criada quando alguma
 * funcionalidade que a solicite for chamada (inserção, leitura, iteração).
 */
public abstract class LazyList<E> extends AbstractList<E> {
  /**
   * Every operation goes through data.get(), so the first use of any of them, even size(), runs
   * create().
   */
  private LazyReference<List<E>> data = null;

  public LazyList() {
    // The reference defers to this list's create(); create() is not called in the constructor.
    data = new LazyReference<List<E>>() {
      @Override
      protected List<E> create() {
        return LazyList.this.create();
      }
    };
  }

  /**
   * Método chamado para criar a lista encapsulada por este objeto.
   * <br>
   * Deve ser sobrescrito em todas as implementações de {@link LazyList}.
   * @return Uma lista que será encapsulada pelos métodos de {@link AbstractList}
   */
  protected abstract List<E> create();

  @Override
  public E set(int index, E element) {
    return data.get().set(index, element);
  }

  @Override
  public void add(int index, E element) {
    data.get().add(index, element);
  }

  @Override
  public E remove(int index) {
    return data.get().remove(index);
  }

  @Override
  public E get(int index) {
    return data.get().get(index);
  }

  @Override
  public int size() {
    return data.get().size();
  }

  /**
   * Answers from the reference alone; unlike size(), it does not go through data.get().
   */
  public boolean created() {
    return data.created();
  }

  public void destroy() {
    data.destroy();
  }

}
