/*
 * Shows a fixed-size progress dialog with a percentage bar, a status message, a loop/device label
 * and a stop button. The stop button cancels the running command through a
 * ControleBarraDeProgresso. Callers set the maximum with setMaximoValorDaBarra and then push
 * absolute values through incrementarBarraDeStatus. Both post the change to the Swing event thread
 * and read the shared fields when the task runs. The stop button's enabled state governs closing:
 * when enabled, closing the window cancels, disposes and resets the bar; when disabled, the window
 * refuses to close.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;

import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class BarraDeProgresso extends javax.swing.JDialog implements java.awt.event.ActionListener{
    
    /**
     * Read by the event-thread task queued in setMaximoValorDaBarra when that task runs, not when
     * it was queued.
     */
    public Integer maximoValorDaBarra;
    /**
     * Holds the last requested value; queued tasks read it when they run, so if several updates
     * are pending each one applies the latest value.
     */
    private Integer valorAtual = 0;
    /**
     * Receives cancelaComando when the stop button is pressed or the window is closed while that
     * button is enabled.
     */
    public br.com.brisaro.bootloader.controller.ControleBarraDeProgresso controle;

    public javax.swing.JButton jButtonFechar;
    private javax.swing.JLabel jLabelLogo;
    protected javax.swing.JLabel jLabelImagem;
    protected javax.swing.JLabel jLabelLacoDispositivo;
    protected javax.swing.JLabel jLabelMensagemFeedBackBarraProgresso1;
    private javax.swing.JPanel jPanelLayout;
    private javax.swing.JPanel jPanelBotaoFechar;
    private javax.swing.JPanel jPanelPrincipal;
    private javax.swing.JProgressBar jProgressBarStatus;
    private javax.swing.JSeparator jSeparatorBarra;

    /**
     * Centers on the parent after the components are built. The bar colour is set here, after
     * inicializarComponentes, so it replaces the Button.focus colour assigned there.
     */
    public BarraDeProgresso(JFrame parent, boolean modal, br.com.brisaro.bootloader.controller.ControleBarraDeProgresso controle) {
        super(parent, modal);
        inicializarComponentes();
        jProgressBarStatus.setForeground(UtilConstanteGlobal.AMARARELO_JFL);
        jProgressBarStatus.setStringPainted(true);
        this.controle = controle;
        super.setLocationRelativeTo(parent);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
    }

    /**
     * Unlike the JFrame constructor, this one does not center on the parent, so the dialog keeps
     * the screen-centered position set at the end of inicializarComponentes.
     */
    public BarraDeProgresso(java.awt.Dialog parent, boolean modal, br.com.brisaro.bootloader.controller.ControleBarraDeProgresso controle) {
        super(parent, modal);
        inicializarComponentes();
        jProgressBarStatus.setForeground(UtilConstanteGlobal.AMARARELO_JFL);
        jProgressBarStatus.setStringPainted(true);
        this.controle = controle;
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
    }

    /**
     * Builds the whole dialog with absolute positioning: the content pane and the main panel use
     * null layouts, and every child gets fixed bounds inside a 332 by 149 panel.
     */
    private void inicializarComponentes() {
        jPanelPrincipal = new javax.swing.JPanel();
        jPanelBotaoFechar = new javax.swing.JPanel();
        jLabelImagem = new javax.swing.JLabel();
        jProgressBarStatus = new javax.swing.JProgressBar();
        jSeparatorBarra = new javax.swing.JSeparator();
        jLabelLacoDispositivo = new javax.swing.JLabel();
        jPanelLayout = new javax.swing.JPanel();
        jButtonFechar = new javax.swing.JButton();
        jLabelLogo = new javax.swing.JLabel();
        jLabelMensagemFeedBackBarraProgresso1 = new javax.swing.JLabel();

        javax.swing.GroupLayout jPanelLayoutLayout = new javax.swing.GroupLayout(jPanelLayout);
        jPanelLayout.setLayout(jPanelLayoutLayout);
        jPanelLayoutLayout.setHorizontalGroup(
            jPanelLayoutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanelLayoutLayout.setVerticalGroup(
            jPanelLayoutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        // DISPOSE_ON_CLOSE is only the starting mode; fecharJanela switches to DO_NOTHING_ON_CLOSE
        // while the stop button is disabled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(UtilConstanteGlobal.NOME_APP);
        setBackground(new java.awt.Color(204, 255, 255));
        setForeground(new java.awt.Color(153, 255, 255));
        setResizable(false);
        // Activation clears the placeholder loop/device text, closing decides whether to cancel,
        // and closed resets the bar.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                limparLabelLaco(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                aoJanelaFechada(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                fecharJanela(evt);
            }
        });
        getContentPane().setLayout(null);

        jPanelPrincipal.setBackground(new java.awt.Color(255, 250, 250));
        jPanelPrincipal.setLayout(null);

        jLabelImagem.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "usb.png"))); // NOI18N
        jPanelPrincipal.add(jLabelImagem);
        jLabelImagem.setBounds(10, 20, 60, 70);

        jProgressBarStatus.setBackground(new java.awt.Color(0, 0, 0));
        jProgressBarStatus.setForeground(UIManager.getDefaults().getColor("Button.focus"));
        jProgressBarStatus.setPreferredSize(new java.awt.Dimension(290, 19));
        jPanelPrincipal.add(jProgressBarStatus);
        jProgressBarStatus.setBounds(10, 125, 280, 20);
        jPanelPrincipal.add(jSeparatorBarra);
        jSeparatorBarra.setBounds(0, 115, 332, 5);

        jLabelLacoDispositivo.setFont(new java.awt.Font("sansserif", 1, 12)); // NOI18N
        // Placeholder text that limparLabelLaco blanks whenever the window is activated, until
        // atualizaLacoEDispositivo fills it.
        jLabelLacoDispositivo.setText("Laço: 01  - Dispositivo: 98");
        jPanelPrincipal.add(jLabelLacoDispositivo);
        jLabelLacoDispositivo.setBounds(110, 80, 150, 16);

        jPanelBotaoFechar.setOpaque(false);

        jButtonFechar.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "stop 22x22.png")));
        jButtonFechar.setContentAreaFilled(false);
        jButtonFechar.setFocusable(false);
        jButtonFechar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonFechar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonFechar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                habilitarFundoBotao(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                desabilitarFundoBotao(evt);
            }
        });
        // A click cancels directly; the mouse listener above only toggles the hover fill.
        jButtonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelarComunicacao(evt);
            }
        });

        javax.swing.GroupLayout jPanelBotaoFecharLayout = new javax.swing.GroupLayout(jPanelBotaoFechar);
        jPanelBotaoFechar.setLayout(jPanelBotaoFecharLayout);
        jPanelBotaoFecharLayout.setHorizontalGroup(
            jPanelBotaoFecharLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
            .addGroup(jPanelBotaoFecharLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanelBotaoFecharLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );
        jPanelBotaoFecharLayout.setVerticalGroup(
            jPanelBotaoFecharLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
            .addGroup(jPanelBotaoFecharLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanelBotaoFecharLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );

        jPanelPrincipal.add(jPanelBotaoFechar);
        jPanelBotaoFechar.setBounds(295, 120, 35, 30);

        // The logo covers the whole panel. In a null-layout panel, components added earlier are
        // painted above later ones, so the image, bar, separator, loop label and button panel are
        // drawn over it.
        jLabelLogo.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "Logo 80_332x149.png"))); // NOI18N
        jLabelLogo.setText("jLabel2");
        jPanelPrincipal.add(jLabelLogo);
        jLabelLogo.setBounds(1, 0, 332, 149);

        jLabelMensagemFeedBackBarraProgresso1.setFont(new java.awt.Font("sansserif", 1, 12)); // NOI18N
        jLabelMensagemFeedBackBarraProgresso1.setText("Iniciando a comunicação");
        jPanelPrincipal.add(jLabelMensagemFeedBackBarraProgresso1);
        jLabelMensagemFeedBackBarraProgresso1.setBounds(100, 50, 200, 16);

        getContentPane().add(jPanelPrincipal);
        jPanelPrincipal.setBounds(0, 0, 332, 149);

        // The size is fixed, and setResizable(false) above keeps it that way;
        // setLocationRelativeTo(null) centers the dialog on the screen.
        setSize(new java.awt.Dimension(348, 194));
        setLocationRelativeTo(null);
    }

    /**
     * Decides whether a transfer was running by searching the message for any of three
     * case-sensitive words, e.g. "Comunicando..." gives true while the initial "Iniciando a
     * comunicação" gives false. After cancelling through the controller, it re-enables Abrir and
     * Comunicar and disables Atualizar. Any exception is logged, and the dialog is disposed either
     * way.
     */
    private void cancelarComunicacao(java.awt.event.ActionEvent evt) {
        try {
            String[] palavras = new String[]{"Comunicando", "Communicating", "Comunicado"};
            String text = jLabelMensagemFeedBackBarraProgresso1.getText();
            boolean comunicando = false;
            for (String palavra : palavras) {
                if (text.contains(palavra)) {
                    comunicando = true;
                    break;
                }
            }
            controle.cancelaComando(comunicando);
            ControlaBotoes.getInstance().habilitarJButtonAbrir(true);
            ControlaBotoes.getInstance().habilitarJButtonComunicar(true);
            ControlaBotoes.getInstance().habilitarJButtonAtualizar(false);                         
        } catch (Exception ex) {
            Logger.getLogger(BarraDeProgresso.class.getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
        dispose();
    }

    private void desabilitarFundoBotao(java.awt.event.MouseEvent evt) {
        jButtonFechar.setContentAreaFilled(false);
    }

    /**
     * Hover shows the button's content fill; desabilitarFundoBotao removes it when the pointer
     * leaves.
     */
    private void habilitarFundoBotao(java.awt.event.MouseEvent evt) {
        jButtonFechar.setContentAreaFilled(true);
        jButtonFechar.setOpaque(false);
    }

    /**
     * While the stop button is enabled, a close request cancels, disposes and resets the bar;
     * while it is disabled, the mode becomes DO_NOTHING_ON_CLOSE. JDialog applies its close mode
     * after notifying window listeners, so the mode set here governs the current request. It stays
     * set until a later close with the button enabled restores DISPOSE_ON_CLOSE.
     */
    private void fecharJanela(java.awt.event.WindowEvent evt) {
        if (jButtonFechar.isEnabled()) {
            this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            jButtonFechar.setEnabled(true);
            try {
                // Passing null works because cancelarComunicacao never reads its event argument.
                cancelarComunicacao(null);
            } catch (Exception ex) {
                Logger.getLogger(BarraDeProgresso.class.getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }
            dispose();
            zerarBarra();
        } else {
            this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * Runs after dispose; the bar is reset only if the stop button is still enabled.
     */
    private void aoJanelaFechada(java.awt.event.WindowEvent evt) {
        if (jButtonFechar.isEnabled()) {
            jButtonFechar.setEnabled(true);
            zerarBarra();
        }
    }

    private void limparLabelLaco(java.awt.event.WindowEvent evt) {
        jLabelLacoDispositivo.setText("");
    }

    private Integer getMaximoValorDaBarra() {
        return maximoValorDaBarra;
    }

    /**
     * valorAtual is reset at once, but the bar's displayed value is not; only the maximum is
     * posted to the event thread, which reads maximoValorDaBarra when the task runs.
     */
    public void setMaximoValorDaBarra(Integer numeroDePaginas) {
        valorAtual = 0;
        maximoValorDaBarra = numeroDePaginas;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jProgressBarStatus.setMaximum(maximoValorDaBarra);
            }
        });
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
    }

    /**
     * Sets an absolute value instead of adding to the current one; BootloaderNuvem passes a
     * percentage such as 24. JProgressBar clamps the value into its current range, so it must fit
     * the maximum set earlier.
     */
    public void incrementarBarraDeStatus(final int total) {
        try {
            valorAtual = total;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jProgressBarStatus.setValue(valorAtual);
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    public void atualizarMensagem(String mensagem) {
        jLabelMensagemFeedBackBarraProgresso1.setText(mensagem);
    }

    /**
     * dadosLaco must hold at least eight bytes, or indexing throws ArrayIndexOutOfBoundsException;
     * bytes 6 and 7 go through Util.readUnsignedByte to give the loop and device numbers.
     */
    public void atualizaLacoEDispositivo(byte[] dadosLaco) {
        jLabelLacoDispositivo.setText("Laço: " + Integer.toString(Util.getUtil().readUnsignedByte(dadosLaco[6])) + " - Dispositivo: " + Integer.toString(Util.getUtil().readUnsignedByte(dadosLaco[7])));
    }

    public void habilitarBotao(boolean habilitar) {
        jButtonFechar.setEnabled(habilitar);
    }

    public void barraIndeterminada(boolean indeterminado) {
        jProgressBarStatus.setIndeterminate(indeterminado);
    }

    /**
     * Unlike the setters above, this changes the bar directly on the calling thread; a maximum of
     * 1 with value 0 shows an empty bar, and the loop/device label is blanked as well.
     */
    public void zerarBarra() {
        jLabelLacoDispositivo.setText("");
        jProgressBarStatus.setMaximum(1);
        valorAtual = 0;
        jProgressBarStatus.setValue(valorAtual);
        jProgressBarStatus.removeAll();
    }

    public void habilitarMostrarPercentual(boolean habilitar) {
        jProgressBarStatus.setStringPainted(habilitar);
    }
    
}
