/*
 * Checks how LockManagerService follows a dependency cycle registered only on Produto: produto
 * reaches unidade, then corrente, then both products, and the chain loops back to unidade. With
 * EXCLUSIVE dependencies, a conflict anywhere voids the whole request, while a granted request
 * locks every object for its owner and one release frees them all. With READ dependencies, owners
 * of different products share read locks on the common objects.
 */
package obritix.javautils.concurrent.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Logger;

import obritix.javautils.concurrent.locks.utils.Corrente;
import obritix.javautils.concurrent.locks.utils.Produto;
import obritix.javautils.concurrent.locks.utils.Unidade;

import org.junit.Before;
import org.junit.Test;

/**
 * Dependências em ciclo: Produto, Unidade, Corrente e de volta a Produto.
 */
public class AcquireLockDependencyCycleTest {
  /**
   * Only synchronous requests are made, so the 1000 ms timeout never applies.
   */
  private LockManagerService service = new LockManagerService(false, 1000);
  private Produto produto = new Produto();
  private Produto outroProduto = new Produto();
  private Unidade unidade = new Unidade();
  private Corrente corrente = new Corrente();

  @Before
  public void setUp() {
    service.setLogger(Logger.getLogger(getClass().getName()));
    produto.setUnidades(unidade);
    outroProduto.setUnidades(unidade);
    unidade.setCorrentes(corrente);
    corrente.setProdutos(produto, outroProduto);
  }

  private void registerCycle(LockDependency<Produto, Unidade> produtoUnidade,
    LockDependency<Unidade, Corrente> unidadeCorrente, LockDependency<Corrente, Produto> correnteProduto) {
    // Each dependency chains to the next, closing the loop; the walk ends because the service
    // skips any unique code already visited in the same request.
    produtoUnidade.addChain(unidadeCorrente);
    unidadeCorrente.addChain(correnteProduto);
    correnteProduto.addChain(produtoUnidade);
    // The other two dependencies are reached only through chains.
    service.addLockDependency(Produto.class, produtoUnidade);
  }

  @Test
  public void exclusiveCycleLocksEveryDependentUntilRelease() {
    registerCycle(
      new LockDependency<Produto, Unidade>(LockPolicy.EXCLUSIVE) {
        @Override
        public Unidade[] getDependency(final Produto target) {
          return target.getUnidades();
        }
      },
      new LockDependency<Unidade, Corrente>(LockPolicy.EXCLUSIVE) {
        @Override
        public Corrente[] getDependency(final Unidade target) {
          return target.getCorrentes();
        }
      },
      new LockDependency<Corrente, Produto>(LockPolicy.EXCLUSIVE) {
        @Override
        public Produto[] getDependency(final Corrente target) {
          return target.getProdutos();
        }
      });

    // uma dependência recusada desfaz todo o pedido
    LockId blocker = service.acquireLock(LockPolicy.READ, "b", corrente);
    // Refused: the walk reaches corrente with EXCLUSIVE, which clashes with b's READ, so the locks
    // already made on produto and unidade are undone.
    assertNull(service.acquireLock(LockPolicy.EXCLUSIVE, "a", produto));
    assertTrue(service.getLockOwners(produto).isEmpty());
    assertTrue(service.getLockOwners(unidade).isEmpty());
    service.releaseLock(blocker);

    // This time the walk locks unidade, corrente and outroProduto. It stops at produto and again
    // at unidade as already visited, and records each lock as a dependent of the first.
    LockId id = service.acquireLock(LockPolicy.EXCLUSIVE, "a", produto);
    assertNotNull(id);
    for (SharedAccessObject obj : new SharedAccessObject[] { unidade, corrente, outroProduto }) {
      assertEquals(new HashSet<Object>(Arrays.asList("a")), service.getLockOwners(obj).get(LockPolicy.EXCLUSIVE));
    }
    // READ is refused because another owner's EXCLUSIVE lock clashes with every policy.
    assertNull(service.acquireLock(LockPolicy.READ, "b", unidade));

    // Releasing the first lock also removes every lock recorded as its dependent.
    service.releaseLock(id);
    for (SharedAccessObject obj : new SharedAccessObject[] { produto, unidade, corrente, outroProduto }) {
      assertTrue(service.getLockOwners(obj).isEmpty());
    }
    assertNotNull(service.acquireLock(LockPolicy.READ, "b", unidade));
  }

  @Test
  public void readDependenciesShareAUnidade() {
    registerCycle(
      new LockDependency<Produto, Unidade>(LockPolicy.READ) {
        @Override
        public Unidade[] getDependency(final Produto target) {
          return target.getUnidades();
        }
      },
      new LockDependency<Unidade, Corrente>(LockPolicy.READ) {
        @Override
        public Corrente[] getDependency(final Unidade target) {
          return target.getCorrentes();
        }
      },
      new LockDependency<Corrente, Produto>(LockPolicy.READ) {
        @Override
        public Produto[] getDependency(final Corrente target) {
          return target.getProdutos();
        }
      });

    // os dependentes recebem a política da dependência (READ), não a do pedido (WRITE)
    assertNotNull(service.acquireLock(LockPolicy.WRITE, "a", produto));
    // b's walk adds READ on unidade, corrente and produto; READ clashes only with EXCLUSIVE, so
    // a's WRITE and READ locks do not block it.
    assertNotNull(service.acquireLock(LockPolicy.WRITE, "b", outroProduto));
    assertEquals(new HashSet<Object>(Arrays.asList("a", "b")), service.getLockOwners(unidade).get(LockPolicy.READ));
    assertTrue(service.hasLock(LockPolicy.READ, "b", produto));
  }
}
