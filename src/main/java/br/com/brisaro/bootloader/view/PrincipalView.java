/*
 * Main window of the Bootloader. It builds a welcome panel with a button that opens the serial
 * port chooser, adds an options menu and a help menu, then starts a daemon thread that is given
 * the welcome panel. Other parts report states through configurarEstado, which closes the progress
 * bar and shows a message on the Swing event thread. The window also holds the chosen port name
 * and the current product panel, and removes the old panel when a new one is set. All texts come
 * from a resource bundle picked by the system language.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.controller.ControleBarraDeProgresso;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.ThreadMensagemInicial;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.debug.DebugView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Tela principal: painel de boas-vindas com o botão que abre a seleção da porta serial, o menu e
 * o painel do produto.
 */
public class PrincipalView extends JFrame implements ControleIdioma {

    /**
     * Loaded in the constructor before the components, because every button and menu label is read
     * from it.
     */
    private ResourceBundle bundle;
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private String portaCom;
    /**
     * Null until a product panel is set; the force-bootloader listener and configurarEstado skip
     * the product buttons while it is null.
     */
    private ProdutoView produtoView;

    private JPanel painelInicial;
    private JButton botaoIniciar;
    private JCheckBoxMenuItem menuItemForcarBootloader;

    /**
     * The bundle must load before inicializarComponentes, since the labels come from it. The
     * thread starts last because it needs painelInicial to exist. As a daemon it does not keep the
     * program running once the window has closed.
     */
    public PrincipalView() {
        try {
            // The bundle name is the class's internationalization base plus the language suffix,
            // for example the base ending in "PrincipalView" followed by "_pt" on a Portuguese
            // system. A failure is saved to a log file and to the logger, and construction goes
            // on.
            bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
            Logger.getLogger(PrincipalView.class.getName()).log(Level.SEVERE, null, e);
        }
        inicializarComponentes();

        Thread threadMensagemInicial = new Thread(new ThreadMensagemInicial(painelInicial));
        threadMensagemInicial.setName("thrdMensagemInicial");
        threadMensagemInicial.setDaemon(true);
        threadMensagemInicial.start();
    }

