/*
 * Drives the Swing program the way a user would. The constructor starts a daemon thread that,
 * every 100 ms on the event thread, records and closes Mensagem windows, approves a pending file
 * in a JFileChooser and answers JOptionPane choices. abrirProgramaNaPorta must run before clicar,
 * botao or versaoFirmware, because they read private ProdutoView fields of produtoView by
 * reflection. The static helpers start a socat PTY pair with a DispositivoSimulado thread on one
 * end, and link tool substitutes into a folder.
 */
package br.com.brisaro.bootloader;

import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.view.Mensagem;
import br.com.brisaro.bootloader.view.PrincipalView;
import br.com.brisaro.bootloader.view.ProdutoView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import simulador.DispositivoSimulado;

/**
 * Usa o programa como um usuário: escolhe a porta, responde às caixas de diálogo (arquivo,
 * confirmação) e guarda as mensagens mostradas. O dispositivo é o simulado de stubs/, ligado por
 * um par socat.
 */
public class UsuarioSimulado {

    /**
     * The event thread adds messages while the test thread reads and removes them, so a
     * copy-on-write list is used.
     */
    public final List<String> mensagens = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread and read on the event thread. It is cleared once used, so a later
     * file chooser is not answered with the same file.
     */
    private volatile File arquivoParaAbrir;
    public PrincipalView tela;
    /** O rótulo da versão de firmware quando o Atualizar se habilitou. */
    public String versaoAposComunicar;
    public ProdutoView produtoView;

    /** Só o usuário mais recente responde às caixas de diálogo. */
    private static volatile UsuarioSimulado atual;

