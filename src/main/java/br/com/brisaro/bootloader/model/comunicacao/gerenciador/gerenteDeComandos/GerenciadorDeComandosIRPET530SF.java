/*
 * Runs a firmware update over a communication link by reacting to each reply from the device. The
 * connection reply fills a product-data object with the id, versions, page size and address range.
 * Replies to erase, page-write, flash-check and start commands then send the next command, or end
 * the process with a state change. Commands are built by a command builder and sent through a
 * Comunicacao object that configurarComunicacaoService must create first. That object and the
 * physical link are held in static fields shared by all instances. One retry counter is shared by
 * every command kind: it is reset on ACK and allows at most three resends after NACKs.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.ControleIRPET530SF;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosIRPET530SF;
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

public class GerenciadorDeComandosIRPET530SF implements ControleIdioma, IGerenciadorDeComandos {

    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;

    /**
     * Static, so each call to configurarComunicacaoService replaces it for every instance; it
     * stays null until that call, so the send methods need that call first.
     */
    protected static Comunicacao comunicacao;
    public static IMeioComunicacao meioDeComunicacao;
    protected static EnumMeioDeComunicacao enumMeioDeConexao;

    byte[] arquivoLido;

    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    private ResourceBundle bundle;
    private IControleProduto controleProduto;
    /**
     * Counts resends after NACK for the command in progress; it is reset to zero on an ACK or
     * after giving up.
     */
    private int tentativaEnviarComando = 0;
    /**
     * With the strict less-than checks below, a command is resent after its first three NACKs; the
     * fourth NACK in a row cancels.
     */
    private final int NUM_MAX_TENTATIVAS = 3;

    public GerenciadorDeComandosIRPET530SF() {
        comando = new ComandosIRPET530SF();
        controleProduto = new ControleIRPET530SF();
        try {
            // The bundle name joins the internationalization path, "GerenciadorDeComandos" and the
            // language suffix; if loading fails, the error is logged and saved and construction
            // continues with bundle left null.
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "GerenciadorDeComandos" + this.getIdiomaDoSistema());
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Processar Mensagem">
    @Override
    public void processarMensagem(String dados) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processarMensagem(byte[] dados) throws Exception {
        // dados[1] holds the code of the command being answered; replies whose code matches no
        // case are ignored, and dados[2] carries the ACK, NACK or checksum byte.
        switch (dados[1]) {
            // resposta de identificação do equipamento
            case IComando.COMANDO_CONEXAO:
                // The progress bar is closed before the length check, so it also closes when the
                // reply is too short.
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                // The highest index read is 20, so a reply needs at least 22 bytes to pass; a
                // shorter one cancels the connection and reports a wrong answer.
                if (dados.length > 21) {
                    // The sent-page count is reset so a new connection starts paging from zero.
                    controleProduto.zerarQtdPaginasEnviadas();
                    // Reply layout: bytes 2-3 id, 4-6 firmware version, 7-8 hardware version, 9
                    // extra-command code, 10 bytes per address, 11-12 page size, 13-16 start
                    // address, 17-20 end address.
                    controleProduto.setIdProduto(new byte[]{dados[2], dados[3]});
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});

                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});

                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);

                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});

                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});

                    // The buttons switch to update mode and the product is handed to the main
                    // controller only when the model check passes; otherwise only the error state
                    // is set.
                    if (controleProduto.verificarModeloProduto()) {
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                        controlePrincipal.setControleProduto(controleProduto);
                        controlePrincipal.getPrincipalView().getProdutoView().alterarJLabelVersaoFirmware(controleProduto.getVersaoProduto());
                        controlePrincipal.conectouSerial(true);

                        // Product details are shown only when the hex data was organized
                        // successfully and the properties file marks a production build with
                        // "true".
                        if (controlePrincipal.getInterpretadorDeArquivoHex().organizarDadosParaEnvio()) {
                            if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")) {
                                controleProduto.mostrarInformacoesDoProduto();
                            }
                        }
                    } else {
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.identificacao"), bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);
                    }
                } else {
                    cancelar(true, false);
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.preencher.dados"), bundle.getString("GerenciadorDeComandos.equipamento.responde.errado"), null);
                }
                break;
            // resposta ao apagamento da memória
            case IComando.COMANDO_APAGAR_MEMORIA:
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    // After a successful erase, the first page is sent with the flag false, the
                    // same flag used for every page send except the one made when the counters are
                    // equal.
                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(false));
                } else if (dados[2] == IComando.NACK) {
                    // Example: NACKs arriving with the counter at 0, 1 and 2 each resend the
                    // erase; the next NACK finds 3, so the connection is cancelled and the counter
                    // is reset.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoApagarMemoria();
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // resposta ao envio de uma página
            case IComando.COMANDO_ENVIO_DE_PAGINA:
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controleProduto.incrementarQtdPaginasEnviadas();
                    // Example with 4 total pages: ACKs that raise the count to 1, 2 and 3 send
                    // with false; the ACK that raises it to 4 sends with true; the ACK after that
                    // raises it to 5, which exceeds 4 and leads to the finishing step.
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(false));
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(true));
                    } else {
                        // The extra-command code from byte 9 of the connection reply picks the
                        // finish: none ends with memory written, play starts the device, and
                        // either verify code asks for a flash checksum; any other code sends
                        // nothing.
                        switch (controleProduto.getCodigoComandoExtra()) {
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                break;
                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                getComandoPlay();
                                break;
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                getComandoVerificarFlash();
                                break;
                            default:
                                break;
                        }
                    }
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // On NACK the sent count is not changed, and the flag is true only when
                        // the counters are equal, matching the flag of the send being retried.
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // resposta à verificação do checksum da flash
            case IComando.COMANDO_VERIFICAR_FLASH:
                // The one-byte checksum the device reports is compared with the checksum computed
                // from the hex file.
                controleProduto.setChecksumFlash(dados[2]);
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    // Only the two verify codes can lead here; any other code ends in the
                    // unrecognized-command error even though the checksums matched.
                    switch (controleProduto.getCodigoComandoExtra()) {
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                            break;
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            getComandoPlay();
                            break;
                        default:
                            controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.verificacao"), bundle.getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);
                    }
                } else {
                    // Both checksums are shown unsigned, so a byte of -1 appears as 255 in the
                    // error detail.
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"), bundle.getString("GerenciadorDeComandos.erro.memoria"), "Arquivo=" + Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex()) + " Flash=" + Byte.toUnsignedInt(controleProduto.getChecksumFlash()));

                }
                break;
            // resposta ao comando de iniciar (play)
            case IComando.COMANDO_PLAY:
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    // An ACK to play is the last step of a successful update.
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoPlay();
                        tentativaEnviarComando++;
                    } else {
                        // Unlike the other give-up branches, this one also sets an error state
                        // after cancelling.
                        cancelar(true, false);
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.iniciar"), bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
        }
    }