    private void inicializarComponentes() {
        // Closing this window ends the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle(UtilConstanteGlobal.NOME_APP);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
        getContentPane().setBackground(new Color(45, 45, 45));
        // Children are stacked top to bottom in the order they are added.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        painelInicial = new JPanel(new BorderLayout());
        painelInicial.setBackground(new Color(45, 45, 45));
        painelInicial.setPreferredSize(new Dimension(560, 400));

        JLabel labelMensagem = new JLabel("", SwingConstants.CENTER);
        labelMensagem.setForeground(UtilConstanteGlobal.AMARARELO_JFL);
        painelInicial.add(labelMensagem, BorderLayout.CENTER);

        botaoIniciar = new JButton(bundle.getString("PrincipalView.botao.iniciar"),
                new ImageIcon(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "usb.png")));
        botaoIniciar.setBackground(new Color(45, 45, 45));
        botaoIniciar.setForeground(Color.WHITE);
        botaoIniciar.setFocusPainted(false);
        // Listing ports can be interrupted; the exception is saved to a log file and to the
        // logger, and the window stays as it was.
        botaoIniciar.addActionListener(evt -> {
            try {
                abrirPortaComView();
            } catch (InterruptedException ex) {
                new GeradorLog(ex).salvarLog();
                Logger.getLogger(PrincipalView.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        JPanel painelBotao = new JPanel();
        painelBotao.setBackground(new Color(45, 45, 45));
        painelBotao.add(botaoIniciar);
        painelInicial.add(painelBotao, BorderLayout.SOUTH);
        add(painelInicial);

        menuItemForcarBootloader = new JCheckBoxMenuItem(bundle.getString("PrincipalView.menu.forcar.bootloader"));
        // Forçar o bootloader atualiza sem a identificação, então o Atualizar fica disponível.
        menuItemForcarBootloader.addActionListener(evt -> {
            // Acts only when both a product panel and a product exist. Checking the item enables
            // the Atualizar button and unchecking disables it.
            if (produtoView != null && getControlePrincipal().getProduto() != null) {
                ControlaBotoes.getInstance().habilitarJButtonAtualizar(menuItemForcarBootloader.isSelected());
            }
        });
        JMenuItem menuItemMonitor = new JMenuItem(bundle.getString("PrincipalView.menu.monitor"));
        menuItemMonitor.addActionListener(evt -> DebugView.getMonitorarView().setVisible(true));
        JMenuItem menuItemSobre = new JMenuItem(bundle.getString("PrincipalView.menu.sobre"));
        menuItemSobre.addActionListener(evt -> new SobreView().setVisible(true));

        JMenu menuOpcoes = new JMenu(bundle.getString("PrincipalView.menu.opcoes"));
        menuOpcoes.add(menuItemForcarBootloader);
        menuOpcoes.add(menuItemMonitor);
        JMenu menuAjuda = new JMenu(bundle.getString("PrincipalView.menu.ajuda"));
        menuAjuda.add(menuItemSobre);
        JMenuBar barraDeMenu = new JMenuBar();
        barraDeMenu.add(menuOpcoes);
        barraDeMenu.add(menuAjuda);
        setJMenuBar(barraDeMenu);

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Abre a tela de seleção da porta serial, desabilitando esta tela enquanto ela estiver aberta.
     *
     * @throws InterruptedException se a listagem das portas for interrompida
     */
    protected void abrirPortaComView() throws InterruptedException {
        // Ports are listed before the chooser appears. The main window is then disabled so it
        // cannot be used while the chooser is open; this method does not enable it again.
        PortaComView portaComView = new PortaComView(this, getControlePrincipal(), painelInicial);
        portaComView.carregaPortas(CamadaFisica.getCamadaFisica().listarPortasSeriaisDisponiveis());
        portaComView.setLocationRelativeTo(this);
        setEnabled(false);
        portaComView.setVisible(true);
    }

    /**
     * Fecha a barra de progresso e mostra a mensagem do estado.
     *
     * @param estado Estado com as duas linhas da mensagem
     */
    public void configurarEstado(EnumEstado estado) {
        // Both message lines come from the state, and no third line is passed.
        configurarEstado(estado, estado.getMensagemEstado1(), estado.getMensagemEstado2(), null);
    }

    /**
     * Fecha a barra de progresso e mostra a mensagem dada, de erro ou de sucesso conforme o
     * estado.
     *
     * @param estado Estado, que define o tipo da mensagem
     * @param erroDescricao1 Primeira linha
     * @param erroDescricao2 Segunda linha, null vira vazia
     * @param erroDescricao3 Terceira linha
     */
    public void configurarEstado(EnumEstado estado, String erroDescricao1, String erroDescricao2, String erroDescricao3) {
        // All the work is posted to the Swing event thread, so worker threads can report states
        // safely for Swing. The progress bar is closed by calling it with empty text, 0 and false
        // flags. A failure there is only logged, so the message is still shown.
        SwingUtilities.invokeLater(() -> {
            try {
                ControleBarraDeProgresso barra = ServiceLocator.getControleBarraDeProgresso(false);
                if (barra != null) {
                    barra.mostrarBarraDeProgresso("", false, 0, false, false, false);
                }
            } catch (Exception ex) {
                new GeradorLog(ex).salvarLog();
            }
            // A null second line is shown as empty. The message is shown as an error only when the
            // state's type is exactly "erro". With a product panel present, Abrir and Comunicar
            // are enabled again and Atualizar is disabled.
            UtilMensagens.getUtil().mostraMensagem(erroDescricao1, erroDescricao2 == null ? "" : erroDescricao2,
                    erroDescricao3, this, "erro".equals(estado.getTipoMensagem()));
            if (produtoView != null) {
                ControlaBotoes.getInstance().habilitarJButtonAbrir(true);
                ControlaBotoes.getInstance().habilitarJButtonComunicar(true);
                ControlaBotoes.getInstance().habilitarJButtonAtualizar(false);
            }
        });
    }

    /**
     * Liga o botão que abre a porta serial quando não há painel de produto na tela, e o desliga
     * quando há.
     */
    public void habilitaDesabilitaBotoesConexao() {
        // Flips the current state instead of setting it, so calls must come in pairs: two calls in
        // a row give back the state the button started with.
        botaoIniciar.setEnabled(!botaoIniciar.isEnabled());
    }

    public void repaintValidate() {
        revalidate();
        repaint();
    }

    public ControlePrincipal getControlePrincipal() {
        return ControlePrincipal.getInstance();
    }

    public String getPortaCom() {
        return portaCom;
    }

    public void setPortaCom(String portaCom) {
        this.portaCom = portaCom;
    }

    public ProdutoView getProdutoView() {
        return produtoView;
    }

    /**
     * Troca o painel do produto, retirando o anterior da tela.
     *
     * @param produtoView Novo painel
     */
    public void setProdutoView(ProdutoView produtoView) {
        // The previous panel is taken off the frame; the new one is only stored here, not added.
        if (this.produtoView != null) {
            remove(this.produtoView);
        }
        this.produtoView = produtoView;
    }

    public boolean isCheckBoxMenuItemForcarBootloaderSelected() {
        return menuItemForcarBootloader.isSelected();
    }

    public void setCheckBoxMenuItemForcarBootloader(boolean selecionado) {
        menuItemForcarBootloader.setSelected(selecionado);
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }
}
