/*
 * Holds fixed resource path prefixes behind one shared instance. The figure paths start with '/'
 * so getClass().getResource resolves them from the classpath root; the internationalization path
 * has no leading slash.
 */
package br.com.brisaro.bootloader.Util;

public class UtilPacotes
{
    private final String pathFiguras = "/figuras/";
    private final String pathFigurasEquipamentos = "/figuras/equipamentos/";
    private final String pathInternacionalizacao = "internacionalizacao/";
    private static UtilPacotes instance;

    public static UtilPacotes getUtilPacotes()
    {
        // The lock is taken on every call, not only on creation.
        synchronized (UtilPacotes.class)
        {
            if (instance == null)
            {
                instance = new UtilPacotes();
            }
        }
        return instance;
    }

    public String getPathFiguras()
    {
        return pathFiguras;
    }

    public String getPathFigurasEquipamentos()
    {
        return pathFigurasEquipamentos;
    }

    public String getPathInternacionalizacao()
    {
        return pathInternacionalizacao;
    }

}
