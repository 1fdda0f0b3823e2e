package obritix.javautils.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Classe para encontrar arquivos em um diretório e subdiretórios usando
 * filtros.
 */
public class FileFinder
{
  // FILTROS (nome estático termina com "FILTER")

  public static final FileFilter DIR_FILTER = new FileFilter()
  {
    // The finder tests directories against the main filter too, so this is how callers keep only
    // directories in the results.
    @Override
    public boolean accept(File pathname)
    {
      return pathname.isDirectory();
    }
  };

  /**
   * Needs isFile(), so a directory never counts as empty here.
   */
  public static final FileFilter ZERO_LENGTH_FILTER = new FileFilter()
  {
    @Override
    public boolean accept(File pathname)
    {
      return pathname.isFile() && pathname.length() == 0;
    }
  };

  /**
   * Accepts every path that is not a directory, so it is wider than isFile(): special files and
   * paths that do not exist also pass.
   */
  public static final FileFilter FILE_FILTER = new FileFilter()
  {
    @Override
    public boolean accept(File pathname)
    {
      return !pathname.isDirectory();
    }
  };

  public static final FileFilter DOTFILE_FILTER = new FileFilter()
  {
    @Override
    public boolean accept(File pathname)
    {
      // The name must be non-empty, since charAt(0) throws on an empty name.
      return pathname.getName().charAt(0) == '.';
    }
  };

  public static final FileFilter NO_DOTFILE_FILTER = new FileFilter()
  {
    @Override
    public boolean accept(File pathname)
    {
      return pathname.getName().charAt(0) != '.';
    }
  };

