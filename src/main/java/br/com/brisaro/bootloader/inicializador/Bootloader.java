package br.com.brisaro.bootloader.inicializador;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.Arquivo;
import br.com.brisaro.bootloader.controller.ControlePrincipal;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;

/**
 * Classe principal/inicial do Bootloader
 *
 */
public class Bootloader {

    /**
     * Loaded only when the permission check fails, just to show the warning dialog.
     */
    private static ResourceBundle bundle;

    /**
     * Inicialização do Bootloader
     *
     * @param args
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws UnsupportedLookAndFeelException
     * @throws InterruptedException
     * @throws Exception Exceção genérica
     */
    public static void main(String[] args) throws InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException, InterruptedException, Exception {
        // Set before any window is built so that every component picks up the look and colours.
        configurarLookAndFeel();

        try {
            GeradorLog.debugConsole("Copiando arquivos de entrada para as seus respectivos diretórios", false, null);
            // Runs first so that a user without write access to system preferences is told and the
            // program exits before it copies or deletes files.
            testarPermissaoPreferencias();
            copiarProgramadorStm();
            GeradorLog.debugConsole("Todos os arquivos carregados", false, null);
            GeradorLog.debugConsole("Verificando arquivos para deleção", false, null);
            // Files with these names left from an earlier run are removed before the main window
            // opens.
            Arquivo.getInstance().deleteFiles("update_properties.hex", "dados.json", "foto_produto.png", "help.html");
            Arquivo.getInstance().deleteBinFiles(System.getProperty("user.dir"));
            GeradorLog.debugConsole("Verificação de deleção finalizada", false, null);
        } catch (SecurityException | BackingStoreException e) {
            // Built from UtilPacotes' path plus the language code; if this lookup itself fails,
            // the exception leaves main without showing the dialog.
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "bootloader" + Bootloader.getIdiomaDoSistema());
            JOptionPane.showMessageDialog(
                    null,
                    bundle.getString("bootloader.permissao.admin"),
                    bundle.getString("bootloader.atencao"),
                    JOptionPane.INFORMATION_MESSAGE);
            GeradorLog.debugConsole(e.getMessage(), true, null);
            // Exits with status 0 even though the start was refused.
            System.exit(0);
        }

