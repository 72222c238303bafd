/*
 * Builds a fixed-size modal dialog with a product picture on the left and one "key: value" line
 * per entry of the given map on the right. An OK button below disposes the dialog.
 * obterCaminhoFoto chooses the picture from the state held by the ControlePrincipal singleton. The
 * map is read once during construction, so later changes to it are not shown.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.model.DadosJson;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosProdutoView extends JDialog {

    private JLabel[] labels;
    private JPanel[] linhas;
    private JPanel painelPrincipal, painelBotao, painelEsquerdo, painelDireito;
    private JButton botaoOk;

    public DadosProdutoView(Map<String, String> hashMapDados) {
        // labels and linhas hold one slot per map entry and must exist before
        // inicializarComponentes fills them in iteration order.
        labels = new JLabel[hashMapDados.size()];
        botaoOk = new JButton("OK");

        linhas = new JPanel[hashMapDados.size()];

        painelPrincipal = new JPanel();
        painelEsquerdo = new JPanel();
        painelDireito = new JPanel();

        painelBotao = new JPanel();
        inicializarComponentes(hashMapDados);
    }

    private void inicializarComponentes(Map<String, String> mapDados) {

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));

        setTitle(UtilConstanteGlobal.NOME_APP);

        // Preferred, maximum and minimum are pinned to the same 450 by 350 size and resizing is
        // turned off, so the window keeps one size.
        setPreferredSize(new Dimension(450, 350));
        setMaximumSize(getPreferredSize());
        setMinimumSize(getPreferredSize());

        setResizable(false);

        setLocationRelativeTo(ControlePrincipal.getInstance().getPrincipalView());

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        painelPrincipal.setLayout(new BoxLayout(painelPrincipal, BoxLayout.X_AXIS));
        painelEsquerdo.setLayout(new BoxLayout(painelEsquerdo, BoxLayout.Y_AXIS));
        painelDireito.setLayout(new BoxLayout(painelDireito, BoxLayout.Y_AXIS));

        add(painelPrincipal);
        add(painelBotao);
        painelBotao.add(botaoOk);

        painelPrincipal.add(painelEsquerdo);
        painelPrincipal.add(painelDireito);

        String caminhoFoto = obterCaminhoFoto();

        // "foto_produto.png" is read as a file relative to the working directory, while any other
        // path is looked up as a classpath resource. Both are passed to redimensionarImagem with
        // 240 and 178.
        if (caminhoFoto.equals("foto_produto.png")) {
            painelEsquerdo.add(new JLabel(Util.getUtil().redimensionarImagem(new ImageIcon("foto_produto.png"), 240, 178)));
        } else {
            painelEsquerdo.add(new JLabel(Util.getUtil().redimensionarImagem(new ImageIcon(getClass().getResource(caminhoFoto)), 240, 178)));
        }

        int contador = 0;
        // Each entry gets its own left-aligned FlowLayout row so the text lines up at the left of
        // the vertical right panel. The rows follow the map's iteration order.
        for (Map.Entry<String, String> entry : mapDados.entrySet()) {
            String chave = entry.getKey();
            String valor = entry.getValue();

            labels[contador] = new JLabel(chave + ": " + valor);
            linhas[contador] = new JPanel();
            linhas[contador].add(labels[contador]);
            linhas[contador].setLayout(new FlowLayout(FlowLayout.LEFT));
            painelDireito.add(linhas[contador]);

            ++contador;
        }

        // APPLICATION_MODAL with NO_EXCLUDE blocks input to the application's other windows while
        // this dialog is visible.
        setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        botaoOk.addActionListener((ActionEvent evt) -> {
            dispose();
        });
    }

    /**
     * Loaded JSON data takes priority over the selected product. With neither, NO_DEVICE.png under
     * the equipment figures path is used. getFoto holds several paths separated by ";" and
     * getIndexProduto picks one, so "a.png;b.png" with index 1 gives "b.png".
     */
    private String obterCaminhoFoto() {
        DadosJson dadosJson = ControlePrincipal.getInstance().getDadosJson();
        EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
        String pathPadraoEquipamentos = UtilPacotes.getUtilPacotes().getPathFigurasEquipamentos();

        if (dadosJson != null) {
            return "foto_produto.png";
        } else if (produto != null) {
            return produto.getFoto().split(";")[produto.getIndexProduto()];
        } else {
            return pathPadraoEquipamentos + "NO_DEVICE.png";
        }
    }
}
