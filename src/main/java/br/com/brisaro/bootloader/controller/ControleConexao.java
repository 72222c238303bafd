/*
 * Lets the user pick a .jfl or .jflv2 firmware file, works out which product it belongs to, fills
 * the product labels and decrypts the file. It also enables the connect and update buttons to suit
 * the product's chip type. Product identity goes through shared state in ControlePrincipal: the
 * product enum and, for .jflv2 files, the DadosJson read from the extracted dados.json.
 * selecionarProdutoPorArquivo must run before atualizarDadosDoProduto, because the latter only
 * reads what the former set. Each new product also rebuilds the command manager held by
 * ServiceLocator. Every user-facing text comes from the bundle loaded in the constructor.
 */
package br.com.brisaro.bootloader.controller;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.Arquivo;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.DadosJson;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Pacote7B;
import br.com.brisaro.bootloader.model.comunicacao.Pacote7D;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.bootloader.view.PrincipalView;
import br.com.brisaro.bootloader.view.SwingFXWebView;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.ColorUIResource;

public class ControleConexao implements ControleIdioma {

    /**
     * Set only in the constructor; if loading the bundle fails there, it stays null.
     */
    private ResourceBundle bundle;
    private final PrincipalView principalView;
    /**
     * Set to true just before decryption in abrirExploradorArquivos and back to false after it;
     * other code reads it through isOpeningFile.
     */
    private boolean abrindoArquivo = false;
    private final ArquivoProperties propriedades;

