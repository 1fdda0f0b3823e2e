package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Produto;
import obritix.javautils.concurrent.locks.utils.Unidade;

/**
 * Each Produto depends on its Unidade array, one link of the Produto, Unidade, Corrente cycle.
 */
class AcquireLockDependencyCycleTest$1 extends LockDependency<Produto, Unidade> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$1(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Unidade[] getDependency(final Produto target) {
    return target.getUnidades();
  }
}
