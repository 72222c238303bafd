/*
 * Runs a firmware update on the LZ530 equipment by sending commands built by ComandosLZ530 over a
 * shared Comunicacao and reacting to each reply in processarMensagem, which switches on the
 * command code in byte 1. The sequence is: connect, whose reply fills ControleLZ530 with id,
 * versions, page size and write range; erase memory; send pages one after another on each ACK;
 * then, depending on the extra-command code from the connect reply, finish, play, or verify the
 * flash checksum and optionally play. A NACK to erase, page or play is resent a limited number of
 * times before the session is cancelled. The connection, medium and medium enum are static, so all
 * instances share them. configurarComunicacaoService must run before any getComando method, and
 * setControlePrincipal must run before replies arrive.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.ControleLZ530;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosLZ530;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GerenciadorDeComandosLZ530 implements ControleIdioma, IGerenciadorDeComandos {

    /*
     * Variaveis Classe
     */
    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    /**
     * Shared by all instances; configurarComunicacaoService replaces it, and each getComando
     * method and desconectar work through whichever instance is current.
     */
    protected static Comunicacao comunicacao;
    /**
     * Taken from CamadaFisica after it has been updated, so it matches the medium chosen in the
     * last configurarComunicacaoService call.
     */
    public static IMeioComunicacao meioDeComunicacao;
    /**
     * Stays null until configurarComunicacaoService runs; desconectar does nothing while it is
     * null and closes the port only when it is SERIAL.
     */
    protected static EnumMeioDeComunicacao enumMeioDeConexao;

    /*
     * Variaveis Global
     */
    byte[] arquivoLido;
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    private ResourceBundle bundle;
    private IControleProduto controleProduto;
    /**
     * Counts consecutive NACKs, and one counter is shared by the erase, page and play commands.
     * Each ACK resets it to 0, and it is reset again after giving up, so the next command starts
     * fresh.
     */
    private int tentativaEnviarComando = 0;
    /**
     * The check happens before the increment, so after the first NACK the command is resent at
     * most three times. The counter goes 0→1, 1→2, 2→3, and a fourth NACK (count 3) cancels.
     */
    private final int NUM_MAX_TENTATIVAS = 3;

    /**
     * Ties this manager to the LZ530 command builder and product data holder. The bundle name is
     * the internationalization path plus "GerenciadorDeComandos" plus the language code. A load
     * failure is logged and saved rather than thrown, which leaves bundle null.
     */
    public GerenciadorDeComandosLZ530() {
        // Inicializa como LZ530 no construtor
        this.comando = new ComandosLZ530();
        this.controleProduto = new ControleLZ530();
        try {
            this.bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "GerenciadorDeComandos" + this.getIdiomaDoSistema());
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public void processarMensagem(byte[] dados) throws Exception {

        // In every reply, byte 1 is the code of the command being answered. Byte 2 is ACK/NACK, or
        // the checksum for verify flash. Codes not listed fall to default and are ignored.
        switch (dados[1]) {
            //Conectar
            case IComando.COMANDO_CONEXAO:
                // The progress bar is closed before the length check, so it closes whether
                // identification succeeds or fails.
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                //Resposta completa com os dados do equipamento
                if (dados.length > 21) {
                    // Resetting the sent-page counter on each full connect reply makes a new
                    // session start the upload count from zero.
                    controleProduto.zerarQtdPaginasEnviadas();
                    //Devido a concordancia do tipo short, o id recebido em bytes deve ser concatenados 
                    controleProduto.setIdProduto(new byte[]{dados[2], dados[3]});
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                    // Hardware version comes from bytes 7–8, the extra-command code from byte 9,
                    // and bytes per address from byte 10.
                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);
                    //Parte alta e parte baixa do tamanho da pagina
                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                    // Start and end write addresses are four bytes each, taken from indexes 13–16
                    // and 17–20. The length check above therefore requires at least 22 bytes even
                    // though index 21 is not read here.
                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});

                    // When the model matches, only the update button stays enabled. The product is
                    // then handed to controlePrincipal and the firmware version label is
                    // refreshed.
                    if (controleProduto.verificarModeloProduto()) {
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                        controlePrincipal.setControleProduto(controleProduto);
                        controlePrincipal.getPrincipalView().getProdutoView().alterarJLabelVersaoFirmware(controleProduto.getVersaoProduto());
                        controlePrincipal.conectouSerial(true);

                        // Product information is shown only when the hex data was organized into
                        // pages and the production property reads exactly "true".
                        if (controlePrincipal.getInterpretadorDeArquivoHex().organizarDadosParaEnvio()) {
                            // Tem que ser true para configurarEstado(ENUM ESTADO) dentro da mostrarInformacoesDoProduto() pegar o produto como LZ530
                            if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")) {
                                controleProduto.mostrarInformacoesDoProduto();
                            }
                        }
                    } else {
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.identificacao"), bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);
                    }
                } else {
                    // A short identification reply disconnects and updates the UI but keeps the
                    // selected product (tirarProduto false), then reports the error.
                    this.cancelar(true, false);
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.preencher.dados"), bundle.getString("GerenciadorDeComandos.equipamento.responde.errado"), null);
                }
                break;
            //Apagar memoria
            case IComando.COMANDO_APAGAR_MEMORIA:
                //Verifica se o equipamento informou que já apagou a memoria
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    // An erase ACK starts the upload with the first page. The false flag is the
                    // same one passed while pages remain to be sent.
                    this.getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(false));

                    //Tentar enviar comando de apagar memória novamente
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // The erase is resent before the counter is incremented. The counter value
                        // only decides whether the next NACK resends again or cancels.
                        this.getComandoApagarMemoria();
                        tentativaEnviarComando++;
                    } else {
                        // After the retries are used up, the connection is dropped without a
                        // separate error message, unlike the play failure below.
                        this.cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            //Enviar pagina
            case IComando.COMANDO_ENVIO_DE_PAGINA:
                //Equipamento enviou mensagem dizendo que gravou o pacote atual na memoria
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    //Incrementa o contador de paginas enviadas
                    controleProduto.incrementarQtdPaginasEnviadas();
                    //Se a quantidade de paginas ainda não foram todas enviadas ou ainda tem uma pagina para ser enviada
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        // With total T and sent count S after the increment, S<T sends the next
                        // page with false and S==T sends one more with true. Only S>T, meaning the
                        // ACK that answers the page sent with true, ends the upload. For T=3, ACKs
                        // bring S to 1 and 2 (next page), 3 (final flag), then 4 (finish).
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(false));
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(true));
                    } else {
                        // The step after the upload is chosen by the extra-command code read from
                        // byte 9 of the connect reply.
                        switch (controleProduto.getCodigoComandoExtra()) {
                            //Somente gravar
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                // Write only: the state goes straight to memory written without
                                // contacting the equipment again.
                                controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                break;
                            //Play
                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                this.getComandoPlay();
                                break;
                            //Verificar Flash e play
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                // Both verify codes send the same verify command. The difference
                                // between them is resolved when the checksum reply arrives.
                                this.getComandoVerificarFlash();
                            default:
                                break;
                        }
                    }
                } //Equipamento não gravou o pacote
                else if (dados[2] == IComando.NACK) {
                    //Tentar enviar comando de escrever na memória novamente
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // On a resend, the final flag is recomputed from the counters. A page that
                        // failed while S==T is therefore resent with true again, and the sent
                        // count is not changed by a NACK.
                        this.getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;
                    } else {
                        this.cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            //Verificar flash
            case IComando.COMANDO_VERIFICAR_FLASH:
                //Lê o checksum da FLASH
                controleProduto.setChecksumFlash(dados[2]);
                //Compara ele com o checksum do arquivo hex
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    //Diferencia verificar e verificar e dar play
                    switch (controleProduto.getCodigoComandoExtra()) {
                        // This checksum reply does not use the retry counter. The only outcomes
                        // are success, play, or an error state.
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                            break;
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            // On a match with the verify-and-play code, play is sent, and its
                            // ACK/NACK is handled in the play case.
                            this.getComandoPlay();
                            break;
                        default:
                            // Any other extra code that reaches a verify reply is reported as an
                            // unrecognized command.
                            controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.verificacao"), bundle.getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);
                    }
                } else {
                    // On a mismatch, both checksums are shown as unsigned values from 0 to 255.
                    // For example, a byte -1 is shown as 255, so the two values can be compared as
                    // the equipment reports them.
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"), bundle.getString("GerenciadorDeComandos.erro.memoria"), "Arquivo=" + Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex()) + " Flash=" + Byte.toUnsignedInt(controleProduto.getChecksumFlash()));
                }
                break;
            //Play
            case IComando.COMANDO_PLAY:
                // A play ACK ends the session successfully. Play is the one command whose
                // exhausted retries also set an explicit error state.
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                } else if (dados[2] == IComando.NACK) {
                    //Tentar enviar comando de play novamente
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        this.getComandoPlay();
                        tentativaEnviarComando++;
                    } else {
                        this.cancelar(true, false);
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.iniciar"), bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal) {
        // Must be set before any reply arrives, because nearly every branch of processarMensagem
        // calls controlePrincipal.
        this.controlePrincipal = controlePrincipal;
    }

    @Override
    public ControlePrincipal getControlePrincipal() {
        return this.controlePrincipal;
    }

    //------------------------------------------ Métodos Principais-------------------------------------------------------------   
    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // The physical layer is updated first so that its meioDeComunicacao already refers to
            // the new medium when it is copied and passed to the new Comunicacao.
            CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosLZ530.enumMeioDeConexao = enumMeioDeConexao;
        GerenciadorDeComandosLZ530.meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;
        try {
            if (GerenciadorDeComandosLZ530.comunicacao != null) {
                // The previous Comunicacao is removed from its subject's observers before being
                // replaced, so it no longer takes part in the subject's notifications.
                GerenciadorDeComandosLZ530.comunicacao.subject.removeObserver(GerenciadorDeComandosLZ530.comunicacao);
            }
            // A new Comunicacao is built from this manager and the current medium. A failure here
            // is logged and saved but not rethrown, leaving the previous reference in place.
            GerenciadorDeComandosLZ530.comunicacao = new Comunicacao(this, GerenciadorDeComandosLZ530.meioDeComunicacao);
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    /**
     * Encerra a comunicacao e fecha a porta serial.
     *
     * @throws Exception
     */
    @Override
    public void desconectar() throws Exception {
        // Does nothing until communication, medium and controlePrincipal are all set. Only the
        // serial medium has its port closed here.
        if ((comunicacao != null) && (enumMeioDeConexao != null) && (controlePrincipal != null)) {
            comunicacao.encerrarComunicacao();
            switch (enumMeioDeConexao) {
                case SERIAL:
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();
                    break;
                default:
                    break;

            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        }
    }

    @Override
    public void getComandoConexao() {
        // These getComando methods send rather than return. They depend on comunicacao already
        // being created by configurarComunicacaoService.
        comunicacao.enviarDados(this.comando.montarComandoConexao());
    }

    @Override
    public void getComandoApagarMemoria() {
        comunicacao.enviarDados(this.comando.montarComandoApagarMemoria());
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        // A null payload sends nothing, so no reply arrives and processarMensagem is not advanced
        // by that call.
        if (payload != null) {
            comunicacao.enviarDados(this.comando.montarComandoEnvioDePagina(endereco, payload));
        }
    }

    @Override
    public void getComandoVerificarFlash() {
        comunicacao.enviarDados(this.comando.montarComandoVerificarFlash());
    }

    @Override
    public void getComandoPlay() {
        comunicacao.enviarDados(this.comando.montarComandoPlay());
    }

    @Override
    public void cancelarEnvioDeComando() throws Exception {
        // Stops the pending send and ends the communication, but leaves the port open and the UI
        // unchanged, unlike cancelar with encerrarConexao true.
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();

        }
    }

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {
        // When true, the link is disconnected, the product is optionally cleared, and the UI is
        // marked as disconnected. When false, only the command in progress is stopped.
        if (encerrarConexao) {
            desconectar();
            if (tirarProduto) {
            controlePrincipal.setProduto(null);
            }
            controlePrincipal.conectouSerial(false);
        } else {
            cancelarEnvioDeComando();
        }
    }

    @Override
    public void tratarDesconexao(String titulo, String mensagem) {
        try {
            // The serial error state is set first, so the UI shows it even if closing the
            // communication or port later throws.
            this.controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);
            comunicacao.encerrarComunicacao();
            try {
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                // restaura o status de interrupção
                Thread.currentThread().interrupt();
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        } catch (Exception ex) {
            // Any other failure during shutdown is logged and saved rather than propagated to the
            // caller.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return enumMeioDeConexao;
    }

    @Override
    public void processarMensagem(String dados) throws Exception {
        // This manager handles only binary replies. The text overload throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        // The language code selects the bundle in the constructor. Because the method is final, a
        // subclass cannot override it and run before its own fields are initialized.
        return Util.getUtil().getSigla_idioma();
    }
}