    public ControleConexao(PrincipalView principalView) {
        this.principalView = principalView;
        propriedades = new ArquivoProperties(principalView);
        try {
            //Carregando arquivo com as traduções do sistema.
            bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog(); //grava no log
            Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The chooser passed in is replaced by a fresh one, so the caller's instance is never shown.
     * On an approved pick the order is: clear old extracted files and state, identify the product,
     * cancel any running command, fill the labels. Only when a product was found does it go on to
     * decrypt and set up the buttons.
     */
    public void abrirExploradorArquivos(JFileChooser jFileChooserSelecionarArquivo, JTextField jTextFieldArquivo, JLabel labelNomeProduto, JLabel labelVersaoFirmware, JLabel labelImagem, JButton jButtonComunicarEquipamento) {
        try {
            UIManager.put("ComboBox.foreground", new ColorUIResource(Color.black));
            jFileChooserSelecionarArquivo = new JFileChooser();
            jFileChooserSelecionarArquivo.setFileFilter(new FileNameExtensionFilter("JFL files", "jfl", "jflv2")); //Filtra por arquivos .jfl e .jflv2
            jFileChooserSelecionarArquivo.setCurrentDirectory(new File(this.propriedades.getData(ArquivoProperties.ULTIMO_LOCAL))); //seta o diretório atual
            jFileChooserSelecionarArquivo.setDialogTitle(bundle.getString("ControleConexao.selecione.arquivo") + " (.jfl)");
            jFileChooserSelecionarArquivo.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jFileChooserSelecionarArquivo.setAcceptAllFileFilterUsed(false);
            if (jFileChooserSelecionarArquivo.showOpenDialog(principalView) == JFileChooser.APPROVE_OPTION) {
                // Removes the files left from an earlier .jflv2 extraction. Otherwise
                // atualizarDadosDoProduto could find a stale help.html and show it for the new
                // file.
                Arquivo.getInstance().deleteFiles("update_properties.hex", "dados.json", "foto_produto.png", "help.html");
                UtilConstanteGlobal.isErrorAddr = false;
                jTextFieldArquivo.setText(jFileChooserSelecionarArquivo.getSelectedFile().toString());
                this.propriedades.saveData(ArquivoProperties.ULTIMO_LOCAL, jFileChooserSelecionarArquivo.getSelectedFile().getParent());
                // Clearing DadosJson first makes atualizarDadosDoProduto use the enum data, unless
                // selecionarProdutoPorArquivo loads a new dados.json for this file.
                principalView.getControlePrincipal().setDadosJson(null);
                principalView.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                selecionarProdutoPorArquivo(jFileChooserSelecionarArquivo.getSelectedFile().toString());
                principalView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (!ServiceLocator.isGerenciadorDeComandosNull()) {
                    // Passes true for the first argument, the same flag
                    // ControleBarraDeProgresso.cancelaComando forwards as fecharSerial.
                    ServiceLocator.getGerenciadorDeComandos().cancelar(true, false);
                }
                //Chamada do método para atualizar nome, imagem e versão do produto.
                if (atualizarDadosDoProduto(new File(jFileChooserSelecionarArquivo.getSelectedFile().toString()), labelNomeProduto, labelVersaoFirmware, labelImagem)) {
                    abrindoArquivo = true;
                    principalView.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    jButtonComunicarEquipamento.setVisible(principalView.getControlePrincipal().getProduto().getTipoChip() != EnumTipoChip.ST
                            && principalView.getControlePrincipal().getProduto().getTipoChip() != EnumTipoChip.ESPRESSIF
                            && principalView.getControlePrincipal().getProduto().getTipoChip() != EnumTipoChip.ST_JFL); //botão de comunicar oculto para chips ST, ESPRESSIF e ST_JFL
                    principalView.repaintValidate();
                    // ESPRESSIF files go through their own decryption routine; every other chip
                    // type, null included, uses the default one.
                    if (principalView.getControlePrincipal().getProduto().getTipoChip() != EnumTipoChip.ESPRESSIF) {
                        Arquivo.getInstance().descriptografarArquivo(jFileChooserSelecionarArquivo.getSelectedFile().toString());
                    } else {
                        Arquivo.getInstance().descriptografarArquivoEspressif(jFileChooserSelecionarArquivo.getSelectedFile().toString());
                    }
                    principalView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    principalView.repaintValidate();
                    abrindoArquivo = false;
                    // A product with no chip type gets the same buttons as the default case:
                    // connect on, update off.
                    if (principalView.getControlePrincipal().getProduto().getTipoChip() == null) {
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(true);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(false);
                        ControlaBotoes.getInstance().setJCheckBoxPlacaSemProtecaoVisivel(false);
                    } else {
                        switch (principalView.getControlePrincipal().getProduto().getTipoChip()) {
                            case ST:
                                ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                                // Taxa is compared as the text "115200". Only ST products at that
                                // rate show the unprotected-board checkbox, and the upgrade box is
                                // ticked when the production-version property reads "false".
                                if (principalView.getControlePrincipal().getProduto().getTaxa().equals("115200")) {
                                    ControlaBotoes.getInstance().setJCheckBoxPlacaSemProtecaoVisivel(true);
                                    if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("false")) {
                                        ControlaBotoes.getInstance().selecionaJCheckBoxUpgrade(true);
                                    }
                                } else {//esconde o checkbox sem proteção e desmarca o de upgrade
                                    ControlaBotoes.getInstance().setJCheckBoxPlacaSemProtecaoVisivel(false);
                                    ControlaBotoes.getInstance().selecionaJCheckBoxUpgrade(false);
                                }
                                break;
                            // ESPRESSIF shares the ST_JFL setup by falling through.
                            case ESPRESSIF:
                            case ST_JFL:
                                ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                                ControlaBotoes.getInstance().setJCheckBoxPlacaSemProtecaoVisivel(false);
                                break;
                            default:
                                ControlaBotoes.getInstance().habilitarJButtonComunicar(true);
                                ControlaBotoes.getInstance().habilitarJButtonAtualizar(false);
                                ControlaBotoes.getInstance().setJCheckBoxPlacaSemProtecaoVisivel(false);
                                break;
                        }
                    }
                }
                // Reset on every approved pick, even when no product was recognised.
                principalView.setCheckBoxMenuItemForcarBootloader(false);
            } else {
                GeradorLog.debugConsole("Nada selecionado!", true, getClass());
            }
            UIManager.put("ComboBox.foreground", new ColorUIResource(Color.white)); // Volta a cor original.
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog(); //grava no log
            Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when the field holds a path to an existing file. Text that still contains
     * the bundle's "select" placeholder, or a path that does not exist, shows a message and
     * returns false.
     */
    public boolean validaCampos(JTextField jTextFieldArquivo) {
        String arquivoSelecionado = jTextFieldArquivo.getText();
        if (arquivoSelecionado.contains(bundle.getString("ControleConexao.selecione"))) {
            UtilMensagens.getUtil().mostraMensagem(bundle.getString("ControleConexao.mensagem1.campo.faltante"), bundle.getString("ControleConexao.mensagem2.campo.faltante"), null, principalView, true);
            return false;
        } else {
            if (new File(arquivoSelecionado).exists()) {
                return true;
            } else {
                UtilMensagens.getUtil().mostraMensagem(bundle.getString("ControleConexao.mensagem.arquivo.inexistente"), arquivoSelecionado, null, principalView, true);
                return false;
            }
        }
    }

    /**
     * Hover styling for menu buttons. "entered" gives a light background with dark text, "exited"
     * gives dark with white text, and disabled buttons and any other event string are left
     * unchanged.
     */
    public void mudaCorFundoBotoesMenu(MouseEvent evt, String tipoEvento) {
        JButton botao = (JButton) evt.getSource();
        switch (tipoEvento) {
            case "entered":
                if (botao.isEnabled()) {
                    botao.setContentAreaFilled(false);
                    botao.setBackground(new Color(233, 221, 175));
                    botao.setForeground(new Color(45, 45, 45));
                    botao.setOpaque(true);
                    botao.setFocusable(false);
                }
                break;
            case "exited":
                if (botao.isEnabled()) {
                    botao.setContentAreaFilled(false);
                    botao.setBackground(new Color(45, 45, 45));
                    botao.setForeground(new Color(255, 255, 255));
                    botao.setOpaque(true);
                    botao.setFocusable(false);
                }
                break;
        }
    }

    /**
     * For .jflv2 the product comes from dados.json in the working directory, read only when
     * verificarArquivoJson accepts the file. Other files are matched by name. The product is reset
     * to null first, so a failed check or no match leaves it null.
     */
    private void selecionarProdutoPorArquivo(String filePath) {
        if (filePath.endsWith(".jflv2")) {
            principalView.getControlePrincipal().setProduto(null);
            if (Arquivo.getInstance().verificarArquivoJson(filePath)) {
                try (FileReader file = new FileReader("dados.json")) {
                    DadosJson dadosJson = new Gson().fromJson(file, DadosJson.class);
                    aplicarDadosJson(dadosJson);
                } catch (Exception ex) {
                    new GeradorLog(ex).salvarLog(); //grava no log
                    Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            principalView.getControlePrincipal().setProduto(null);
            // The first enum constant in declaration order whose ";"-separated name list has an
            // entry inside the lowercased file name wins. The position i is saved as indexProduto.
            // For example, if a constant's list is "aa;bb" and the file is "x_bb_v1.0.0.jfl", it
            // is matched at i = 1.
            busca:
            for (EnumEquipamentos produto : EnumEquipamentos.values()) {
                // GENERICO is skipped here because aplicarDadosJson fills it from the .jflv2 data.
                if (!produto.equals(EnumEquipamentos.GENERICO)) {
                    String nomeDoArquivo = new File(filePath).getName().toLowerCase();
                    String[] nomeDoProdutoDoEnum = produto.getNomeArquivo().toLowerCase().split(";");
                    for (int i = 0; i < nomeDoProdutoDoEnum.length; i++) {
                        if (nomeDoArquivo.contains(nomeDoProdutoDoEnum[i])) {
                            principalView.getControlePrincipal().setProduto(produto);
                            principalView.getControlePrincipal().getProduto().setIndexProduto(i);
                            try {
                                // Drops the old command manager and builds a new one wired to
                                // ControlePrincipal, so later commands use the newly chosen
                                // product.
                                ServiceLocator.setNullEmGerenciadorDeComandos();
                                ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(ControlePrincipal.getInstance());
                            } catch (IOException | ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                                new GeradorLog(ex).salvarLog(); //grava no log
                                Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            break busca;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the JSON values into the single GENERICO enum constant, so each .jflv2 load
     * overwrites the values from the previous one. The model code is built from the first two hex
     * strings of the JSON id, so the id needs at least two entries.
     */
    private void aplicarDadosJson(DadosJson dadosJson) {
        EnumEquipamentos produtoGenerico = EnumEquipamentos.GENERICO;
        produtoGenerico.setNome(dadosJson.getNome());
        produtoGenerico.setCodigoModelo(new byte[]{
            Util.getUtil().hexToByte(dadosJson.getId().get(0)),
            Util.getUtil().hexToByte(dadosJson.getId().get(1))
        });
        produtoGenerico.setTaxa(dadosJson.getTaxa());
        produtoGenerico.setParidade(dadosJson.getParidade());
        produtoGenerico.setDataBits(dadosJson.getDatabit());
        produtoGenerico.setStopBits(dadosJson.getStopbit());
        produtoGenerico.setFlowControl(dadosJson.getFlowcontrol());
        produtoGenerico.setTipoChip(EnumTipoChip.getTipoChipByDescricao(dadosJson.getChip()));
        produtoGenerico.setStartAddr(dadosJson.getEndI());
        produtoGenerico.setEndAddr(dadosJson.getEndF());
        // These four models take the 0x7B header, ST_JFL and ESPRESSIF take none, and all others
        // take 0x7D. A chip description that maps to null throws here.
        if (Arrays.equals(produtoGenerico.getCodigoModelo(), EnumEquipamentos.QC_100.getCodigoModelo())
                || Arrays.equals(produtoGenerico.getCodigoModelo(), EnumEquipamentos.QC_101.getCodigoModelo())
                || Arrays.equals(produtoGenerico.getCodigoModelo(), EnumEquipamentos.LZ_530_SF.getCodigoModelo())
                || Arrays.equals(produtoGenerico.getCodigoModelo(), EnumEquipamentos.IRPET_530_SF.getCodigoModelo())) {
            produtoGenerico.setCabecalho(Pacote7B.CABECALHO);
        } else if (produtoGenerico.getTipoChip().equals(EnumTipoChip.ST_JFL) || produtoGenerico.getTipoChip().equals(EnumTipoChip.ESPRESSIF)) {
            produtoGenerico.setCabecalho(null);
        } else {
            produtoGenerico.setCabecalho(Pacote7D.CABECALHO);
        }
        // DadosJson is stored next to the product so that atualizarDadosDoProduto takes its JSON
        // branch.
        principalView.getControlePrincipal().setDadosJson(dadosJson);
        principalView.getControlePrincipal().setProduto(produtoGenerico);
        principalView.getControlePrincipal().getProduto().setIndexProduto(0);
        try {
            ServiceLocator.setNullEmGerenciadorDeComandos();
            ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(ControlePrincipal.getInstance());
        } catch (IOException | ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            new GeradorLog(ex).salvarLog(); //grava no log
            Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * ST and ESPRESSIF do nothing here. ST_JFL connects over serial and, on success, enables open
     * and update and disables connect. All other chip types connect and then show an indeterminate
     * progress dialog with a maximum of 100 and its button enabled.
     */
    public void conectarProduto(EnumEquipamentos produto) {
        switch (produto.getTipoChip()) {
            case ST:
            case ESPRESSIF:
                //Sem conexão prévia para esses chips
                break;
            case ST_JFL:
                try {
                    // The progress dialog is built with the main view as modal parent before
                    // connecting, so it already exists when communication starts.
                    ServiceLocator.getControleBarraDeProgresso(true).configurarBarraDeProgresso(principalView, true);
                    if (ControlePrincipal.getInstance().conectarSerial(principalView.getPortaCom())) {
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(true);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                    }
                } catch (Exception ex) {
                    new GeradorLog(ex).salvarLog(); //grava no log
                    Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            default:
                try {
                    ServiceLocator.getControleBarraDeProgresso(true).configurarBarraDeProgresso(principalView, true);
                    if (ControlePrincipal.getInstance().conectarSerial(principalView.getPortaCom())) {
                        ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(bundle.getString("ControleConexao.barraProgresso.comunicando"), true, 100, false, true, true);
                    }
                } catch (Exception ex) {
                    new GeradorLog(ex).salvarLog(); //grava no log
                    Logger.getLogger(ControleConexao.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
        }
    }

    /**
     * Opens help.html in a web view if the file exists. Labels are filled from one of three
     * sources: the JSON and extracted foto_produto.png, the enum's ";"-separated photo and name
     * lists at indexProduto with the version parsed from the file name, or a no-device image with
     * "..." and an error message. Returns whether a product was set.
     */
    private boolean atualizarDadosDoProduto(File arquivo, JLabel nomeProduto, JLabel versaoFirmware, JLabel labelImagem) {
        EnumEquipamentos produto = principalView.getControlePrincipal().getProduto();
        DadosJson dadosJson = principalView.getControlePrincipal().getDadosJson();
        File arquivoDeHelp = new File("help.html");
        if (arquivoDeHelp.exists()) {
            new SwingFXWebView(arquivoDeHelp.getAbsolutePath(), principalView);
        }
        if (dadosJson != null) {
            labelImagem.setIcon(Util.getUtil().redimensionarImagem(new ImageIcon("foto_produto.png"), 240, 178));
            nomeProduto.setText(dadosJson.getNome());
            versaoFirmware.setText(dadosJson.getVersao_firmware());
            ControlePrincipal.getInstance().setVersaoFirmwareNoNomeDoArquivoHex(dadosJson.getVersao_firmware());
        } else {
            if (produto != null) {
                labelImagem.setIcon(Util.getUtil().redimensionarImagem(new ImageIcon(getClass().getResource(produto.getFoto().split(";")[produto.getIndexProduto()])), 240, 178));
                nomeProduto.setText(produto.getNome().split(";")[produto.getIndexProduto()]);
                versaoFirmware.setText(formatarVersaoFirmwareNoNomeDoArquivoHex(arquivo));
            } else {
                labelImagem.setIcon(new ImageIcon(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "NO_DEVICE.png")));
                nomeProduto.setText("...");
                versaoFirmware.setText("...");
                UtilMensagens.getUtil().mostraMensagem(bundle.getString("ControleConexao.produto.inexistente"), bundle.getString("ControleConexao.arquivo.errado"), null, principalView, true);
            }
        }
        return produto != null;
    }

    /**
     * Takes the last "_" part of the file name, lowercases it, removes every "v", removes ".jfl"
     * (a regex, so the dot matches any character) and collapses spaces. For example,
     * "X_V1.2.3.jfl" gives "1.2.3", which becomes "1.2b3", and "1.2.0" becomes "1.2". The result
     * is also stored in ControlePrincipal.
     */
    public String formatarVersaoFirmwareNoNomeDoArquivoHex(File filePath) {
        String[] dividiArquivo = filePath.getName().split("_");
        String versao
                = removerEspacosExtras(dividiArquivo[dividiArquivo.length - 1].toLowerCase()
                        .replaceAll("v", "")
                        .replaceAll(".jfl", ""));
        String versaoFormatada = "";
        if (ehVersaoValida(versao)) {
            String[] versaoSepara = versao.split("\\.");
            // A third part of "0" drops the suffix; any other third part is appended after "b".
            if (versaoSepara[2].equals("0")) {
                versaoFormatada = versaoSepara[0] + "." + versaoSepara[1];
            } else {
                versaoFormatada = versaoSepara[0] + "." + versaoSepara[1] + "b" + versaoSepara[2];
            }
        } else {
            // An unparsable version still shows a dialog, and the "unknown" text is stored and
            // returned in its place.
            JOptionPane.showMessageDialog(principalView, bundle.getString("ControleConexao.versao.nao.identificada") + versao, bundle.getString("ControleConexao.atencao"), JOptionPane.INFORMATION_MESSAGE);
            versaoFormatada = bundle.getString("ControleConexao.versao.desconhecida");
        }
        ControlePrincipal.getInstance().setVersaoFirmwareNoNomeDoArquivoHex(versaoFormatada);
        return versaoFormatada;
    }

    /**
     * True only for non-empty text that splits on dots into exactly three parts and contains only
     * digits and dots. For example, "1.2.3" passes, while "1.2" and "1.2.a" fail.
     */
    private boolean ehVersaoValida(String texto) {
        boolean ehNumero = true;
        boolean tem2Pontos = false;
        if (texto != null && !texto.isEmpty()) {
            tem2Pontos = (texto.split("\\.").length == 3);
            if (tem2Pontos) {
                for (char caractere : texto.toCharArray()) {
                    if (!Character.isDigit(caractere) && caractere != '.') {
                        ehNumero = false;
                        break;
                    }
                }
            }
        }
        return tem2Pontos && ehNumero;
    }

    /**
     * Drops each space that is followed by another space, drops a final space, then removes one
     * leading space. For example, "a  b " gives "a b", "  x" gives "x" and "" gives "".
     */
    private String removerEspacosExtras(String texto) {
        String[] individual = texto.split("");
        String textoACorrigir = "";
        for (int i = 0; i < individual.length; i++) {
            if (i < individual.length - 1) {
                if (!(individual[i].equals(" ")
                        && individual[i + 1].equals(" "))) {
                    textoACorrigir += individual[i];
                }
            } else {
                if (!individual[i].equals(" ")) {
                    textoACorrigir += individual[i];
                }
                // Runs only on the last character, after the string is complete.
                textoACorrigir = textoACorrigir.startsWith(" ") ? textoACorrigir.replaceFirst(" ", "") : textoACorrigir;
            }
        }
        return textoACorrigir;
    }

    /**
     * True only while abrirExploradorArquivos is decrypting the chosen file.
     */
    public boolean isOpeningFile() {
        return abrindoArquivo;
    }

    /**
     * Returns the language code from Util; the constructor appends it to the bundle name.
     */
    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }
}
