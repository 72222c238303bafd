/*
 * Lets the user pick a serial port from a combo box, with a serial-rate picker behind a small
 * button that has no text. carregaPortas fills the combo with a localized placeholder and the
 * detected ports, preselecting the port saved in the properties file, and each selection change
 * enables or disables OK. Confirming stores the port on the PrincipalView, saves it, re-enables
 * that view and replaces its initial panel with a new ProdutoView. A right-button press on the
 * small button writes the chosen rate, or null for the default, to
 * UtilConstanteGlobal.taxaSerialGlobal.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalButtonUI;

public class PortaComView extends JFrame implements ControleIdioma {

    /**
     * painelInicial is the main view's panel that gets hidden once a port is confirmed and
     * ProdutoView takes its place.
     */
    private final PrincipalView principalView;
    private ResourceBundle bundle;
    private final JPanel painelInicial;
    /**
     * Reads and writes the saved port under ArquivoProperties.PORTA_COM.
     */
    private ArquivoProperties arquivoPropriedades;

    private JButton botaoOk;
    private JButton botaoTaxa;
    private JComboBox<String> comboPortas;

    /**
     * The bundle is loaded before the components are built because aoMudarPorta, carregaPortas and
     * aoConfirmar read it. A loading failure is logged and leaves it null.
     */
    public PortaComView(PrincipalView principalView, ControlePrincipal controlePrincipal, JPanel painelInicial) {
        this.principalView = principalView;
        this.painelInicial = painelInicial;
        this.arquivoPropriedades = new ArquivoProperties(principalView);

        try {
            this.bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
            Logger.getLogger(PortaComView.class.getName()).log(Level.SEVERE, null, e);
        }

        inicializarComponentes();
        inicializarJanela();
    }

    private void inicializarComponentes() {
        comboPortas = new JComboBox<>();
        botaoOk = new JButton();
        botaoTaxa = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle(UtilConstanteGlobal.NOME_APP);
        setResizable(false);

        comboPortas.setBackground(new Color(45, 45, 45));
        // This hard-coded placeholder shows only until carregaPortas clears the items and adds the
        // localized one.
        comboPortas.setModel(new DefaultComboBoxModel<>(new String[]{"Selecione a porta COM"}));
        // Every selection change goes through aoMudarPorta, including those caused by
        // removeAllItems, addItem and setSelectedItem in carregaPortas, so the OK button's state
        // follows the current item.
        comboPortas.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                aoMudarPorta(evt);
            }

        });

        botaoOk.setBackground(new Color(45, 45, 45));
        botaoOk.setForeground(new Color(255, 255, 255));
        botaoOk.setText("OK");
        botaoOk.setContentAreaFilled(false);
        botaoOk.setFocusPainted(false);
        botaoOk.setOpaque(true);

        // Hover swaps OK to a light background with dark text and back, but only while the button
        // is enabled.
        botaoOk.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                aoEntrarBotao(e);
            }

            public void mouseExited(MouseEvent e) {
                aoSairBotao(e);
            }
        });

        botaoOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aoConfirmar(e);
            }

        });

        // botaoTaxa has no text, paints no content area and gets no action listener; only a press
        // of mouse button 3 does anything.
        botaoTaxa.setBackground(new java.awt.Color(0, 0, 0));
        botaoTaxa.setContentAreaFilled(false);
        botaoTaxa.setFocusPainted(false);

        botaoTaxa.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {

                aoPressionarBotaoTaxa(evt);

            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the 165-wide combo has a gap of at least 50 on the left and 45 on the
        // right. OK is 95 wide and starts 83 from the left, and the 28-wide rate button sits at
        // the left edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(50, Short.MAX_VALUE)
                                .addComponent(comboPortas, GroupLayout.PREFERRED_SIZE,
                                        165, GroupLayout.PREFERRED_SIZE)
                                .addGap(45, 45, 45))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(83, 83, 83)
                                .addComponent(botaoOk,
                                        GroupLayout.PREFERRED_SIZE,
                                        95,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(botaoTaxa, GroupLayout.PREFERRED_SIZE, 28,
                                        GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE)));
        // Vertically, from the top: the rate button, a 10 gap, the 28-high combo, a stretchable
        // gap preferring 71, the 30-high OK button, then 24 at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(botaoTaxa)
                                .addGap(10, 10, 10)
                                .addComponent(comboPortas,
                                        GroupLayout.PREFERRED_SIZE,
                                        28,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 71, Short.MAX_VALUE)
                                .addComponent(botaoOk, GroupLayout.PREFERRED_SIZE, 30,
                                        GroupLayout.PREFERRED_SIZE)
                                .addGap(24, 24, 24)));

        pack();
    }

    private void aoConfirmar(ActionEvent evt) {
        // A selection counts as a port only when its text lacks the bundle's
        // PortaComView.selecione string.
        if (!String.valueOf(comboPortas.getSelectedItem())
                .contains(bundle.getString("PortaComView.selecione"))) {
            try {
                // The port is set on the view first, so the saved value is the one the view now
                // holds. The main window is then re-enabled and this window only hidden, not
                // disposed, before ProdutoView is built. An exception at any step is logged and
                // skips the steps after it.
                principalView.setPortaCom(comboPortas.getSelectedItem().toString());

                arquivoPropriedades.saveData(ArquivoProperties.PORTA_COM, principalView.getPortaCom());

                principalView.setEnabled(true);

                setVisible(false);

                abrirProdutoView();

            } catch (Exception e) {
                new GeradorLog(e).salvarLog();
                Logger.getLogger(PortaComView.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    private void aoEntrarBotao(MouseEvent evt) {
        JButton botao = (JButton) evt.getSource();
        if (botao.isEnabled()) {
            botao.setContentAreaFilled(false);
            botao.setBackground(new Color(233, 221, 175));
            botao.setForeground(new Color(45, 45, 45));
            botao.setOpaque(true);
            botao.setFocusable(false);
        }
    }

    private void aoSairBotao(MouseEvent evt) {
        JButton botao = (JButton) evt.getSource();
        if (botao.isEnabled()) {
            botao.setContentAreaFilled(false);
            botao.setBackground(new Color(45, 45, 45));
            botao.setForeground(new Color(255, 255, 255));
            botao.setOpaque(true);
            botao.setFocusable(false);
        }
    }

    private void aoMudarPorta(ItemEvent evt) {

        // Same text test as aoConfirmar, so each selection change re-decides whether OK can be
        // pressed.
        botaoOk.setEnabled(!String.valueOf(comboPortas.getSelectedItem())
                .contains(bundle.getString("PortaComView.selecione")));

        if (!botaoOk.isEnabled()) {
            // A disabled OK is drawn gray with white text through a MetalButtonUI whose disabled
            // text color is overridden; a new UI object is installed on each such change.
            botaoOk.setBackground(Color.GRAY);
            botaoOk.setUI(new MetalButtonUI() {

                @Override
                protected Color getDisabledTextColor() {

                    return Color.WHITE;
                }
            });
        } else {
            botaoOk.setContentAreaFilled(false);
            botaoOk.setBackground(new Color(45, 45, 45));
            botaoOk.setOpaque(true);
            botaoOk.setFocusable(false);
        }
    }

    private void aoPressionarBotaoTaxa(MouseEvent evt) {
        // 3 is MouseEvent.BUTTON3, so presses with the first button are ignored.
        if (evt.getButton() == 3) {

            // JOptionPane shows an array of fewer than 20 choices in a combo box, so the ComboBox
            // foreground default is set to black for this dialog and back to white afterwards.
            UIManager.put("ComboBox.foreground", new ColorUIResource(Color.black));

            String taxasSerial[] = {
                    "Padrão",
                    "1200",
                    "2400",
                    "4800",
                    "9600",
                    "14400",
                    "19200",
                    "38400",
                    "56000",
                    "57600",
                    "115200",
                    "230400",
                    "460800"
            };

            Object valor = JOptionPane.showInputDialog(principalView,
                    "Taxa serial",
                    "Selecione",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    taxasSerial,
                    taxasSerial[0]);

            // Cancel (null) and "Padrão", the first entry, both store null. Any other choice
            // stores the matching string, so picking "9600" sets taxaSerialGlobal to "9600".
            if (valor == null) {
                UtilConstanteGlobal.taxaSerialGlobal = null;
            } else {
                if (!valor.toString().equals(taxasSerial[0])) {
                    for (String taxa : taxasSerial) {
                        if (valor.toString().equals(taxa)) {
                            UtilConstanteGlobal.taxaSerialGlobal = taxa;
                            break;
                        }
                    }
                } else {
                    UtilConstanteGlobal.taxaSerialGlobal = null;
                }
            }

            UIManager.put("ComboBox.foreground", new ColorUIResource(Color.white));

        }
    }

    private void inicializarJanela() {

        comboPortas.setForeground(Color.BLACK);

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));

        // Closing through the title bar also re-enables the main window, so it is re-enabled
        // whether a port is confirmed or the window is closed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                principalView.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds the combo with the localized placeholder first, then each port whose name lacks
     * "LPT". The saved PORTA_COM value is read for each port, and a match becomes the selection.
     * For ["COM3", "LPT1"] with "COM3" saved, the combo holds the placeholder and COM3, with COM3
     * selected. An empty list leaves only the placeholder, which addItem selects as the first
     * item.
     */
    protected void carregaPortas(List<String> listaPortas) {
        comboPortas.removeAllItems();
        comboPortas.addItem(bundle.getString("PortaComView.selecione.porta.com"));

        if (!listaPortas.isEmpty()) {
            for (String porta : listaPortas) {
                if (!porta.contains("LPT")) {
                    comboPortas.addItem(porta);

                    if (porta.equals(arquivoPropriedades.getData(ArquivoProperties.PORTA_COM))) {
                        comboPortas.setSelectedItem(porta);
                    }
                }
            }
        }

    }

    /**
     * The new ProdutoView is added to the main window, the connection buttons are refreshed, the
     * initial panel is hidden and the window is repainted, in that order. A failure is logged and
     * leaves the remaining steps undone.
     */
    private void abrirProdutoView() {
        try {
            principalView.setProdutoView(new ProdutoView(principalView, painelInicial));
            principalView.add(principalView.getProdutoView());
            principalView.habilitaDesabilitaBotoesConexao();
            painelInicial.setVisible(false);
            principalView.repaintValidate();
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(PortaComView.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        // The language code from Util supplies the bundle-name suffix used in the constructor.
        return Util.getUtil().getSigla_idioma();
    }
}
