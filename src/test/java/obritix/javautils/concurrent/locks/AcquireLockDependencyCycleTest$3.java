package obritix.javautils.concurrent.locks;

import obritix.javautils.concurrent.locks.utils.Corrente;
import obritix.javautils.concurrent.locks.utils.Unidade;

/**
 * Each Unidade depends on its Corrente array, the link between Unidade and Corrente.
 */
class AcquireLockDependencyCycleTest$3 extends LockDependency<Unidade, Corrente> {
  final AcquireLockDependencyCycleTest test;

  AcquireLockDependencyCycleTest$3(final AcquireLockDependencyCycleTest test, final LockPolicy lockPolicy) {
    super(lockPolicy);
    this.test = test;
  }

  @Override
  public Corrente[] getDependency(final Unidade target) {
    return target.getCorrentes();
  }
}