//</editor-fold>

    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal) {
        this.controlePrincipal = controlePrincipal;
    }

    @Override
    public ControlePrincipal getControlePrincipal() {
        return controlePrincipal;
    }

    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The physical layer is updated first so that the medium read two lines below is the newly
        // selected one.
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosIRPET530SF.enumMeioDeConexao = enumMeioDeConexao;
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;
        try {
            // The previous Comunicacao is removed as an observer of its subject before being
            // replaced, so it no longer receives notifications.
            if (comunicacao != null) {
                comunicacao.subject.removeObserver(comunicacao);
            }
            // The new Comunicacao is given this manager and the current medium; failures are
            // logged and saved, not thrown, which leaves the old reference in place.
            comunicacao = new Comunicacao(this, meioDeComunicacao);

        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }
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
    public void getComandoConexao() {
        comunicacao.enviarDados(comando.montarComandoConexao());
    }

    @Override
    public void getComandoApagarMemoria() {
        comunicacao.enviarDados(comando.montarComandoApagarMemoria());
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        // A null payload sends nothing, so no reply arrives to drive the next step of the
        // exchange.
        if (payload != null) {
            comunicacao.enviarDados(comando.montarComandoEnvioDePagina(endereco, payload));
        }
    }

    @Override
    public void getComandoVerificarFlash() {
        comunicacao.enviarDados(comando.montarComandoVerificarFlash());
    }

    @Override
    public void getComandoPlay() {
        comunicacao.enviarDados(comando.montarComandoPlay());
    }

    @Override
    public void cancelarEnvioDeComando() throws Exception {
        // Guarded so that calling it before any communication was configured does nothing.
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }
    }

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {

        // With encerrarConexao true the link is closed and the main controller is told the serial
        // is disconnected, and tirarProduto also clears the product; with false, sending is only
        // stopped and communication ended.
        if (encerrarConexao) {
            this.desconectar();
            if (tirarProduto) {
                controlePrincipal.setProduto(null);
            }
            controlePrincipal.conectouSerial(false);
        } else {
            this.cancelarEnvioDeComando();
        }

    }

    @Override
    public void desconectar() throws Exception {
        // Does nothing unless communication, medium and main controller are all set; only the
        // serial medium has its port closed here, and other media only end communication.
        if (comunicacao != null
                && enumMeioDeConexao != null
                && controlePrincipal != null) {
            comunicacao.encerrarComunicacao();

            switch (enumMeioDeConexao) {
                case SERIAL:
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();
                    break;
            }

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        }
    }

    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2) {
        // The error state is set first, then communication is ended and the serial port closed
        // whatever the medium.
        try {
            controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);
            comunicacao.encerrarComunicacao();

            try {
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                // The interrupt flag is restored so callers up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        } catch (Exception e) {
            // The method declares no exception, so any other failure is logged and saved here
            // instead of being thrown.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }
    }

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return enumMeioDeConexao;
    }

    /**
     * Recupera o idioma do sistema.
     *
     * @return String informando o idioma do sistema.
     */
    @Override
    final public String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }
}
