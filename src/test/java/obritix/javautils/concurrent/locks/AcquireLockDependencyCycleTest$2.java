package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Corrente;
import obritix.javautils.concurrent.locks.utils.Produto;

/**
 * Each Corrente depends on its Produto array, closing the cycle back to Produto.
 */
class AcquireLockDependencyCycleTest$2 extends LockDependency<Corrente, Produto> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$2(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Produto[] getDependency(final Corrente target) {
    return target.getProdutos();
  }
}
