package br.com.brisaro.bootloader.controller;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.interpretadorArquivoHex.InterpretadorArquivoHex;
import br.com.brisaro.bootloader.model.DadosJson;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosST;
import br.com.brisaro.bootloader.model.comunicacao.meio.Serial;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.bootloader.view.PrincipalView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;

/**
 * Classe controladora da tela principal
 */
public class ControlePrincipal implements ControleIdioma {

    private static volatile ControlePrincipal instancia;
    private PrincipalView telaPrincipal;
    private boolean portaConectada;
    ResourceBundle bundle;
    private EnumEquipamentos produto;
    private ArrayList<Byte> dadosArquivoHexBytes;
    private IControleProduto controleProduto;
    private boolean serialConectado = false;
    private InterpretadorArquivoHex interpretadorArquivo;
    private String versaoFirmwareArquivo;
    private DadosJson dadosJson;

    /**
     * Construtor privado da classe controladora principal
     *
     * @throws Exception Caso haja erro a ser informado
     */
    private ControlePrincipal() throws Exception{
       
        // The bundle name is the internationalization base for this class plus the system language
        // code; any exception here propagates out of the constructor, and getInstance then leaves
        // the instance null.
        this.bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(this.getClass()) + this.getIdiomaDoSistema());
    }

    /**
     * Retorna a instância única, criada sob demanda de forma sincronizada
     *
     * @return A instância de controle
     */
    public static ControlePrincipal getInstance() {

        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances. The field
        // is volatile, so a thread that skips the lock sees a fully built instance.
        if (ControlePrincipal.instancia == null) {
            synchronized (ControlePrincipal.class) {
                if (ControlePrincipal.instancia == null) {
                    try {
                        ControlePrincipal.instancia = new ControlePrincipal();
                    } catch (Exception ex) {

                        // A failed construction is only logged, so getInstance returns null and
                        // will retry construction on the next call.
                        ex.printStackTrace(System.err);
                        new GeradorLog(ex).salvarLog();

                    }
                }
            }
        }
        return ControlePrincipal.instancia;
    }

    /**
     * Abre a tela principal de forma assincrona
     *
     * @throws Exception Caso haja Erro a ser informado
     */
    public void abreTelaPrincipal() throws Exception {

        // The view is built and shown on the Swing event thread; abreTelaPrincipal returns before
        // the window exists, so telaPrincipal stays null until this task runs.
        SwingUtilities.invokeLater(() -> {
            try {

                this.telaPrincipal = new PrincipalView();

                // The physical layer is configured for the detected processor after the view
                // exists and before it becomes visible.
                CamadaFisica.getCamadaFisica().atualizarCamadaFisica(Serial.verificarProcessador());

                this.telaPrincipal.setVisible(true);
            } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | InvocationTargetException ex) {
                // Only reflection-related exceptions are caught here; any other runtime exception
                // escapes to the event thread.
                ex.printStackTrace(System.err);
                new GeradorLog(ex).salvarLog();

            }
        });
    }

    /**
     * Faz a conexão com a porta serial
     *
     * @param porta - A porta do computador que será feita a conexão
     * @return true/false - Caso a porta tenha ou não sido conectada
     * @throws Exception - Informa os possíveis problemas que venham a ocorrer
     */
    protected boolean conectarSerial(String porta) throws Exception {
        // The properties file is tied to the main view, which must already exist when this runs.
        ArquivoProperties properties = new ArquivoProperties(this.telaPrincipal);

        // The command manager must be set to the serial medium before the port is opened and
        // before any command is issued.
        ServiceLocator.getGerenciadorDeComandos().configurarComunicacaoService(Serial.verificarProcessador());

        this.conectarPorta(porta);

        // The port is remembered only after a successful open, so a failed attempt never
        // overwrites the saved PORTA_COM.
        if (this.isPortaConectada()) {
            properties.saveData(ArquivoProperties.PORTA_COM, porta);
            // The flag is reset right after use, so each connection attempt starts from false and
            // a later failure cannot see a stale true.
            this.setPortaConectada(false);

            // The command manager needs this controller registered before the connection command
            // runs, to report state back.
            ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(this);

            ServiceLocator.getGerenciadorDeComandos().getComandoConexao();

            return true;
        }
        return false;
    }

    /**
     * Conectar a CLI
     *
     * @param porta Porta COM utilizada para comunicar com o equipamento.
     * @param arquivo Localização do arquivo .HEX
     * @param produto Propriedades do Produto
     * @throws Exception Caso haja erro a ser informado
     */
    public void conectarCLI(String porta, String arquivo, EnumEquipamentos produto) throws Exception {

        // The chip type selects the flow: ST goes through the CLI or serial protection removal,
        // ESPRESSIF always through the CLI, and any other type does nothing.
        switch (produto.getTipoChip()) {
            case ST:               
                //Taxa de 115200 ou produto desprotegido: atualização via CLI
                if (produto.getTaxa().equals("115200") || UtilConstanteGlobal.produtoSemTaxa115200Desprotegido) {                   
                    
                    //Configura a barra de progresso
                    ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(
                            this.bundle.getString("ControlePrincipal.atualizando"),
                            false,
                            100,
                            true, true, true);

                    //Configura a comunicação via CLI
                    ServiceLocator.getGerenciadorDeComandos().configurarComunicacaoService(EnumMeioDeComunicacao.CLI);
                    
                    ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(this);

                    //Verifica se é uma atualização
                    if (ControlaBotoes.getInstance().isJCheckBoxUpgradeNaoSelecionado()) {
                        // With the upgrade box not selected the memory is written directly;
                        // otherwise protection is removed first.
                        ServiceLocator.getGerenciadorDeComandos().getComandoEscreveMemoria(porta, arquivo, produto);
                    } else {

                        ServiceLocator.getGerenciadorDeComandos().getComandoRemoverProtecao(porta, produto);

                    }                                      
                }else{
                    // Below 115200 on a protected product the CLI path is not used; the port is
                    // opened by this program and protection removal goes over serial.
                    ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(
                            this.bundle.getString("ControlePrincipal.iniciando"),
                            true,
                            100,
                            false, true, true);
                    
                    ArquivoProperties properties = new ArquivoProperties(this.telaPrincipal);

                    // Same order as conectarSerial: set the medium, open the port, then save the
                    // port and register this controller only on success.
                    ServiceLocator.getGerenciadorDeComandos().configurarComunicacaoService(Serial.verificarProcessador());

                    this.conectarPorta(porta);

                    if (this.isPortaConectada()) {
                        properties.saveData(ArquivoProperties.PORTA_COM, porta);
                        this.setPortaConectada(false);

                        // The cast assumes the ST command manager is the one currently registered,
                        // which holds only on this ST branch.
                        ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(this);
                        //Envia o comando de remoção de proteção via serial com o parâmetro 0
                        ((GerenciadorDeComandosST) ServiceLocator.getGerenciadorDeComandos()).getComandoRemoverProtecaoSerial(0);
                    }                
                }
            break;
            case ESPRESSIF:
                //Configura a barra de progresso
                ServiceLocator.getControleBarraDeProgresso(false).mostrarBarraDeProgresso(
                        this.bundle.getString("ControlePrincipal.atualizando"),
                        false,
                        100,
                        true, true, true);

                //Configura a comunicação via CLI
                ServiceLocator.getGerenciadorDeComandos().configurarComunicacaoService(EnumMeioDeComunicacao.CLI);

                //Configura controle principal 
                ServiceLocator.getGerenciadorDeComandos().setControlePrincipal(this);

                //Chama comando de upload para firmware da Espressif não precisa remover proteção
                ServiceLocator.getGerenciadorDeComandos().getComandoEscreveMemoria(porta, "", produto);
            break;            
            default:
            break;
        }
        
    }

    /**
     * Método para alterar o estado do status do software
     *
     * @param estado - O estado que será passado para a classe responsável
     */
    public void configurarEstado(EnumEstado estado) {
        // Requires the main view to exist; before abreTelaPrincipal has run its task this throws
        // NullPointerException.
        this.telaPrincipal.configurarEstado(estado);

    }

    /**
     * Método passar a string de status a ser exibida na tela principal
     *
     * @param estado - O estado do status não interfere na string de saída,
     * porém muda a cor de saída
     * @param erroDescricao1 - Primeira linha de informação do status
     * @param erroDescricao2 - Segunda linha de informação do status
     * @param erroDescricao3 - Terceira linha e ultima possível
     */
    public void configurarEstado(EnumEstado estado, String erroDescricao1, String erroDescricao2, String erroDescricao3) {

        this.telaPrincipal.configurarEstado(estado, erroDescricao1, erroDescricao2, erroDescricao3);
    }

    /**
     * Conecta a porta selecionada
     *
     * @param porta Porta a ser conectada
     * @throws Exception - Informa o problema de conexão
     * @throws TooManyListenersException - Muitos listeners abertos
     * @throws IOException - Problema de IO
     * @throws InterruptedException - Problema de conexão finalizando o
     * processo
     */
    private void conectarPorta(String porta) throws Exception, TooManyListenersException, IOException, InterruptedException{

        // The open result becomes the connected flag, which callers read right after this call.
        this.setPortaConectada(CamadaFisica.getCamadaFisica().abrirPortaSerial(porta));

        if (!this.isPortaConectada()) {
            // On failure the user sees a two-line error; the third line is left null.
            ControlePrincipal.getInstance(
            ).configurarEstado(EnumEstado.ERRO,
                    this.bundle.getString("ControlePrincipal.Falha.na.conexao"),
                    this.bundle.getString("ControlePrincipal.disponibilidade.da.porta"),
                    null);
        }
    }

    /**
     * @return Boolean informando o estado da porta
     */
    private boolean isPortaConectada() {
        return this.portaConectada;
    }

    /**
     * Altera o estado da porta
     *
     * @param portaConectada true/false - Informa o novo estado da porta
     */
    private void setPortaConectada(boolean portaConectada) {
        this.portaConectada = portaConectada;
    }

    /**
     * Mostra uma mensagem passada como parâmetro
     *
     * @param mensagem1 - Primeira linha da mensagem
     * @param mensagem2 - Segunda linha da mensagem
     * @param mensagem3 - Terceira e ultima linha da mensagem caso passado
     * @param withError tipo da mensagem - true: erro, false informação
     */
    public void mostrarMensagem(String mensagem1, String mensagem2, String mensagem3, boolean withError) {

        UtilMensagens.getUtil().mostraMensagem(mensagem1, mensagem2, mensagem3, this.telaPrincipal, withError);

    }

    /**
     * @return a tela principal atualmente utilizada
     */
    public PrincipalView getPrincipalView() {
        return this.telaPrincipal;
    }

    /**
     * Selecionar o produto a ser atualizado
     *
     * @param produto Produto a ser atualizado
     */
    public void setProduto(EnumEquipamentos produto) {
        this.produto = produto;
    }

    /**
     * Recuperar o produto que está selecionado no momento para ser atualizado
     *
     * @return Produto - O produto atualmente selecionado
     */
    public EnumEquipamentos getProduto() {
        return this.produto;
    }

    /**
     * Informa os bytes de dados que será utilizado na atualização
     *
     * @param dadosArquivoHex Os dados do arquivo .HEX, trasferidos em bytes
     * para ser utilizado na atualização
     */
    public void setDadosArquivoHex(ArrayList<Byte> dadosArquivoHex) {
        this.dadosArquivoHexBytes = dadosArquivoHex;
    }

    /**
     * Recupera os dados do arquivo .HEX em bytes para ser utilizado na
     * atualização
     *
     * @return ArrayList<Byte> - Que contem os dados transferidos do arquivo .HEX
     * em bytes
     */
    public ArrayList<Byte> getDadosArquivoHex() {
        return this.dadosArquivoHexBytes;
    }

    /**
     * Informa a interface que será utilizada durante o controle dos produtos
     *
     * @param controleProduto Interface já com a classe a ser utilizada no momento
     *                        do acesso aos dados.
     */
    public void setControleProduto(IControleProduto controleProduto) {
        this.controleProduto = controleProduto;
    }

    /**
     * Recuperar a interface selecionada para comunicação com o produto
     *
     * @return IControleProduto - Interface já com a classe a ser utilizada
     */
    public IControleProduto getControleProduto() {
        return this.controleProduto;
    }

    /**
     * Informa o estado da conexão com a porta serial
     *
     * @param conectouSerial informa se a serial esta aberta ou fechada
     */
    public void conectouSerial(boolean conectouSerial) {
        this.serialConectado = conectouSerial;
    }

    /**
     * @return true/false - Retorna se está ou não conectado. Desconsiderando
     * falhas de comunicação com o equipamento
     */
    public boolean isConectouSerial() {
        return this.serialConectado;
    }

    /**
     * Informa o interpretador do arquivo HEX para ser utilizado em outros pontos
     *
     * @param in Classe pronta para a informação com a gerência do arquivo HEX
     */
    public void setInterpretadorDeArquivoHex(InterpretadorArquivoHex in) {
        this.interpretadorArquivo = in;
    }

    /**
     * Recupera a classe de interação com o arquivo HEX
     *
     * @return A classe controladora do arquivo HEX
     */
    public InterpretadorArquivoHex getInterpretadorDeArquivoHex() {
        return this.interpretadorArquivo;
    }

    /**
     * Informa a versão do firmware presente no nome do arquivo *.hex
     *
     * @param versaoFirmwareNoNomeDoArquivoHex - String para ser informada a versão do Firmware
     */
    protected void setVersaoFirmwareNoNomeDoArquivoHex(String versaoFirmwareNoNomeDoArquivoHex) {
        this.versaoFirmwareArquivo = versaoFirmwareNoNomeDoArquivoHex;
    }

    /**
     * Retorna a versão do Firmware no arquivo *.hex caso exista
     *
     * @return String com a versao do Firmware
     */
    public String getVersaoFirmwareNoNomeDoArquivoHex() {
        return versaoFirmwareArquivo;
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {

        return Util.getUtil().getSigla_idioma();

    }

    /**
     * Informa o objeto contendo os dados do JSON
     *
     * @param dadosJson - Info contidas vindas do JSON
     */
    public void setDadosJson(DadosJson dadosJson) {
        this.dadosJson = dadosJson;
    }

    /**
     * Recupera o objeto com os dados lidos do JSON.
     * @return Dados do JSON
     */
    public DadosJson getDadosJson() {
        return dadosJson;
    }

}
