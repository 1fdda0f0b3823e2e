package obritix.javautils.concurrent.locks;

import java.util.ArrayList;
import java.util.List;

/**
 * Descreve uma dependência que é necessária para bloquear um objeto.
 * <br>
 * As dependências formam uma estrutura em árvore, de forma que é possível
 * fazer o bloqueio em cascata dos objetos na estrutura:
 * 
 * <pre>
 * Objeto<br>
 * |- Produto(filho 1)<br>
 * |---< Unidade[](filho 2)<br>
 * |----|- Unidade(filho 1)<br>
 * |----< Corrente[](filho 2)<br>
 * |---------< Corrente (filho 1)<br>
 * 
 * Se for tentado bloquear o objeto, o objeto será marcado como indisponível,
 * e seus filhos diretos também.
 * </pre>
 * 
 * 
 * @param <T> Tipo de origem da dependência
 * @param <S> Tipo de destino
 */
public abstract class LockDependency<T extends SharedAccessObject, S extends SharedAccessObject> {

  private LockPolicy policy;
  /**
   * Created on the first addChain call only. Until then getChain() returns null rather than an
   * empty array.
   */
  private List<LockDependency<S, ?>> chain;

  /**
   * Constrói um bloqueio dependente para um tipo específico de objeto
   * 
   * @param lockPolicy o grau de implementação do bloqueio substituto
   * 
   */
  public LockDependency(LockPolicy lockPolicy) {
    this.policy = lockPolicy;
  }

  /**
   * Recupera a politica de trava que será executada para estes objetos.
   * 
   * @return a política associada
   */
  public LockPolicy getPolicy() {
    return this.policy;
  }

  /**
   * Retorna a cadeia de dependências desta.
   * <br>
   * Todas as dependências neste array devem ser bloqueadas se um determinado
   * objeto S precisa ser bloqueado.
   * <br>
   * Se for retornado <code>null</code>, a dependência não possui dependências
   * próprias.
   * 
   * @return array de dependências (ou <code>null</code> caso não haja)
   */
  @SuppressWarnings("unchecked")
  public LockDependency<SharedAccessObject, SharedAccessObject>[] getChain() {
    if (chain != null) {
      // Builds a new array on each call. The unchecked cast widens the types, so callers must pass
      // only S instances to the chained dependencies.
      return chain.toArray(new LockDependency[0]);
    }
    return null;
  }

  /**
   * Adiciona uma dependência à lista de dependências. A nova dependência será
   * uma sub-dependência desta
   * 
   * @param chainDependency
   */
  public void addChain(LockDependency<S, ?> chainDependency) {
    if (chain == null) {
      chain = new ArrayList<LockDependency<S, ?>>();
    }

    chain.add(chainDependency);
  }

  /**
   * Retorna todos os objetos que precisam obter o bloqueio para a requisição
   * atual ser satisfeita.
   * 
   * @param v instância do objeto requisitado
   * @return array com as instâncias dos objetos dependentes
   */
  public abstract <E extends T> S[] getDependency(E v);
}
