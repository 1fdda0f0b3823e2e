package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Corrente;
import obritix.javautils.concurrent.locks.utils.Unidade;

/**
 * Same mapping as the Unidade-to-Corrente dependency, built again with its own lock policy.
 */
class AcquireLockDependencyCycleTest$6 extends LockDependency<Unidade, Corrente> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$6(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Corrente[] getDependency(final Unidade target) {
    return target.getCorrentes();
  }
}