    public UsuarioSimulado() {
        // A new instance replaces atual, and the previous instance's loop ends at its next check
        // of atual == this.
        atual = this;
        Thread observador = new Thread(() -> {
            while (atual == this) {
                try {
                    // The scan runs on the event thread through invokeAndWait. Any exception,
                    // including an interrupt during sleep, ends this thread.
                    SwingUtilities.invokeAndWait(this::responderDialogos);
                    Thread.sleep(100);
                } catch (Exception ex) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        observador.setDaemon(true);
        observador.start();
    }

    /** Responde "Não" às confirmações; conta as confirmações respondidas. */
    public volatile boolean recusarConfirmacao;
    /**
     * Only responderDialogos increments this, and it always runs on the event thread.
     */
    public volatile int confirmacoesRespondidas;

    private void responderDialogos() {
        for (Window janela : Window.getWindows()) {
            if (!janela.isShowing()) {
                continue;
            }
            if (janela instanceof Mensagem) {
                List<String> textos = new ArrayList<>();
                for (Component c : ((Mensagem) janela).getContentPane().getComponents()) {
                    coletarTextos(c, textos);
                }
                // The texts are joined with "|", the form the tests compare against, such as
                // "first line|second line".
                mensagens.add(String.join("|", textos));
                // Disposing of the window after recording it keeps the next scan from recording
                // the same message again.
                janela.dispose();
                continue;
            }
            // There is no continue after the chooser, so the same window is also searched for an
            // option pane.
            JFileChooser seletor = procurar(janela, JFileChooser.class);
            if (seletor != null && arquivoParaAbrir != null) {
                seletor.setSelectedFile(arquivoParaAbrir);
                arquivoParaAbrir = null;
                seletor.approveSelection();
            }
            JOptionPane opcoes = procurar(janela, JOptionPane.class);
            if (opcoes != null && opcoes.getOptions() != null) {
                // Option 0 accepts and option 1 refuses, following the order of the dialog's
                // options. Setting the value ends the dialog. Panes with null options, such as
                // plain confirmations, are not answered.
                opcoes.setValue(opcoes.getOptions()[recusarConfirmacao ? 1 : 0]);
                confirmacoesRespondidas++;
            }
        }
    }

    private static void coletarTextos(Component c, List<String> textos) {
        // Only visible labels with non-empty text are collected, in component order and depth
        // first.
        if (c instanceof JLabel && c.isVisible() && ((JLabel) c).getText() != null && !((JLabel) c).getText().isEmpty()) {
            textos.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                coletarTextos(filho, textos);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T procurar(Component c, Class<T> tipo) {
        if (tipo.isInstance(c)) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                T achado = procurar(filho, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /**
     * Abre a tela principal como o Bootloader.main (uma vez por JVM) e escolhe a porta no diálogo
     * das portas.
     */
    public void abrirProgramaNaPorta(String porta) throws Exception {
        // ControlePrincipal keeps the main view, so the main screen opens once per JVM. The call
        // then waits up to 20 s for the view to exist.
        if (ControlePrincipal.getInstance().getPrincipalView() == null) {
            ControlePrincipal.getInstance().abreTelaPrincipal();
            aguardar(() -> ControlePrincipal.getInstance().getPrincipalView() != null, 20_000);
        }
        tela = ControlePrincipal.getInstance().getPrincipalView();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Calls the private abrirPortaComView on the event thread. Reflection errors are
                // wrapped in IllegalStateException.
                java.lang.reflect.Method abrir = PrincipalView.class.getDeclaredMethod("abrirPortaComView");
                abrir.setAccessible(true);
                abrir.invoke(tela);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            for (Window janela : Window.getWindows()) {
                JComboBox<String> combo = janela.isShowing() ? procurar(janela, JComboBox.class) : null;
                // The port dialog is taken to be any showing JFrame other than tela that has a
                // combo box. The port is added first so it can be selected even when the program
                // did not list it.
                if (combo != null && janela instanceof javax.swing.JFrame && janela != tela) {
                    combo.addItem(porta);
                    combo.setSelectedItem(porta);
                    for (JButton b : botoes(janela)) {
                        if ("OK".equals(b.getText())) {
                            b.doClick();
                        }
                    }
                }
            }
        });
        // produtoView is read only after the port has been chosen.
        produtoView = tela.getProdutoView();
    }

    private static List<JButton> botoes(Container c) {
        List<JButton> lista = new ArrayList<>();
        for (Component filho : c.getComponents()) {
            if (filho instanceof JButton) {
                lista.add((JButton) filho);
            }
            if (filho instanceof Container) {
                lista.addAll(botoes((Container) filho));
            }
        }
        return lista;
    }

    public void abrirArquivo(File arquivo) throws Exception {
        // The file is set before the click so the observer thread finds it when the chooser opens.
        arquivoParaAbrir = arquivo;
        clicar("botaoAbrir");
    }

    public void clicar(String botao) throws Exception {
        JButton b = botao(botao);
        // invokeLater keeps the test thread from blocking on modal dialogs that the click opens;
        // the observer thread answers them.
        SwingUtilities.invokeLater(b::doClick);
    }

    public JButton botao(String nome) throws ReflectiveOperationException {
        // Looks up the private field by name, so renaming the field in ProdutoView makes this
        // throw NoSuchFieldException.
        Field campo = ProdutoView.class.getDeclaredField(nome);
        campo.setAccessible(true);
        return (JButton) campo.get(produtoView);
    }

    /** O texto do rótulo da versão de firmware. */
    public String versaoFirmware() {
        try {
            Field campo = ProdutoView.class.getDeclaredField("labelValorVersaoFirmware");
            campo.setAccessible(true);
            return ((JLabel) campo.get(produtoView)).getText();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String aguardarMensagem(long limite) throws InterruptedException {
        aguardar(() -> !mensagens.isEmpty(), limite);
        // Returns null if no message arrived within limite; otherwise removes and returns the
        // oldest one.
        return mensagens.isEmpty() ? null : mensagens.remove(0);
    }

    /**
     * Polls every 50 ms and returns quietly on timeout, so callers must check the condition again
     * themselves.
     */
    public static void aguardar(BooleanSupplier condicao, long limite) throws InterruptedException {
        long fim = System.currentTimeMillis() + limite;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim) {
            Thread.sleep(50);
        }
    }

    /**
     * Abre o arquivo, pressiona Comunicar (se pedido) e Atualizar e devolve a mensagem final.
     */
    public String atualizar(File arquivo, boolean comunicar) throws Exception {
        abrirArquivo(arquivo);
        if (comunicar) {
            // Comunicar can take up to 20 s to enable after the file is opened.
            aguardar(() -> br.com.brisaro.bootloader.view.ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 20_000);
            clicar("botaoComunicar");
        }
        aguardar(() -> br.com.brisaro.bootloader.view.ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        // The version label is read before Atualizar is pressed, so tests see what Comunicar
        // showed.
        versaoAposComunicar = versaoFirmware();
        clicar("botaoAtualizar");
        // The update may take up to 60 s before the final message appears.
        return aguardarMensagem(60_000);
    }

    /**
     * Opções do dispositivo simulado, aos pares: chave, valor.
     */
    public static Map<String, String> opcoes(String... pares) {
        Map<String, String> opcoes = new java.util.HashMap<>();
        // A trailing key without a value is dropped: opcoes("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < pares.length; i += 2) {
            opcoes.put(pares[i], pares[i + 1]);
        }
        return opcoes;
    }

    /**
     * Liga um dispositivo simulado a um par socat; devolve a porta do lado do programa.
     */
    public static String ligarDispositivo(File pasta, Map<String, String> opcoes) throws IOException, InterruptedException {
        File programa = new File(pasta, "programa");
        File dispositivo = new File(pasta, "dispositivo");
        // socat joins two raw PTYs with echo off and puts their links in pasta: one end for the
        // program and one for the device.
        Process socat = new ProcessBuilder("socat", "PTY,link=" + programa + ",raw,echo=0",
                "PTY,link=" + dispositivo + ",raw,echo=0").inheritIO().start();
        // The shutdown hook destroys socat when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        // Waits up to 5 s for both links to appear.
        aguardar(() -> programa.exists() && dispositivo.exists(), 5000);
        // This changes the caller's map: the device end is added as "porta" before the simulated
        // device reads its options.
        opcoes.put("porta", dispositivo.getPath());
        Thread t = new Thread(() -> {
            try {
                new DispositivoSimulado(opcoes).executar();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        return programa.getPath();
    }

    /**
     * Põe os substitutos de stubs/ no PATH (target/ferramentas) com os nomes que o programa
     * executa.
     */
    public static void ligarFerramentas() throws IOException {
        // pasta is "ferramentas" in the working directory, and stubs is two levels up. From
        // /x/target, pasta is /x/target/ferramentas and stubs is /x/stubs.
        java.nio.file.Path pasta = java.nio.file.Paths.get("ferramentas").toAbsolutePath();
        java.nio.file.Path stubs = pasta.getParent().getParent().resolve("stubs");
        java.nio.file.Files.createDirectories(pasta);
        ligar(pasta.resolve("esptool.exe"), stubs.resolve("esptool"));
        // On a POSIX filesystem backslashes are ordinary characters, so this is a single file in
        // pasta whose name is the whole Windows path.
        ligar(pasta.resolve("C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe"), stubs.resolve("stm32programmer"));
    }

    private static void ligar(java.nio.file.Path link, java.nio.file.Path alvo) throws IOException {
        // The old link is deleted first because createSymbolicLink fails when the link already
        // exists.
        java.nio.file.Files.deleteIfExists(link);
        java.nio.file.Files.createSymbolicLink(link, alvo);
    }
}