        try {
            GeradorLog.debugConsole("Software iniciado", false, null);
            iniciarTelaPrincipal();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Método responsável por definir o look and feel principal do Bootloader.
     * Abaixo, está definido o Windows
     *
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws UnsupportedLookAndFeelException
     */
    private static void configurarLookAndFeel() throws InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        GeradorLog.debugConsole("Configurando look and feel", false, null);
        try {
            // Only the look named "Windows" is applied, together with the custom colours; where it
            // is not installed the default look stays and none of these colours are set.
            for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());

                    UIManager.put("ComboBox.background", new ColorUIResource(new Color(45, 45, 45)));
                    UIManager.put("ComboBox.foreground", new ColorUIResource(Color.white));
                    UIManager.put("ComboBox.selectionBackground", new ColorUIResource(UtilConstanteGlobal.AMARARELO_JFL));
                    UIManager.put("ComboBox.selectionForeground", new ColorUIResource(Color.black));
                    UIManager.put("ComboBox.border", BorderFactory.createLineBorder(Color.white, 0));
                    UIManager.put("ProgressBar.selectionForeground", new Color(45, 45, 45));
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            GeradorLog.debugConsole("Look and feel não encontrado", true, null);
            ex.printStackTrace(System.err);
        }
    }

    private static void iniciarTelaPrincipal() throws Exception {
        ControlePrincipal.getInstance().abreTelaPrincipal();
    }

    /**
     * Método responsável por copiar arquivos
     *
     * @param file1 Este parâmetro indica qual arquivo deve ser copiado
     * @param file2 Este parâmetro indica o arquivo de destino da cópia
     * @throws IOException
     */
    public static void copyFile(File file1, File file2) throws IOException {
        // The target is deleted first, so an existing destination is always replaced, unlike
        // copiarArquivo, which keeps it.
        if (file2.exists()) {
            file2.delete();
        }
        FileChannel source = null;
        FileChannel target = null;
        try {
            source = new FileInputStream(file1).getChannel();
            target = new FileOutputStream(file2).getChannel();
            // A single transferTo is used for the whole size; the finally block closes both
            // channels even when the transfer throws.
            source.transferTo(0, source.size(), target);
        } finally {
            if (source != null && source.isOpen()) {
                source.close();
            }
            if (target != null && target.isOpen()) {
                target.close();
            }
        }
    }

    /**
     * Recupera a sigla do idioma atualmente configurado
     *
     * @return sigla do idioma
     * @throws Exception
     */
    public static String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }

    /**
     * Copia o diretório esp quando Espressif
     */
    private static void copiarEspressifEsp() {
        File source = new File("EspressifFolders\\esp");
        File dest = new File("C:\\esp");

        try {
            copiarArquivosDiretorios(source, dest);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Copia o diretório .espressif quando Espressif
     */
    private static void copiarEspressifUsuario() {
        File source = new File("EspressifFolders\\.espressif");
        File dest = new File(System.getProperty("user.home") + "\\.espressif");

        try {
            copiarArquivosDiretorios(source, dest);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Copia o programador da STM
     */
    private static void copiarProgramadorStm() {
        File source;
        File dest = new File("C:\\STProgrammer");
        
        // Any architecture name containing "64" takes the 64-bit folder; everything else takes the
        // 32-bit one.
        if(System.getProperty("os.arch").contains("64")){
            source = new File("STProgrammer\\64");
        }else{
            source = new File("STProgrammer\\32");
        }

        try {
            // A failed copy is only printed, so startup goes on, and a later attempt to run the
            // CLI can fail with ERRO_CLI.
            copiarArquivosDiretorios(source, dest);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Valida se é um arquivo ou diretório a ser copiado
     *
     * @param source Diretório ou arquivo de origem
     * @param dest Diretório de destino ou arquvo para validação
     * @throws IOException
     */
    public static void copiarArquivosDiretorios(File source, File dest) throws IOException {
        // A source that does not exist is not a directory, so it goes to copiarArquivo, where
        // opening it throws an IOException.
        if (source.isDirectory()) {
            copiarDiretorio(source, dest);
        } else {
            copiarArquivo(source, dest);
        }
    }

    /**
     * Passo o diretório de origem e identifica os arquivos existentes para
     * serem copiados.
     *
     * @param source Diretório de origem que deve ser copiado
     * @param dest Diretório de destino para onde os arquivos serão copiados
     * @throws IOException
     */
    private static void copiarDiretorio(File source, File dest) throws IOException {
        if (!dest.exists()) {
            // mkdir creates only the last level, so the parent of dest must already exist; for
            // C:\STProgrammer that parent is the drive root.
            dest.mkdir();

        }
        // list() returns null when source cannot be read, and the loop then throws
        // NullPointerException, which the IOException handlers of the callers do not catch.
        for (String file : source.list()) {
            File srcFile = new File(source, file);
            File destFile = new File(dest, file);

            copiarArquivosDiretorios(srcFile, destFile);
        }
    }

    /**
     * Copia o arquivo de origem para o destino, se o destino ainda não existir
     *
     * @param source Arquivo de origem
     * @param dest Arquivo de destino
     * @throws IOException
     */
    private static void copiarArquivo(File source, File dest) throws IOException {

        // A file that already exists is never overwritten, so a newer file in the source folder
        // does not replace an older copy at the destination.
        if (!dest.exists()) {
            try ( InputStream in = new FileInputStream(source);  OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int length;

                // Copies in 1024-byte blocks; the stop test is read returning -1 at end of file,
                // and a zero return would also stop the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }
    
     /**
     * Este método irá testar se o usuário tem acesso ao nó de preferências do sistema
     * @throws BackingStoreException
     * @throws SecurityException 
     */
    private static void testarPermissaoPreferencias() throws BackingStoreException, SecurityException{
        // Writes, removes and flushes a test key; flush is what makes a missing permission show up
        // as BackingStoreException or SecurityException, which main turns into the admin warning.
        Preferences userRoot = Preferences.systemRoot();
        userRoot.put("foo","bar");
        userRoot.remove("foo");
        userRoot.flush();
    }
}
