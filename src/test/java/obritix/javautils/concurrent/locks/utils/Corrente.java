package obritix.javautils.concurrent.locks.utils;

import obritix.javautils.concurrent.locks.SharedAccessObject;

/**
 * Objeto de teste (Corrente) que aponta para os objetos de que depende.
 */
public class Corrente implements SharedAccessObject {
  /**
   * Links forward to Produto, which links to Unidade, which links back to Corrente, so the three
   * types form a cycle.
   */
  private Produto[] produtos = new Produto[0];

  public Produto[] getProdutos() {
    return produtos;
  }

  public void setProdutos(Produto... produtos) {
    this.produtos = produtos;
  }

  /**
   * Each instance is its own unique code, so the linked arrays play no part in it.
   */
  public Object getUniqueCode() {
    return this;
  }
}
