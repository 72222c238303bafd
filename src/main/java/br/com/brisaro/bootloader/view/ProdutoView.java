/*
 * Provides the panel where the user picks a firmware hex file, sees the model, firmware version
 * and image it resolves to, and then communicates with, updates or leaves the equipment. The
 * constructor loads the message bundle for the system language, builds the widgets, and has
 * inicializar rearrange them into stacked subpanels and create the ControleConexao that most
 * handlers delegate to. Handlers reach shared state through the ControlePrincipal singleton,
 * ServiceLocator, ControlaBotoes and UtilConstanteGlobal globals. acaoAtualizar may change the
 * chip type of the shared product object for one update and restores it before returning.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleConexao;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.DadosJson;
import br.com.brisaro.bootloader.model.ServiceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Implements ControleIdioma so that getIdiomaDoSistema supplies the language suffix appended to
 * the bundle base name.
 */
public class ProdutoView extends JPanel implements ControleIdioma {

    // INSTANCIA
    private PrincipalView principalView;
    /**
     * Every visible text comes from this bundle; it is loaded in the constructor before any widget
     * reads from it.
     */
    private ResourceBundle bundle;
    /**
     * Created in inicializar, after initComponents has attached the listeners; the hover,
     * file-opening and connection handlers all use it.
     */
    private ControleConexao controleConexao;
    /**
     * The panel made visible again when the user cancels and this panel is emptied.
     */
    private JPanel painelInicial;
    /**
     * Holds the last zoom window opened, so that a new click can hide it before creating another.
     */
    private ImagemZoomView imagemZoomView;

    // BOTOES
    private JButton
            botaoAbrir,
            botaoAtualizar,
            botaoCancelar,
            botaoComunicar;

    // CAIXA DE SELECAO
    private JCheckBox checkBoxPlacaSemProtecao;

    // EXPLORADOR DE ARQUIVOS
    private JFileChooser fileChooser;

    // LABELS
    private JLabel
            labelImagem,
            labelModelo,
            labelValorModelo,
            labelVersaoFirmware,
            labelValorVersaoFirmware;

    // PAINEL
    private JPanel painelPrincipal;

    // CAMPOS DE TEXTO
    private JTextField campoArquivo;

    /**
     * Creates new form ProdutoView
     */
    public ProdutoView(PrincipalView principalView, JPanel painelInicial) {
        try {
            // The bundle name is the base that Util.getInternacionalizacao returns for this class,
            // followed by the language acronym from getIdiomaDoSistema.
            bundle = ResourceBundle.getBundle( Util.getInternacionalizacao(this.getClass()) + this.getIdiomaDoSistema());
        }catch (Exception e){
            // A failure is written both to the application log file and to java.util.logging, and
            // construction then continues with bundle still unset.
            new GeradorLog(e).salvarLog();
            Logger.getLogger(ProdutoView.class.getName()).log(Level.SEVERE, null, e);
        }
        // The order matters: initComponents reads texts from bundle, and inicializar rearranges
        // the widgets that initComponents created.
        this.initComponents();
        this.inicializar(principalView, painelInicial);
    }

    /**
     * Creates every widget, sets its style and texts and wires its listeners, first placing
     * everything on painelPrincipal with absolute positions. reorganizarComponentes later removes
     * painelPrincipal and moves the same widgets into stacked subpanels, so only the styles and
     * listeners set here last.
     */
    private void initComponents() {
        // EXPLORADOR DE ARQUIVOS
        this.fileChooser = new JFileChooser();
        // PAINEL
        this.painelPrincipal = new JPanel();
        // LABELS
        this.labelImagem = new JLabel();
        this.labelModelo = new JLabel();
        this.labelVersaoFirmware = new JLabel();
        this.labelValorModelo = new JLabel();
        this.labelValorVersaoFirmware = new JLabel();
        // CAMPOS
        this.campoArquivo = new JTextField(20);
        // BOTOES
        this.botaoAbrir = new JButton();
        this.botaoAtualizar = new JButton();
        this.botaoCancelar = new JButton();
        this.botaoComunicar = new JButton();
        // CAIXA DE SELECAO
        this.checkBoxPlacaSemProtecao = new JCheckBox();

        // This horizontal layout is replaced by a vertical one in reorganizarComponentes.
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        painelPrincipal.setBackground(new Color(248, 177, 1));
        painelPrincipal.setLayout(new AbsoluteLayout());

        // Shows the no-device picture until opening a file makes ControleConexao set another icon
        // on this label.
        labelImagem.setIcon(new ImageIcon(getClass().getResource( UtilPacotes.getUtilPacotes().getPathFiguras() + "NO_DEVICE.png")));
        // A click opens an enlarged copy of the current icon, and hovering switches the window
        // cursor through alterarCursor.
        labelImagem.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                ProdutoView.this.abrirZoomImagem(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                aoEntrarImagem(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                aoSairImagem(evt);
            }
        });
        // A width and height of -1 make AbsoluteLayout use the component's preferred size.
        painelPrincipal.add(labelImagem, new AbsoluteConstraints(260, 10, -1, -1));

