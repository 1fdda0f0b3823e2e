package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Corrente;
import obritix.javautils.concurrent.locks.utils.Produto;

/**
 * Same mapping as the Corrente-to-Produto dependency, built again with its own lock policy.
 */
class AcquireLockDependencyCycleTest$5 extends LockDependency<Corrente, Produto> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$5(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Produto[] getDependency(final Corrente target) {
    return target.getProdutos();
  }
}
