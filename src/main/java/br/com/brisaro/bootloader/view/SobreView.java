/*
 * Shows the about window: a fixed-size window with a read-only, dark text area in a scroll pane,
 * filled with bundle texts, the version number written in the code and the running Java version.
 * The constructor loads the bundle for the system language, builds the widgets, sizes the window
 * with pack, and only then sets the icon and centres the window on the main view.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implements ControleIdioma so that the bundle name ends with the system language acronym.
 */
public class SobreView extends JFrame implements ControleIdioma {

    private ResourceBundle bundle;

    private JScrollPane scrollPane;
    private JTextArea areaTexto;

    public SobreView() {
        try {
            // The bundle name is the base for this class plus the acronym from getIdiomaDoSistema;
            // a failure is logged, and construction continues with bundle unset.
            bundle = ResourceBundle.getBundle( Util.getInternacionalizacao(this.getClass()) + this.getIdiomaDoSistema());
        }catch (Exception e){
            new GeradorLog(e).salvarLog();
            Logger.getLogger(SobreView.class.getName()).log(Level.SEVERE, null, e);
        }
        // initComponents reads the texts from bundle, and configurarJanela centres the window
        // using the size that pack has just set.
        this.initComponents();
        this.configurarJanela();
    }
    @SuppressWarnings("unchecked")
    private void initComponents() {

        this.scrollPane = new JScrollPane();
        this.areaTexto = new JTextArea();

        // Closing disposes only this window and leaves the application running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle( bundle.getString("SobreView.sobre.bootloader"));
        setBackground( new Color(45,45,45));
        setResizable(false);
        
        areaTexto.setEditable(false);
        areaTexto.setBackground(new Color(45, 45, 45));
        areaTexto.setColumns(20);
        areaTexto.setForeground(new Color(255, 255, 255));
        areaTexto.setRows(5);
        // The text is joined in this order: the description, the first info text, the version
        // label, the fixed version, the second info text, and a last line with the Java version.
        areaTexto.setText(bundle.getString("SobreView.sobre.bootloader.texto") + bundle.getString("SobreView.mais.info") + bundle.getString("SobreView.versao") + "2.5.5" + bundle.getString("SobreView.mais.info2") +
                 "\nJAVA: " + UtilConstanteGlobal.VERSAO_DO_JAVA);
        scrollPane.setViewportView(areaTexto);

        // The scroll pane starts at 704 by 392 between the default container gaps and could grow
        // without bound, but setResizable(false) keeps the packed size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 704, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }
    
    private void configurarJanela(){
        this.setIconImage( Toolkit.getDefaultToolkit().getImage(getClass().getResource( UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
        // Centres the window over the main view held by ControlePrincipal; if that view is null,
        // the window is centred on the screen.
        this.setLocationRelativeTo(ControlePrincipal.getInstance().getPrincipalView());
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        // Declared final, so the call from the constructor cannot be overridden.
        return Util.getUtil().getSigla_idioma();
    }
}
