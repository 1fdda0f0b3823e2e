package obritix.javautils.concurrent.locks.utils;

import obritix.javautils.concurrent.locks.SharedAccessObject;

/**
 * Objeto de teste (Unidade) que aponta para os objetos de que depende.
 */
public class Unidade implements SharedAccessObject {
  /**
   * Links back to Corrente, which closes the cycle Corrente, Produto, Unidade among these test
   * objects.
   */
  private Corrente[] correntes = new Corrente[0];

  public Corrente[] getCorrentes() {
    return correntes;
  }

  public void setCorrentes(Corrente... correntes) {
    this.correntes = correntes;
  }

  public Object getUniqueCode() {
    return this;
  }
}
