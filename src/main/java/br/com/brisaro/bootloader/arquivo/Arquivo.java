/*
 * File helpers behind one shared instance: deleting files, writing byte arrays to disk and
 * extracting password-protected 7z packages. The three extraction methods open the archive with
 * the key from getChaveArquivo, walk its entries in order, and copy the chosen ones into the
 * working directory through lerEntradaInteira. descriptografarArquivo also parses the extracted
 * hex file and passes it on according to the product's chip type. The extraction methods handle an
 * IOException by logging it and returning false, while salvarEmArquivo rethrows it.
 */
package br.com.brisaro.bootloader.arquivo;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.interpretadorArquivoHex.InterpretadorArquivoHex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class Arquivo
{
    /**
     * The JVM initializes this holder, and so creates the instance, on the first getInstance call,
     * and class initialization runs only once even with several threads.
     */
    static final class InstanceHolder
    {

        static Arquivo instance = new Arquivo();
    }

    public static synchronized Arquivo getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Wraps salvarEmArquivo so that any failure is only logged and never reaches the caller.
     */
    public void salvaErroStackTrace(byte[] programacao, String caminhoDoArquivoGerado)
    {
        try
        {
            salvarEmArquivo(programacao, caminhoDoArquivoGerado);
        }
        catch (Exception ex)
        {
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean verificarSeArquivoExiste(File arquivo)
    {
        return arquivo.exists();
    }

    public void delete(String path)
    {
        File arquivo = new File(path);
        // A path that does not exist is skipped silently; a failed delete is only printed to the
        // debug console, never thrown.
        if (verificarSeArquivoExiste(arquivo))
        {
            boolean sucesso = arquivo.delete();
            if (sucesso)
                GeradorLog.debugConsole("Arquivo deletado com sucesso: " + arquivo.getName(), false, this.getClass());
            else
                GeradorLog.debugConsole("Não foi possível deletar o arquivo. Verifique permissão e se ele não está sendo usado por algum processo: " + arquivo.getName(), true, this.getClass());
        }
    }

    public void deleteFiles(String... paths)
    {
        // Applies the same rule as delete to each path in turn, so a failure on one path does not
        // stop the rest.
        for (String path : paths)
        {
            File arquivo = new File(path);
            if (verificarSeArquivoExiste(arquivo))
            {
                boolean sucesso = arquivo.delete();
                if (sucesso)
                    GeradorLog.debugConsole("Arquivo deletado com sucesso: " + arquivo.getName(), false, this.getClass());
                else
                    GeradorLog.debugConsole("Não foi possível deletar o arquivo. Verifique permissão e se ele não está sendo usado por algum processo: " + arquivo.getName(), true, this.getClass());
            }
        }
    }

    public void deleteBinFiles(String path)
    {
        File pasta = new File(path);
        // A missing path or a plain file is not an error; the method just returns.
        if (!pasta.exists() || !pasta.isDirectory())
        {
            return;
        }
        // Only direct children whose name ends in .bin, in any letter case, match, e.g. FW.BIN;
        // subfolders are not searched. listFiles returns null if the folder cannot be read, hence
        // the check below.
        File[] arquivosBin = pasta.listFiles((File dir, String name) -> name.toLowerCase().endsWith(".bin"));
        if (arquivosBin != null)
        {
            for (File arquivo : arquivosBin)
            {
                boolean sucesso = arquivo.delete();
                if (sucesso)
                    GeradorLog.debugConsole("Arquivo deletado com sucesso: " + arquivo.getName(), false, this.getClass());
                else
                    GeradorLog.debugConsole("Não foi possível deletar o arquivo. Verifique permissão e se ele não está sendo usado por algum processo: " + arquivo.getName(), true, this.getClass());
            }
        }
    }

    /**
     * IOException while writing is logged and thrown to the caller.
     */
    public static void salvarEmArquivo(byte[] conteudo, String filePath) throws Exception
    {
        // FileOutputStream truncates an existing file, so the new content replaces it entirely. A
        // missing parent folder makes the open fail with an IOException.
        File myFile = new File(filePath);
        try (FileOutputStream fileOut = new FileOutputStream(myFile);
            BufferedOutputStream bufferOut = new BufferedOutputStream(fileOut))
        {
            bufferOut.write(conteudo);
            bufferOut.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    public boolean descriptografarArquivo(String filePath)
    {
        GeradorLog.debugConsole("Processo de descriptografia iniciado", false, this.getClass());
        // A wrong key or a damaged archive surfaces as an IOException and ends in the catch,
        // returning false.
        try (SevenZFile sevenZFile = new SevenZFile(new File(filePath), this.getChaveArquivo().toCharArray()))
        {
            SevenZArchiveEntry entry = sevenZFile.getNextEntry();
            while (entry != null)
            {
                // Every entry whose name contains .hex is written to the same file,
                // update_properties.hex, in the working directory, so with several such entries
                // the last one remains. setName only changes the in-memory entry, which is used to
                // name the output file.
                if (entry.getName().contains(".hex"))
                {
                    entry.setName("update_properties.hex");
                    try(FileOutputStream out = new FileOutputStream(entry.getName())){
                        // Size is cast to int, so entries of 2 GB or more would not fit; reads
                        // repeat until the whole buffer is filled.
                        byte[] content = new byte[(int) entry.getSize()];
                        lerEntradaInteira(sevenZFile, content);
                        out.write(content);
                    }
                }
                entry = sevenZFile.getNextEntry();
            }
            // The extracted file is parsed and its data sorted before the chip-specific step. ST
            // chips call verificarEnderecosDoArquivoHexParaST on the interpreter; every other chip
            // type has the interpreter stored in ControlePrincipal.
            InterpretadorArquivoHex interpretadorArquivoHex = new InterpretadorArquivoHex();
            interpretadorArquivoHex.interpretarArquivoHex("update_properties.hex");            
            interpretadorArquivoHex.ordenarDados();
            switch(ControlePrincipal.getInstance().getProduto().getTipoChip())
            {
                case ST -> interpretadorArquivoHex.verificarEnderecosDoArquivoHexParaST();
                default ->
                {
                    ControlePrincipal.getInstance().setInterpretadorDeArquivoHex(interpretadorArquivoHex);
                }
            }
            // Runs the Windows attrib command to mark the hex file hidden. exec only starts the
            // process and neither waits for it nor checks its result.
            Runtime.getRuntime().exec("attrib +H "+"update_properties.hex");
            GeradorLog.debugConsole("Processo de descriptografia finalizado", true, this.getClass());
            return true;
        }
        catch (IOException ex)
        {
            new GeradorLog(ex).salvarLog();
            GeradorLog.debugConsole("Erro no processo de descriptografia: " + ex, true, this.getClass());
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    public boolean descriptografarArquivoEspressif(String filePath)
    {
        GeradorLog.debugConsole("Processo de descriptografia iniciado", false, this.getClass());
        List<String> nomesDosArquivosGerados = new ArrayList<>();
        try (SevenZFile sevenZFile = new SevenZFile(new File(filePath), this.getChaveArquivo().toCharArray()))
        {            
            // The destination is the working directory in canonical form, so the check in
            // resolverDentroDaPasta compares canonical paths on both sides.
            File pastaDestino = new File("").getAbsoluteFile().getCanonicalFile();
            SevenZArchiveEntry entry = sevenZFile.getNextEntry();
            while (entry != null)
            {
                // Every entry except .json and .png, which verificarArquivoJson extracts, is
                // written under its own name, and each path is recorded for cleanup.
                if(!entry.getName().endsWith(".json") && !entry.getName().endsWith(".png"))
                {
                    File destino = resolverDentroDaPasta(pastaDestino, entry.getName());
                    nomesDosArquivosGerados.add(destino.getPath());
                    try(FileOutputStream out = new FileOutputStream(destino))
                    {
                        byte[] content = new byte[(int) entry.getSize()];
                        lerEntradaInteira(sevenZFile, content);
                        out.write(content);
                    }
                }
                entry = sevenZFile.getNextEntry();
            }
            // Os arquivos extraídos são removidos ao encerrar a aplicação
            for (String nome : nomesDosArquivosGerados)
            {
                new File(nome).deleteOnExit();
            }
            GeradorLog.debugConsole("Processo de descriptografia finalizado", true, this.getClass());
            return true;
        }
        catch (IOException ex)
        {
            new GeradorLog(ex).salvarLog();
            GeradorLog.debugConsole("Erro no processo de descriptografia: " + ex, true, this.getClass());
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    public boolean verificarArquivoJson(String filePath)
    {
        GeradorLog.debugConsole("Processo de leitura do JSON iniciado", false, this.getClass());
        try (SevenZFile sevenZFile = new SevenZFile(new File(filePath), this.getChaveArquivo().toCharArray()))
        {
            SevenZArchiveEntry entry = sevenZFile.getNextEntry();
            while (entry != null)
            {
                // Only .json, .png and .html entries are kept, each renamed to a fixed file:
                // dados.json, foto_produto.png or help.html. A second entry of the same type
                // overwrites the first.
                if (entry.getName().endsWith(".json") || entry.getName().endsWith(".png") || entry.getName().endsWith(".html"))
                {
                    if (entry.getName().endsWith(".json"))
                    {
                        entry.setName("dados.json");
                    } else if (entry.getName().endsWith(".png"))
                    {
                        entry.setName("foto_produto.png");
                    } else entry.setName("help.html");
                    try (FileOutputStream out = new FileOutputStream(entry.getName())) 
                    {
                        byte[] content = new byte[(int) entry.getSize()];
                        lerEntradaInteira(sevenZFile, content);
                        out.write(content);
                    }
                }
                entry = sevenZFile.getNextEntry();
            }
            GeradorLog.debugConsole("Processo de leitura do JSON finalizado", true, this.getClass());
            return true;
        }
        catch (IOException ex)
        {
            new GeradorLog(ex).salvarLog();
            GeradorLog.debugConsole("Erro no processo de de leitura do JSON: "  + ex, true, this.getClass());
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    /**
     * Fills the buffer with the current 7z entry; one read call may return fewer bytes than asked,
     * so reads repeat until the buffer is full or the entry ends.
     */
    private static void lerEntradaInteira(SevenZFile sevenZFile, byte[] content) throws IOException
    {
        int lidos = 0, n;
        // A zero-length buffer skips the loop. If the entry ends early, the unread tail of the
        // buffer stays zero and is still written out by the caller.
        while (lidos < content.length && (n = sevenZFile.read(content, lidos, content.length - lidos)) > 0)
        {
            lidos += n;
        }
    }

    private static File resolverDentroDaPasta(File pastaDestino, String nome) throws IOException
    {
        // getCanonicalFile resolves '..' and links, so a name such as ../x.bin ends outside
        // pastaDestino and is refused. Path.startsWith compares whole name elements, so a sibling
        // folder sharing a name prefix does not pass. A name that resolves to the folder itself is
        // refused too.
        File destino = new File(pastaDestino, nome).getCanonicalFile();
        if (!destino.toPath().startsWith(pastaDestino.toPath()) || destino.equals(pastaDestino))
        {
            throw new IOException("Entrada fora da pasta de destino: " + nome);
        }
        return destino;
    }

    private String getChaveArquivo()
    {
        // Builds the archive password from the hex text two digits at a time, parsing each pair in
        // base 16 and appending it as one char. The loop bound stops before a lone final digit.
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < "4a464c20414c41524d455320494e442e204520434f4d2e204c5444412061206d656c686f7220656d707265736120646520616c61726d657320646f2042726173696c".length() - 1; i += 2)
        {
            String str = "4a464c20414c41524d455320494e442e204520434f4d2e204c5444412061206d656c686f7220656d707265736120646520616c61726d657320646f2042726173696c".substring(i, (i + 2));
            int decimal = Integer.parseInt(str, 16);
            output.append((char) decimal);
        }
        return output.toString();
    }
}
