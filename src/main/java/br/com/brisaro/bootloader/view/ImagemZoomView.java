/*
 * Opens a fixed 600 by 400 window that shows the current product picture at its natural size on a
 * dark panel, titled with a localized prefix and a file name. The constructor only loads the
 * language bundle. initialize must be called afterwards, because it reads that bundle for the
 * title, then builds and shows the window.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.model.DadosJson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImagemZoomView extends JFrame implements ControleIdioma {

    private JLabel labelImagem;
    private JPanel painelFundo;
    private ResourceBundle bundle;

    public ImagemZoomView() {

        try {
            // The bundle name is the prefix from Util.getInternacionalizacao plus the language
            // code. If loading fails, the error is logged and bundle stays null, and initialize
            // depends on it.
            bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
            Logger.getLogger(ImagemZoomView.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    protected void initialize(PrincipalView principalView, Icon icone, String arquivo) {

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));

        // The literal "..." is replaced by the bundle text under ImagemZoomView.sem.arquivo; any
        // other name goes into the title unchanged.
        arquivo = arquivo.equals("...") ? bundle.getString("ImagemZoomView.sem.arquivo") : arquivo;

        setTitle(bundle.getString("ImagemZoomView.img.amplificada") + arquivo);
        setPreferredSize(new Dimension(600, 400));
        setMaximumSize(getPreferredSize());
        setMinimumSize(getPreferredSize());
        setResizable(false);
        setLocationRelativeTo(principalView);

        String caminhoFoto = obterCaminhoImagem(principalView);

        // Caminhos diferentes de "foto_produto.png" são carregados do classpath
        if (caminhoFoto.equals("foto_produto.png")) {
            // Unlike the product dialog, the icon is not resized, so the image keeps its own
            // dimensions inside the fixed window.
            labelImagem = new JLabel(new ImageIcon("foto_produto.png"));
        } else {
            labelImagem = new JLabel(new ImageIcon(getClass().getResource(caminhoFoto)));
        }

        painelFundo = new JPanel();
        painelFundo.setBackground(new Color(45, 45, 45));
        painelFundo.setLayout(new BorderLayout());
        painelFundo.add(labelImagem);

        add(painelFundo);

        setVisible(true);

    }

    /**
     * Same precedence as the product dialog: loaded JSON data wins, then the product's
     * ";"-separated photo list indexed by getIndexProduto, then NO_DEVICE.png. The product here
     * comes from the given view's ControlePrincipal rather than from the singleton.
     */
    private String obterCaminhoImagem(PrincipalView principalView) {
        DadosJson dadosJson = ControlePrincipal.getInstance().getDadosJson();
        EnumEquipamentos produto = principalView.getControlePrincipal().getProduto();
        String pathPadraoEquipamentos = UtilPacotes.getUtilPacotes().getPathFigurasEquipamentos();

        if (dadosJson != null) {
            return "foto_produto.png";
        } else if (produto != null) {
            return produto.getFoto().split(";")[produto.getIndexProduto()];
        } else {
            return pathPadraoEquipamentos + "NO_DEVICE.png";
        }
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }
}
