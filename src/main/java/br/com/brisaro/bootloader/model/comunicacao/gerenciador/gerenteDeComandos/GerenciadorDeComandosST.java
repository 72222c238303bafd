/*
 * Manages an update driven by text replies, where each reply is read against the command currently
 * held by ComandosST. Once a protection removal is confirmed, a memory write of
 * update_properties.hex is started, and a successful write reply sets ESCREVEU_MEMORIA. Any
 * unexpected reply is matched against known error texts to choose a specific error state. Binary
 * replies are handled apart from this: each one sends the next step of a four-step serial
 * protection removal. As in the QC100 manager, configurarComunicacaoService must create the static
 * link before any send.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosST;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe responsável pelo controle dos métodos relacionados, conforme
 * necessidade do produto.
 */
public class GerenciadorDeComandosST implements ControleIdioma,
        IGerenciadorDeComandos {

    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    /**
     * Static and separate from the QC100 manager's link: it is shared by all instances of this
     * class and created by configurarComunicacaoService.
     */
    protected static Comunicacao comunicacao;
    public static IMeioComunicacao meioDeComunicacao;

    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    byte[] arquivoLido;
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    /**
     * Argument for the next serial protection removal frame; it cycles 1, 2, 3, 4 and then back to
     * 1.
     */
    private int contador = 1;
    private ResourceBundle bundle;

    /**
     * Construtor
     */
    public GerenciadorDeComandosST() {

        try {

            // Fixed bundle path plus the language acronym. A failure is only logged here, and
            // comando is created afterwards, so it is set even then.
            bundle = ResourceBundle.getBundle("internacionalizacao/GerenciadorDeComandos" +
                    getIdiomaDoSistema());
        } catch (Exception ex) {
            Logger.getLogger(GerenciadorDeComandosST.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.comando = new ComandosST();

    }//fim método

    @Override
    public void processarMensagem(String dados) throws Exception {

        boolean porta = false;

        // The reply is interpreted by which command is current in comando; for any other current
        // command, nothing is done.
        switch (comando.getComandoAtual()) {

            // comando de ativar a protecao de leitura
            case IComando.COMANDO_ESCREVER_MEMORIA:

                // After a write, the reply must contain the protection-inserted text to count as
                // success; anything else falls to the error scan below.
                if (dados.contains(IComando.RESPOSTA_COMANDO_INSERIR_PROTECAO)) {
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);

                } else {
                    porta = true;

                }//fim if

                break;

            // comando de remover a protecao de leitura
            case IComando.COMANDO_PROTEGER_MEMORIA:

                // Once protection removal is confirmed, the write of update_properties.hex is
                // started through the manager that ServiceLocator returns, using the port and
                // product from ControlePrincipal.
                if (dados.contains(IComando.RESPOSTA_COMANDO_REMOVER_PROTECAO)) {

                    ServiceLocator.getGerenciadorDeComandos().getComandoEscreveMemoria
                            (controlePrincipal.getPrincipalView().getPortaCom(),
                                    "update_properties.hex", controlePrincipal.
                            getProduto());

                } else {
                    porta = true;
                }

                break;

        }//fim switch

        // Error texts are tested in order and the first match wins. A port error needs both the
        // literal open-port text and the port-in-use text, and an unmatched reply ends in plain
        // ERRO.
        if (porta) {

            if (dados.contains(IComando.RESPOSTA_COMANDO_ESCREVER_MEMORIA_ERRO)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_ESCREVER_MEMORIA);

            } else if (dados.contains("Error: Cannot open port") && dados.contains(IComando.RESPOSTA_PORTA_COM_EM_USO)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_PORTA_COM_EM_USO);

            } else if (dados.contains(IComando.RESPOSTA_INTERRUPCAO_ATUALIZACAO)) {
                controlePrincipal.configurarEstado(EnumEstado.ATUALIZACAO_INTERROMPIDA);

            } else if (dados.contains(IComando.RESPOSTA_ERRO_EM_ARQUIVO)) {

                // A file error becomes an empty-file or invalid-file state when those texts
                // appear, and generic ERRO otherwise.
                if (dados.contains(IComando.ARQUIVO_VAZIO)) {
                    controlePrincipal.configurarEstado(EnumEstado.ERRO_ARQUIVO_VAZIO);

                } else if (dados.contains(IComando.ARQUIVO_INVALIDO)) {
                    controlePrincipal.configurarEstado(EnumEstado.ERRO_ARQUIVO_INVALIDO);

                } else {
                    controlePrincipal.configurarEstado(EnumEstado.ERRO);

                }//fim if

            } else if (dados.contains(IComando.RESPOSTA_TIME_OUT)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_TIME_OUT);

            } else if (dados.contains(IComando.RESPOSTA_NOME_ARQUIVO_ERRADO)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_NOME_ARQUIVO);

            } else if (dados.contains(IComando.RESPOSTA_COMANDO_PLACA_COM_PROTECAO_ERRO)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_COM_UPGRADE);

            } else if (dados.contains(IComando.RESPOSTA_COMANDO_PLACA_SEM_PROTECAO_ERRO)) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_SEM_UPGRADE);

            } else {
                controlePrincipal.configurarEstado(EnumEstado.ERRO);

            }//fim if

        }//fim if

    }//fim método 

    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal) {
        this.controlePrincipal = controlePrincipal;
    }//fim método                 

    @Override
    public ControlePrincipal getControlePrincipal() {
        return this.controlePrincipal;
    }//fim método   

    /**
     * Método responsável por iniciar uma conexão.
     *
     * @param enumMeioDeConexao Meio de comunicação que será usado no software.
     * @throws IOException Falha ao criar um arquivo.
     * @throws ClassNotFoundException Classe não encontrada.
     * @throws NoSuchMethodException Método não existe.
     * @throws InstantiationException Não é possível instanciar uma classe.
     * @throws IllegalAccessException Não tem acesso ao método.
     * @throws IllegalArgumentException Erro de argumento.
     * @throws InvocationTargetException Código gerado por invocação de método.
     */
    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao)
            throws IOException, ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {

        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosST.enumMeioDeConexao = enumMeioDeConexao;
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;

        try {
            // The previous link is unregistered from its subject before the new one replaces it,
            // so replies reach only one Comunicacao.
            if (comunicacao != null) {
                comunicacao.subject.removeObserver(comunicacao);
            }

            comunicacao = new Comunicacao
                    (this, meioDeComunicacao);

        } catch (Exception ex) {

            // Failures while building the link are logged and swallowed rather than thrown to the
            // caller.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }//fim catch            


    }//fim método

    /**
     * This manager does not use the binary page protocol, so these five commands throw
     * UnsupportedOperationException.
     */
    @Override
    public void getComandoConexao() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoApagarMemoria() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoVerificarFlash() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoPlay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void cancelarEnvioDeComando() throws Exception {
        // Stops sending and closes the link without touching the port, the product or the
        // connection flag.
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }//fim if
    }//fim método 

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {

        // With true, desconectar runs and the connection flag is cleared; with false, only the
        // command in progress is cancelled.
        if (encerrarConexao) {//encerrar conexao
            desconectar();

            if (tirarProduto) {
                controlePrincipal.setProduto(null);
            }//fim if

            controlePrincipal.conectouSerial(false);

        } else {//cancelar comando
            cancelarEnvioDeComando();
        }//fim if

    }//fim método

    @Override
    public void desconectar() throws Exception {
        // Acts only when the link, the medium and ControlePrincipal are all set; only SERIAL
        // closes the port.
        if ((comunicacao != null) && (enumMeioDeConexao != null)
                && (controlePrincipal != null)) {

            comunicacao.encerrarComunicacao();

            switch (enumMeioDeConexao) {

                case SERIAL:
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();

                    break;

            }//fim switch

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.",
                    false, this.getClass());

        }//fim if

    }//fim método

    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2) {
        try {

            // Losing a CLI link gets its own state. For other media, the global flag
            // produtoSemTaxa115200Desprotegido is set and the user is asked to restart the
            // equipment.
            if (enumMeioDeConexao == EnumMeioDeComunicacao.CLI) {
                controlePrincipal.configurarEstado(EnumEstado.ERRO_CLI);

            } else {
                UtilConstanteGlobal.produtoSemTaxa115200Desprotegido = true;
                controlePrincipal.configurarEstado(EnumEstado.ERRO,
                        bundle.
                                getString("GerenciadorDeComandos.reinicie.equipamento"), 
                        "", null); 

            }//fim if

            // The link and the serial port are closed after the state is set, for every medium.
            comunicacao.encerrarComunicacao();

            try {

                CamadaFisica.getCamadaFisica().fecharPortaSerial();

            } catch (InterruptedException ex) {
                // Restores the interrupt flag so that callers on this thread can still see the
                // interruption.
                Thread.currentThread().interrupt();

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }//fim catch

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.",
                    false, this.getClass());

        } catch (Exception ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }//fim try

    }//fim método

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return this.enumMeioDeConexao;
    }//fim método 

    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo,
            EnumEquipamentos produto) {

        // Sends a write command built from the port, file name and product; its text reply is
        // handled by processarMensagem(String).
        comunicacao.enviarDados(comando.montarComandoEscreverNaMemoria
                (porta, arquivo, produto));
    }//fim método

    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto) {

        comunicacao.enviarDados(comando.montarComandoRemoverProtecao
                (porta, produto));
    }//fim método

    /**
     * The parameter hides the field, so this.comando is used and cast to ComandosST to reach the
     * serial-only builder.
     */
    public void getComandoRemoverProtecaoSerial(int comando) {
        comunicacao.enviarDados(((ComandosST) this.comando).
                montarComandoRemoverProtecaoSerial(comando));
    }//fim método

    @Override
    public String getIdiomaDoSistema() throws Exception {

        return Util.getUtil().getSigla_idioma();
    }//fim método

    @Override
    public void processarMensagem(byte[] dados) throws Exception {

        // The bytes' content is ignored, and each binary reply just sends the next removal step.
        // Trace: contador 1 sends 1 and becomes 2, and after 4 is sent it becomes 5 and is reset
        // to 1.
        getComandoRemoverProtecaoSerial(contador);
        contador += 1;

        if (contador == 5) {
            contador = 1;
        }//fim if 

    }//fim método      

}//fim classe