  /**
   * Cria um filtro que aceita arquivos baseados em seus nomes.
   * 
   * @param names
   *          Lista nomes de arquivos a serem aceitos
   * @return
   */
  public static FileFilter nameFilter(final String... names)
  {
    // Exact, case-sensitive match on the last path element. An empty list accepts nothing.
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // Nome é o último da barra (independente da plataforma)
        String name = pathname.getName();
        for (String n : names)
        {
          if (name.equals(n))
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /**
   * Cria um filtro que aceita arquivos baseados em seus nomes.
   * 
   * @param name
   *          Nome a ser aceito
   * @return
   */
  public static FileFilter nameIgnoreCaseFilter(final String name)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        return filename.equalsIgnoreCase(name);
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos baseado em seu prefixo.
   * 
   * @param prefixes
   *          Lista de prefixos a ser aceito
   * @return
   */
  public static FileFilter prefixFilter(final String... prefixes)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        for (String prefix : prefixes)
        {
          if (filename.startsWith(prefix))
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos baseado em seu prefixo.
   * 
   * @param prefix
   *          Prefixo a ser aceito
   * @return
   */
  public static FileFilter prefixIgnoreCaseFilter(final String prefix)
  {
    // Lowercased once, with the default locale. The file name below is lowercased the same way, so
    // both sides are compared in one case.
    final String _prefix = prefix.toLowerCase();

    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName().toLowerCase();
        return filename.startsWith(_prefix);
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos baseado em seu sufixo.
   * 
   * @param suffixes
   *          Sufixos a ser aceito
   * @return
   */
  public static FileFilter suffixFilter(final String... suffixes)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        for (String suffix : suffixes)
        {
          if (filename.endsWith(suffix))
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos baseado em seu sufixo.
   * 
   * @param suffix
   *          Sufixo a ser aceito
   * @return
   */
  public static FileFilter suffixIgnoreCaseFilter(final String suffix)
  {
    final String _suffix = suffix.toLowerCase();

    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName().toLowerCase();
        return filename.endsWith(_suffix);
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos com partes do nome.
   * 
   * @param parts
   *          Partes a ser aceito em algum lugar do nome
   * @return
   */
  public static FileFilter namePartFilter(final String... parts)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        for (String part : parts)
        {
          if (filename.contains(part))
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /**
   * Cria um filtro para aceitar arquivos com partes do nome.
   * 
   * @param part
   *          Parte a ser aceita
   * @return
   */
  public static FileFilter namePartIgnoreCaseFilter(final String part)
  {
    final String _part = part.toLowerCase();

    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName().toLowerCase();
        return filename.contains(_part);
      }
    };
  }

  /**
   * Cria um filtro baseado em regex.
   * 
   * @param regexes
   *          Lista de regexes para filtrar
   * @return
   */
  public static FileFilter regexFilter(final String... regexes)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        for (String regex : regexes)
        {
          // The regex is compiled on first use, so a bad regex throws PatternSyntaxException from
          // accept(), not from regexFilter(). matches() needs the whole name to match, not just a
          // part of it.
          if (getPattern(regex).matcher(filename).matches())
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /**
   * Cria um filtro baseado em regex.
   * 
   * @param patterns
   *          Lista de regexes para aceitar
   * @return
   */
  public static FileFilter regexFilter(final Pattern... patterns)
  {
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // nome é o último da barra (independente da plataforma)
        String filename = pathname.getName();
        for (Pattern pattern : patterns)
        {
          // Whole-name match: the pattern for "\.txt" alone does not accept "a.txt".
          if (pattern.matcher(filename).matches())
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  /** Anteriormente compilados */
  private static final Hashtable<String, Pattern> PATTERN_CACHE = new Hashtable<String, Pattern>();

  /**
   * Obtém o Pattern para uma expressão regexp (já compilada
   * anteriormente, se possível)
   * 
   * @param regex
   *          Regex a ser usado
   * @return
   */
  private static Pattern getPattern(String regex)
  {
    // Hashtable makes each call atomic, but get and put are separate steps. Two threads may both
    // compile the same regex; the last put wins, and both Patterns come from the same text.
    Pattern pattern = PATTERN_CACHE.get(regex);

    if (pattern != null)
    {
      return pattern;
    }

    pattern = Pattern.compile(regex);
    PATTERN_CACHE.put(regex, pattern);

    return pattern;
  }

  /**
   * Agrupa filtros.
   * 
   * @param matchAll
   *          Aceitar se todos (TRUE) ou algum (FALSE) filtro aceitar
   * @param currentFilter
   *          Filtro inicial (filtro atual do finder)
   * @param filters
   *          Filtros a agrupar
   * @return Agrupador de filtros ou null se a lista for null ou, quando
   *         não for para casar todos, se algum filtro da lista for null
   */
  public FileFilter group(final boolean matchAll, final FileFilter currentFilter,
    final FileFilter... filters)
  {
    // Testa a validade da lista
    if (filters == null)
    {
      return null;
    }

    // Se não for para casar todos, então um filtro nulo, sempre o
    // aceitará do agrupamento, ficando inválida a condição
    if (!matchAll)
    {
      for (FileFilter filter : filters)
      {
        if (filter == null)
        {
          return null;
        }
      }
    }

    // Retorna o filtro agrupador
    return new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        // With matchAll, null entries are skipped and an empty list accepts everything the current
        // filter accepts. With matchAny, an empty list accepts only what the current filter
        // accepts, and nothing when that is null.
        if (matchAll)
        {
          // Todos precisam casar
          if (currentFilter != null && !currentFilter.accept(pathname))
          {
            return false;
          }

          for (FileFilter filter : filters)
          {
            if (filter != null && !filter.accept(pathname))
            {
              return false;
            }
          }
          return true;
        }

        // Algum precisa casar
        if (currentFilter != null && currentFilter.accept(pathname))
        {
          return true;
        }

        for (FileFilter filter : filters)
        {
          // No null check is needed here because a null entry already made group() return null
          // when matchAll is false.
          if (filter.accept(pathname))
          {
            return true;
          }
        }

        return false;
      }
    };
  }

  // MÉTODOS DE INSTÂNCIA (de controle de consulta)

  private FileFilter filter;
  /**
   * Names are compared to getName() at any depth. Directories are compared too, so a listed
   * directory is neither returned nor searched.
   */
  private Set<String> blackList;
  /**
   * 0 or any negative value means unlimited, since only values above 0 are enforced.
   */
  private int maxResults = 0;
  /**
   * 0 or negative means no limit. The start directory is depth 0.
   */
  private int maxDepth = 0;

  /**
   * Cria um finder básico que aceita todos os arquivos.
   */
  public FileFinder()
  {
    this(null);
  }

  /**
   * Cria um finder segurando apenas um filtro simples (você pode
   * posteriormente agrupar filtros com operadores mediante
   * {@link #andMatch(FileFilter...)}, {@link #orMatch(FileFilter...)}).
   * 
   * @param filter
   *          Filtro para casar
   */
  public FileFinder(FileFilter filter)
  {
    this.filter = filter;
  }

  /**
   * Lista os arquivos e já aplica um primeiro filtro: se estiver na
   * black list, não é aceito.
   * 
   * @param dir
   *          Diretório para realizar a listagem
   * @return
   */
  private File[] preFilter(File dir)
  {
    FileFilter firstPassFilter = new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        if (blackList != null && blackList.contains(pathname.getName()))
        {
          return false;
        }

        // Directories pass even when the filter rejects them, so the search can still look inside
        // them. findIn() checks the filter again to decide whether the directory itself is a
        // result.
        return pathname.isDirectory() || filter == null || filter.accept(pathname);
      }
    };

    // listFiles() returns null when the directory cannot be read. findIn() treats that as having
    // no entries.
    return dir.listFiles(firstPassFilter);
  }

  /**
   * Ignorar arquivos ou diretórios que correspondam aos nomes na
   * lista.
   * 
   * @param names
   *          Nome para pular, sendo case sensitive
   * @return
   */
  public FileFinder skip(String... names)
  {
    // Each call replaces the previous list instead of adding to it. A null argument leaves an
    // empty list, which skips nothing.
    blackList = new HashSet<String>();
    if (names != null)
    {
      Collections.addAll(blackList, names);
    }
    return this;
  }

  /**
   * Limite de resultados a serem retornados (0 = ilimitado, padrão).
   * 
   * @param maxResults
   *          Limite do que for aceito
   * @return
   */
  public FileFinder limit(int maxResults)
  {
    this.maxResults = maxResults;
    return this;
  }

  /**
   * Executa a localização de arquivos em um diretório, estando
   * naturalmente excluídos aqueles que estão na black list.
   * 
   * @param startPath
   *          Início da procura
   * @return Arquivos encontrados
   * @throws IOException
   *           Se não existir ou não for um diretório
   */
  public List<File> findIn(String startPath) throws IOException
  {
    return findIn(new File(startPath));
  }

  /**
   * Files sort before directories, and ties are broken by case-insensitive name. Each level's
   * files therefore come before the contents of any of its subdirectories.
   */
  private static Comparator<File> FILE_COMPARATOR = new Comparator<File>()
  {
    @Override
    public int compare(File o1, File o2)
    {
      if (o1.isDirectory())
      {
        if (!o2.isDirectory())
        {
          return 1;
        }
      }
      else if (o2.isDirectory())
      {
        return -1;
      }

      return o1.getName().compareToIgnoreCase(o2.getName());
    }
  };

  /**
   * Executa a localização de arquivos em um diretório, estando
   * naturalmente excluídos aqueles que estão na black list.
   * 
   * @param start
   *          Início da procura
   * @return Arquivos encontrados
   * @throws IOException
   *           Se não existir ou não for um diretório
   */
  public List<File> findIn(File start) throws IOException
  {
    if (!start.exists())
    {
      throw new IOException(start.getPath() + " não existe");
    }

    if (!start.isDirectory())
    {
      throw new IOException(start.getPath() + " não é um diretório");
    }

    List<File> result = new ArrayList<File>();
    findIn(start, result, 0);
    return result;
  }

  /**
   * Depth-first walk. With maxDepth 1, the start (depth 0) and its subdirectories (depth 1) are
   * listed. Directories found at depth 1 can still be results, but their contents (depth 2) are
   * not listed.
   */
  private void findIn(File start, List<File> result, int depth)
  {
    // Verifica profundidade
    if (maxDepth > 0 && depth > maxDepth)
    {
      return;
    }

    File[] files = preFilter(start);

    // Algum problema na leitura do diretório (ex.: privilégios)
    if (files == null)
    {
      return;
    }

    // Ordena e adiciona resultados
    Arrays.sort(files, FILE_COMPARATOR);

    for (File file : files)
    {
      // Adiciona arquivo
      if (!file.isDirectory())
      {
        if (!addResult(result, file))
        {
          // The limit is reached. The caller's loop then calls addResult again, which also fails,
          // so the whole walk unwinds.
          return;
        }
      }
      // Para diretório, vê se passa o filtro principal
      else
      {
        // A directory is a result only if the filter accepts it, but it is searched below whether
        // or not it is accepted.
        if (filter == null || filter.accept(file))
        {
          if (!addResult(result, file))
          {
            return;
          }
        }

        findIn(file, result, depth + 1);
      }
    }
  }

  private boolean addResult(List<File> result, File file)
  {
    if (maxResults > 0)
    {
      // Equality is enough because the list only grows here, one entry at a time, and never past
      // the limit.
      if (result.size() == maxResults)
      {
        return false;
      }
    }

    result.add(file);
    return true;
  }

  /** Substituir o filtro atual por um novo */
  public FileFinder match(FileFilter newFilter)
  {
    this.filter = newFilter;
    return this;
  }

  /** Substituir o filtro atual para que case todos */
  public FileFinder matchAll(FileFilter... filters)
  {
    // If the list is null, group() returns null and the finder then accepts every file. matchAny
    // and orMatch do the same when any entry is null.
    this.filter = group(true, null, filters);
    return this;
  }

  /** Substituir o filtro atual para que case qualquer */
  public FileFinder matchAny(FileFilter... filters)
  {
    this.filter = group(false, null, filters);
    return this;
  }

  /** Aplica novo filtro para todos (filtro anterior + os da nova lista) */
  public FileFinder andMatch(FileFilter... filters)
  {
    // The current filter is tested first, and must also accept.
    this.filter = group(true, filter, filters);
    return this;
  }

  /** Aplica um novo filtro de alternativa (filtro + os da nova lista) */
  public FileFinder orMatch(FileFilter... filters)
  {
    this.filter = group(false, filter, filters);
    return this;
  }

  /**
   * Máximo de profundidade (ou 0 para sem limites).<br>
   * Isso deve ser chamado antes de findIn().
   * 
   * @param depth
   *          Profundidade
   * @return
   */
  public FileFinder maxDepth(int depth)
  {
    this.maxDepth = depth;
    return this;
  }
}