        // The prompt text stays in the field until a file is chosen; validaCampos later inspects
        // this same field.
        campoArquivo.setText(bundle.getString("ProdutoView.selecione.arquivo"));
        // The field is made non-editable in inicializar, so a click here is the other way, besides
        // Abrir, to open the file chooser.
        campoArquivo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                ProdutoView.this.clicarCampoArquivo(evt);
            }
        });
        painelPrincipal.add(campoArquivo, new AbsoluteConstraints(250, 290, 190, 22));

        // Filling of the content area is turned off but the button stays opaque, so the flat dark
        // background is painted as it is; the hover handlers swap that background through
        // ControleConexao.
        botaoAbrir.setBackground(new Color(45, 45, 45));
        botaoAbrir.setForeground(new Color(255, 255, 255));
        botaoAbrir.setText(bundle.getString("ProdutoView.abrir"));
        botaoAbrir.setContentAreaFilled(false);
        botaoAbrir.setFocusPainted(false);
        botaoAbrir.setOpaque(true);
        botaoAbrir.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                aoEntrarBotaoAbrir(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                aoSairBotaoAbrir(evt);
            }
        });
        // Opens the file chooser, which fills the path field, the model and version labels and the
        // image.
        botaoAbrir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ProdutoView.this.acaoAbrirArquivo(evt);
            }
        });
        painelPrincipal.add(botaoAbrir, new AbsoluteConstraints(460, 290, 70, -1));

        botaoAtualizar.setBackground(new Color(45, 45, 45));
        botaoAtualizar.setForeground(new Color(255, 255, 255));
        botaoAtualizar.setText(bundle.getString("ProdutoView.atualizar"));
        botaoAtualizar.setContentAreaFilled(false);
        botaoAtualizar.setFocusPainted(false);
        botaoAtualizar.setOpaque(true);
        botaoAtualizar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                ProdutoView.this.aoEntrarBotaoAtualizar(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                ProdutoView.this.aoSairBotaoAtualizar(evt);
            }
        });
        // Runs the confirmation and update sequence in acaoAtualizar.
        botaoAtualizar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ProdutoView.this.acaoAtualizar(evt);
            }
        });
        painelPrincipal.add(botaoAtualizar, new AbsoluteConstraints(290, 360, 100, -1));

        botaoCancelar.setBackground(new Color(45, 45, 45));
        botaoCancelar.setForeground(new Color(255, 255, 255));
        botaoCancelar.setText(bundle.getString("ProdutoView.cancelar"));
        botaoCancelar.setContentAreaFilled(false);
        botaoCancelar.setFocusPainted(false);
        botaoCancelar.setOpaque(true);
        botaoCancelar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                aoEntrarBotaoCancelar(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                aoSairBotaoCancelar(evt);
            }
        });
        // Cancels pending commands and returns to the initial panel.
        botaoCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ProdutoView.this.acaoCancelar(evt);
            }
        });
        painelPrincipal.add(botaoCancelar, new AbsoluteConstraints(400, 360, 100, -1));

        labelModelo.setFont(new Font("Tahoma", 1, 12));
        labelModelo.setText(bundle.getString("ProdutoView.modelo"));
        painelPrincipal.add(labelModelo, new AbsoluteConstraints(290, 210, 50, -1));

        labelVersaoFirmware.setFont(new Font("Tahoma", 1, 12));
        labelVersaoFirmware.setText(bundle.getString("ProdutoView.versao.firmware"));
        painelPrincipal.add(labelVersaoFirmware, new AbsoluteConstraints(290, 230, 110, -1));

        labelValorModelo.setFont(new Font("Tahoma", 1, 12));
        labelValorModelo.setText("...");
        painelPrincipal.add(labelValorModelo, new AbsoluteConstraints(350, 210, 330, -1));

        labelValorVersaoFirmware.setFont(new Font("Tahoma", 1, 12));
        labelValorVersaoFirmware.setText("...");
        painelPrincipal.add(labelValorVersaoFirmware, new AbsoluteConstraints(400, 230, 340, -1));

        botaoComunicar.setBackground(new Color(45, 45, 45));
        botaoComunicar.setForeground(new Color(255, 255, 255));
        botaoComunicar.setText(bundle.getString("ProdutoView.comunicar"));
        botaoComunicar.setContentAreaFilled(false);
        botaoComunicar.setFocusPainted(false);
        botaoComunicar.setOpaque(true);
        botaoComunicar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                aoEntrarBotaoComunicar(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                aoSairBotaoComunicar(evt);
            }
        });
        // Only connects to the product; it never writes firmware.
        botaoComunicar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                acaoComunicar(evt);
            }
        });
        painelPrincipal.add(botaoComunicar, new AbsoluteConstraints(150, 360, -1, -1));

        this.checkBoxPlacaSemProtecao.setBackground(UtilConstanteGlobal.AMARARELO_JFL);
        // This starting selection is overwritten in reorganizarComponentes according to the
        // production setting.
        this.checkBoxPlacaSemProtecao.setSelected(true);
        this.checkBoxPlacaSemProtecao.setText(bundle.getString("ProdutoView.label.placa.sem.protecao"));
        this.checkBoxPlacaSemProtecao.setToolTipText(bundle.getString("ProdutoView.toolTipText.placa.sem.protecao"));
        this.checkBoxPlacaSemProtecao.setContentAreaFilled(false);
        this.checkBoxPlacaSemProtecao.setFocusPainted(false);

        painelPrincipal.add(checkBoxPlacaSemProtecao, new AbsoluteConstraints(290, 260, -1, -1));

        add(painelPrincipal);
    }

    /**
     * All six hover handlers pass the event and "entered" or "exited" to ControleConexao; they
     * depend on controleConexao, which is set only in inicializar.
     */
    private void aoEntrarBotaoAbrir(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "entered");
    }

    private void aoSairBotaoAbrir(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "exited");
    }

    private void aoEntrarBotaoAtualizar(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "entered");
    }

    private void aoSairBotaoAtualizar(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "exited");
    }

    private void aoEntrarBotaoCancelar(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "entered");
    }

    private void aoSairBotaoCancelar(MouseEvent event){
        controleConexao.mudaCorFundoBotoesMenu(event, "exited");
    }

    /**
     * Passes the chooser, the path field, both value labels, the image label and the Comunicar
     * button to ControleConexao, which fills them from the chosen file.
     */
    private void acaoAbrirArquivo(ActionEvent event){
        controleConexao.abrirExploradorArquivos(this.fileChooser, this.campoArquivo, this.labelValorModelo, this.labelValorVersaoFirmware, this.labelImagem, botaoComunicar);
    }
    
    /**
     * Example: with the force menu item checked and a product of type ST_JFL_V2, the type becomes
     * ST_JFL, the bootloader-protocol flag is cleared, any running command is cancelled and the
     * product is connected. Then, after the user confirms, atualizarFirmware takes its ST_JFL
     * branch, the menu item is unchecked and the type is set back to ST_JFL_V2.
     */
    private void acaoAtualizar(ActionEvent event){
        // Only the forced-bootloader branch changes the chip type on this shared product object.
        // It is set back when this method ends.
        EnumEquipamentos produto = this.principalView.getControlePrincipal().getProduto();

        // All three conditions must hold; a null product or any other chip type leaves forcing off
        // even when the menu item is checked.
        boolean forcouBootloader = this.principalView.isCheckBoxMenuItemForcarBootloaderSelected() && produto != null && produto.getTipoChip() == EnumTipoChip.ST_JFL_V2;
        if(forcouBootloader){
            produto.setTipoChip(EnumTipoChip.ST_JFL);
        }

        if(produto != null && produto.getTipoChip() == EnumTipoChip.ST_JFL){
            // atualizarFirmware reads this global flag to choose between sending the erase command
            // directly and first checking the hex data and showing a progress bar.
            UtilConstanteGlobal.BIBLIOTECA_PROTOCOLO_BOOTLOADER = false;
            // A command already running on the serial link is cancelled before reconnecting; a
            // failure is only logged and the sequence goes on.
            if (ControlePrincipal.getInstance().isConectouSerial()){
                try {
                    ServiceLocator.getGerenciadorDeComandos().cancelar(true, false);
                } catch (Exception e) {
                    new GeradorLog(e).salvarLog();
                    Logger.getLogger(ProdutoView.class.getName()).log(Level.SEVERE, null, e);
                }
            }
            if (this.controleConexao != null){
                // produto was already checked above, so this null check cannot be reached with a
                // null value.
                if (produto != null){
                    // The product is connected only when the path field passes validation.
                    if (this.controleConexao.validaCampos(this.campoArquivo)){
                        controleConexao.conectarProduto(produto);
                    }
                }else {
                    ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.nenhum.arquivo.selecionado"), bundle.getString("ProdutoView.selecione.arquivo.continuar"), null, true);
                    return;
                }
            }
        }
        // This step runs for every chip type; for ST_JFL the connection made above already
        // happened, even if the user then declines the dialog.
        if (this.controleConexao.validaCampos(this.campoArquivo)){
            if (produto != null){
                // The dialog receives three texts: the question, the model line and the firmware
                // version line, both read from the labels filled by the file chooser.
                String[] nomeBotoes = {bundle.getString("ProdutoView.deseja.mesmo.atualizar"),
                        bundle.getString("ProdutoView.modelo") + " " + this.labelValorModelo.getText(),
                        bundle.getString("ProdutoView.versao.firmware") + " " + this.labelValorVersaoFirmware.getText()};

                Integer[] operacaoDosBotoes = {1, 2};

                // Firmware is written only when the user confirms in the dialog.
                if (UtilMensagens.getUtil().mostrarMensagemDeEscolhaDoUsuario( this.principalView, nomeBotoes, UtilConstanteGlobal.NOME_APP, 0, operacaoDosBotoes)){
                    
                    this.atualizarFirmware(produto);

                    // The menu option is cleared, so forcing applies to a single update.
                    if(forcouBootloader){
                        this.principalView.setCheckBoxMenuItemForcarBootloader(false);
                    }
                }
            }else {
                // A valid file path whose product could not be resolved ends here with a message
                // and no update.
                UtilMensagens.getUtil().mostraMensagem(bundle.getString("ProdutoView.produto.inexistente"), bundle.getString("ProdutoView.arquivo.errado"),null, this.principalView, true);
            }
        }
        // This reverses the downgrade above, whether the update ran, was declined or was invalid:
        // the product keeps its own chip type for later updates.
        if(forcouBootloader){
            produto.setTipoChip(EnumTipoChip.ST_JFL_V2);
        }
    }

    /**
     * Cancels through the command manager only if one exists, then empties the panel returned by
     * principalView.getProdutoView(), refreshes the connection buttons, shows the initial panel
     * again and repaints. An exception stops the remaining steps and is only written to
     * java.util.logging.
     */
    private void acaoCancelar(ActionEvent event){
        try {
            if (!ServiceLocator.isGerenciadorDeComandosNull()){
                ServiceLocator.getGerenciadorDeComandos().cancelar(true, true);
            }
            this.principalView.getProdutoView().removeAll();
            this.principalView.habilitaDesabilitaBotoesConexao();
            this.painelInicial.setVisible( true);
            this.principalView.repaintValidate();
        }catch (Exception e){
            Logger.getLogger(ProdutoView.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    private void clicarCampoArquivo(MouseEvent event){
        // The field follows the Abrir button's state, so no chooser opens while Abrir is disabled.
        if (ControlaBotoes.getInstance().isJButtonAbrirHabilitado()){
            this.controleConexao.abrirExploradorArquivos(this.fileChooser, this.campoArquivo, this.labelValorModelo, this.labelValorVersaoFirmware, this.labelImagem, botaoComunicar);
        }
    }

    /**
     * Hides the previous zoom window, so only one is shown, then opens a new one with the current
     * icon and model text.
     */
    private void abrirZoomImagem(MouseEvent event){
        if (this.imagemZoomView != null){
            this.imagemZoomView.setVisible(false);
        }
        this.imagemZoomView = new ImagemZoomView();
        this.imagemZoomView.initialize( this.principalView, this.labelImagem.getIcon(), this.labelValorModelo.getText());
    }

    private void aoEntrarImagem(MouseEvent event){
        // The cursor is set on the whole main window, not just on the image.
        this.alterarCursor("entered");
    }

    private void aoSairImagem(MouseEvent event){
        this.alterarCursor("exited");
    }

    /**
     * Applies the same cancel-then-connect sequence as the ST_JFL branch of acaoAtualizar to any
     * chip type, reading the product from the ControlePrincipal singleton; the bootloader-protocol
     * flag is cleared even when there is no product.
     */
    private void acaoComunicar(ActionEvent event){
        UtilConstanteGlobal.BIBLIOTECA_PROTOCOLO_BOOTLOADER = false;
        EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
        if (ControlePrincipal.getInstance().isConectouSerial()){
            try {
                ServiceLocator.getGerenciadorDeComandos().cancelar(true, false);
            } catch (Exception e) {
                new GeradorLog(e).salvarLog();
                Logger.getLogger(ProdutoView.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        // controleConexao is set in inicializar, so after construction this check always passes.
        if (this.controleConexao != null){
            if (produto != null){
                if (this.controleConexao.validaCampos(this.campoArquivo)){
                    controleConexao.conectarProduto(produto);
                }
            }else {
                ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.nenhum.arquivo.selecionado"), bundle.getString("ProdutoView.selecione.arquivo.continuar"), null, true);
            }
        }
    }

    private void aoEntrarBotaoComunicar(MouseEvent event){
        this.controleConexao.mudaCorFundoBotoesMenu( event, "entered");
    }
    private void aoSairBotaoComunicar(MouseEvent event){
        this.controleConexao.mudaCorFundoBotoesMenu( event, "exited");
    }

    private void inicializar(PrincipalView principalView, JPanel painelInicial ){
        // reorganizarComponentes runs before principalView and controleConexao are assigned; it
        // only touches widgets, the properties file and ControlaBotoes, so this order works.
        this.reorganizarComponentes();

        this.principalView = principalView;
        this.painelInicial = painelInicial;
        this.controleConexao = new ControleConexao(this.principalView);
        // Not editable, so a path can only come from the file chooser.
        this.campoArquivo.setEditable(false);
        this.labelModelo.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    }

    /**
     * Este método é responsável por atualizar o label da versão de firmware,
     * usando os dados do Json ou o nome do arquivo hex
     */
    public void limparCampos(){
        // Only the firmware version label is rewritten; the model label, the path field and the
        // image keep their values. Without JSON data, the field text is taken as a file path and
        // ControleConexao derives the version from that file's name.
        DadosJson dadosJson = ControlePrincipal.getInstance().getDadosJson();
        // Verificamos se a variável dadosJson é nula
        if (dadosJson != null ){
            // Passamos para o labelValorVersaoFirmware a versão de firmware do Json
            this.labelValorVersaoFirmware.setText( dadosJson.getVersao_firmware());
        }else {
            // Pegamos o caminho do campoArquivo e formatamos o texto para colocar no labelValorVersaoFirmware
            this.labelValorVersaoFirmware.setText( this.controleConexao.formatarVersaoFirmwareNoNomeDoArquivoHex( new File(campoArquivo.getText()) ));
        }
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception{
        // Declared final, so the call made in the constructor can never reach a subclass override.
        return Util.getUtil().getSigla_idioma();
    }

    /**
     * Este método é responsável por atualizar o firmware pela interface
     */
    private void atualizarFirmware( EnumEquipamentos equipamento) {
        // Writes nothing if the hex file was marked as bad, and otherwise chooses the write path
        // by chip type. ESPRESSIF and ST go through the command-line connection, the first with no
        // file name and the second with the fixed properties file. ST_JFL sends the memory erase
        // command, and the other types do too, but only once a serial connection exists.
        // Exceptions are logged, and the user gets no message for them.
        try {
            // isErrorAddr is a global set elsewhere, for a hex file that failed to parse or holds
            // an address out of range. When it is set, nothing is written and an error is shown.
            if (!UtilConstanteGlobal.isErrorAddr){
                // The progress bar is configured for every chip type before the write path is
                // chosen.
                ServiceLocator.getControleBarraDeProgresso(true).configurarBarraDeProgresso( this.principalView, true);
                // Escolhe a forma de gravação conforme o tipo de chip do equipamento
                switch (equipamento.getTipoChip()) {
                    case ESPRESSIF:
                        this.principalView.getControlePrincipal().conectarCLI(this.principalView.getPortaCom(), "", equipamento);
                        break;
                    case ST:
                        this.principalView.getControlePrincipal().conectarCLI(this.principalView.getPortaCom(), "update_properties.hex", equipamento);
                        break;
                    case ST_JFL:
                        // With the bootloader-protocol flag set, the erase command is sent at
                        // once, with no check of the hex data and no progress bar; otherwise the
                        // hex file must hold valid data.
                        if(UtilConstanteGlobal.BIBLIOTECA_PROTOCOLO_BOOTLOADER){
                            ServiceLocator.getGerenciadorDeComandos().getComandoApagarMemoria();
                        }else if (ControlePrincipal.getInstance().getInterpretadorDeArquivoHex().haDadosValidosNoArquivoHex()) {
                            // The progress bar is shown before the erase command is sent.
                            ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(bundle.getString("ProdutoView.barraProgresso.atualizando"), false, 100, true, true, true);
                            ServiceLocator.getGerenciadorDeComandos().getComandoApagarMemoria();
                        }else {
                            ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.erro.compatibilidade"), bundle.getString("ProdutoView.arquivo.incompativel"), null, true);
                        }
                        break;
                    default:
                        // Unlike ST_JFL, the remaining chip types must already be connected over
                        // serial, or an error message is shown and nothing is sent.
                        if(ControlePrincipal.getInstance().isConectouSerial()){
                            if(UtilConstanteGlobal.BIBLIOTECA_PROTOCOLO_BOOTLOADER){
                                ServiceLocator.getGerenciadorDeComandos().getComandoApagarMemoria();
                            }else if (ControlePrincipal.getInstance().getInterpretadorDeArquivoHex().haDadosValidosNoArquivoHex()) {
                                ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(bundle.getString("ProdutoView.barraProgresso.atualizando"), false, 100, true, true, true);
                                ServiceLocator.getGerenciadorDeComandos().getComandoApagarMemoria();
                            }else {
                                ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.erro.compatibilidade"), bundle.getString("ProdutoView.arquivo.incompativel"), null, true);
                            }
                        }else{
                            ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.erro.em.comunicacao"), bundle.getString("ProdutoView.equipamento.nao.conectado"), null, true);
                        }
                        break;
                }

            }else {
                ControlePrincipal.getInstance().mostrarMensagem(bundle.getString("ProdutoView.erro.ler.arquivo"), bundle.getString("ProdutoView.endereco.nao.permitido"), null, true);
            }
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
            Logger.getLogger(ProdutoView.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Este método reorganiza compoentes, tornando a tela responsiva e configura o
     * background JPanels
     */
    private void reorganizarComponentes() {
        // Removing everything drops painelPrincipal; when the widgets are added to the new
        // subpanels, Swing takes each one out of its previous parent.
        this.removeAll();

        // Stacks the subpanels top to bottom in the order they are added below.
        this.setLayout( new BoxLayout(this, BoxLayout.PAGE_AXIS));

        JPanel painelImagem = new JPanel();
        painelImagem.add(this.labelImagem);

        JPanel painelBox = new JPanel();
        // This panel is created hidden and passed to ControlaBotoes, which receives it together
        // with the buttons.
        painelBox.setVisible(false);
        painelBox.add(this.checkBoxPlacaSemProtecao);
        
        JPanel painelModelo = new JPanel();
        painelModelo.add(this.labelModelo);
        painelModelo.add(this.labelValorModelo);
        
        JPanel painelVersaoFirmware = new JPanel();
        painelVersaoFirmware.add(this.labelVersaoFirmware);
        painelVersaoFirmware.add(this.labelValorVersaoFirmware);
        
        JPanel painelAbrirArquivo = new JPanel();
        // Only the height of 24 counts: JTextField takes its preferred width from the 20 columns
        // set in the constructor.
        this.campoArquivo.setPreferredSize(new Dimension(20,24));
        painelAbrirArquivo.add(campoArquivo);
        painelAbrirArquivo.add(this.botaoAbrir);
        
        JPanel painelBotoes = new JPanel();
        painelBotoes.add(this.botaoComunicar);
        painelBotoes.add(this.botaoAtualizar);
        painelBotoes.add(this.botaoCancelar);
        
        this.add(painelImagem);

        ArquivoProperties arquivoProperties = new ArquivoProperties();
        // The property must be exactly the string "true". In production mode the checkbox panel is
        // added and the checkbox cleared; otherwise the panel is left out and the checkbox
        // selected.
        if (arquivoProperties.getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")){
            this.add(painelBox);
            this.checkBoxPlacaSemProtecao.setSelected( false);
        }else {
            this.checkBoxPlacaSemProtecao.setSelected(true);
        }

        this.add(painelModelo);
        this.add(painelVersaoFirmware);
        this.add(painelAbrirArquivo);
        this.add(painelBotoes);
        
        this.setBackground( UtilConstanteGlobal.AMARARELO_JFL);

        // Only direct JPanel children are recoloured; the labels and buttons inside them keep
        // their own backgrounds.
        for (Component componente : this.getComponents()){
            if (componente instanceof JPanel){
                componente.setBackground(UtilConstanteGlobal.AMARARELO_JFL);
            }
        }
        // Hands the buttons to the ControlaBotoes singleton and sets the starting state: only
        // Abrir enabled, Atualizar and Comunicar disabled.
        ControlaBotoes.getInstance().setBotoes( this.botaoAbrir, this.botaoComunicar, this.botaoAtualizar, painelBox);
        ControlaBotoes.getInstance().habilitarJButtonAbrir(true);
        ControlaBotoes.getInstance().habilitarJButtonAtualizar( false);
        ControlaBotoes.getInstance().habilitarJButtonComunicar( false);
    }

    private void alterarCursor(String estado){
        // While ControleConexao is opening a file, every enter or exit shows the wait cursor;
        // otherwise "entered" gives the hand and "exited" the default cursor, and any other string
        // changes nothing.
        if (!this.controleConexao.isOpeningFile()){
            switch (estado) {
                case "entered":
                    this.principalView.setCursor( new Cursor(Cursor.HAND_CURSOR) );
                    break;
                case "exited":
                    this.principalView.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
                    break;
                default:
                    break;
            }
            return;
        }
        this.principalView.setCursor( new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Este método é responsável por alterar a JLabel "labelValorVersaoFirmware" para exibir a versão
     *      do firmware do arquivo hex e a versão que esta no modelo
     * @param firmwareDoJson texto do firmware do modelo do equipamento
     */
    public void alterarJLabelVersaoFirmware( String firmwareDoJson){
        String texto1 = bundle.getString("ProdutoView.de") + " ";
        String texto2 = " " + bundle.getString("ProdutoView.para") + " ";
        // Example: with "1.0" from the model and "1.2" taken from the hex file name, the label
        // reads the bundle's "de" text, then 1.0, then the "para" text, then 1.2.
        this.labelValorVersaoFirmware.setText( texto1 + firmwareDoJson + texto2 + ControlePrincipal.getInstance().getVersaoFirmwareNoNomeDoArquivoHex());
    }

}
