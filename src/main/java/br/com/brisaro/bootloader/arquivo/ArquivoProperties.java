/*
 * Stores key/value settings in propriedades.properties in the working directory. The constructors
 * create the file with default keys when it is absent, saveData rewrites it with one key changed,
 * and getData reads one key. Each call reopens the file, so nothing is cached between calls.
 */
package br.com.brisaro.bootloader.arquivo;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.view.PrincipalView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class ArquivoProperties
{
    private final String nomeArquivo = "propriedades.properties";    
    public static final String PORTA_COM = "PORTA_COM";
    public static final String ULTIMO_LOCAL = "ULTIMO_LOCAL";
    public static final String EXIBE_INFO_CONSOLE = "EXIBE_INFO_CONSOLE";
    public static final String VERSAO_DA_PRODUCAO = "VERSAO_DA_PRODUCAO";

    public static final String LOCAL_INSTALACAO_PYTHON = "LOCAL_INSTALACAO_PYTHON";
    public static final String LOCAL_PYTHON_SCRIPTS = "LOCAL_PYTHON_SCRIPTS";
    public static final String LOCAL_PASTA_ESP = "LOCAL_PASTA_ESP";
    public static final String LOCAL_PASTA_ESP_BOOTLOADER = "LOCAL_PASTA_ESP_BOOTLOADER";
    public static final String LOCAL_IDF_TOOLS_PATH = "LOCAL_IDF_TOOLS_PATH";

    private PrincipalView principalView = null;
    private File arquivo = new File(nomeArquivo);

    public ArquivoProperties()
    {
        this.criarArquivoPadrao();
    }
    
    public ArquivoProperties(PrincipalView PrincipalView)
    {
        this.criarArquivoPadrao();
        this.principalView = PrincipalView;
    }

    public void saveData(String chave, String valor)
    {
        // Read-modify-write: the whole file is loaded first so the other keys survive, then the
        // full set is stored back over the file. A key that is already present is overwritten.
        Properties props = new Properties();
        FileInputStream in;
        FileOutputStream out;
        try
        {
            in = new FileInputStream(arquivo.getPath());
            try
            {
                props.load(in);
            }
            finally
            {
                if (in != null) in.close();
            }

            out = new FileOutputStream(arquivo.getPath());
            try
            {
                props.setProperty(chave, valor);
                // Properties.store writes a date comment line and drops any comments the file had.
                props.store(out, null);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            new GeradorLog(ex).salvarLog();
            // principalView is null when the no-argument constructor was used, and JOptionPane
            // then uses a default frame for the dialog.
            JOptionPane.showMessageDialog(principalView, "Não Foi possível salvar dados no arquivo " + nomeArquivo + "\n" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getData(String chave)
    {
        Properties props = new Properties();
        FileInputStream in;
        // A missing key gives null from getProperty, while an unreadable file leaves this empty
        // string as the result.
        String str = "";
        try
        {
            in = new FileInputStream(arquivo.getPath());
            try
            {
                props.load(in);
                str = props.getProperty(chave);
            }
            finally
            {
                if (in != null) in.close();
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
        return str;
    }

    private void criarArquivoPadrao()
    {
        // Runs only when the file is missing, so existing settings are never reset. The four
        // seeded keys start as empty strings or "false"; the Python and ESP keys are absent until
        // saveData writes them.
        if (!arquivo.exists())
        {
            try
            {
                arquivo.createNewFile();
                Properties props = new Properties();
                props.setProperty(ULTIMO_LOCAL, "");
                props.setProperty(PORTA_COM, "");
                props.setProperty(EXIBE_INFO_CONSOLE, "false");
                props.setProperty(VERSAO_DA_PRODUCAO, "false");
                try (FileOutputStream saida = new FileOutputStream(arquivo))
                {
                    props.store(saida, null);
                }
            }
            catch (IOException ex)
            {
                new GeradorLog(ex).salvarLog();
                Logger.getLogger(ArquivoProperties.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
