package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Produto;
import obritix.javautils.concurrent.locks.utils.Unidade;

/**
 * Same mapping as the Produto-to-Unidade dependency, built again with its own lock policy.
 */
class AcquireLockDependencyCycleTest$4 extends LockDependency<Produto, Unidade> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$4(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Unidade[] getDependency(final Produto target) {
    return target.getUnidades();
  }
}
