package obritix.javautils.concurrent.locks.utils;

import obritix.javautils.concurrent.locks.SharedAccessObject;

/**
 * Objeto de teste (Produto) que aponta para os objetos de que depende.
 */
public class Produto implements SharedAccessObject {
  private Unidade[] unidades = new Unidade[0];

  public Unidade[] getUnidades() {
    return unidades;
  }

  public void setUnidades(Unidade... unidades) {
    this.unidades = unidades;
  }

  /**
   * The instance itself serves as the unique code, whatever units it points to.
   */
  public Object getUniqueCode() {
    return this;
  }
}
