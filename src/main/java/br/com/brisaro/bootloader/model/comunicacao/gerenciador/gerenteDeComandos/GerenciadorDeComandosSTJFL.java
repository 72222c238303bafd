/*
 * Runs a bootloader firmware update by reacting to each response message from the device and
 * choosing the next command to send. configurarComunicacaoService must run first: it selects the
 * physical medium through CamadaFisica and builds the Comunicacao, passing it this object and the
 * medium. The connection reply fills the shared product controller with the device's parameters.
 * Erase and page-write acknowledgements then walk through the pages that controller prepares. The
 * device's extra-command code decides whether the run ends in a plain success state, a start
 * command or a flash checksum check. Erase, page and start retries all share one counter.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.ControleGenerico;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosGenerico;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;
import br.com.brisaro.bootloader.nuvem.BootloaderNuvem;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GerenciadorDeComandosSTJFL implements ControleIdioma, IGerenciadorDeComandos {

    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    /**
     * Static, so every instance shares one link. It is null until configurarComunicacaoService
     * runs, and the send methods below use it without a null check.
     */
    protected static Comunicacao comunicacao;
    /**
     * Copied from CamadaFisica after it has switched medium, so it always matches the last medium
     * selected here.
     */
    public static IMeioComunicacao meioDeComunicacao;

    /**
     * Static and set only by configurarComunicacaoService; desconectar reads it to decide whether
     * a serial port must be closed.
     */
    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    byte[] arquivoLido;
    /**
     * Builds the byte frames for page, verify and start commands; the generic implementation is
     * fixed in the constructor.
     */
    private IComando comando;
    /**
     * Must be set through setControlePrincipal before any reply is processed, because almost every
     * branch of processarMensagem updates state or UI through it.
     */
    protected ControlePrincipal controlePrincipal;
    /**
     * Stays null if loading in the constructor fails; the error branches read all their messages
     * from it.
     */
    private ResourceBundle bundle;
    /**
     * Holds the parameters read from the connection reply plus the cursor of pages sent. It is
     * handed to controlePrincipal and to BootloaderNuvem, so they see the same page counts.
     */
    private IControleProduto controleProduto;
    /**
     * A single counter for erase, page and start retries. It is reset to 0 on every ACK and again
     * when retries run out, so one command's failures never carry over to the next command.
     */
    private int tentativaEnviarComando = 0;
    /**
     * The counter is checked before it grows: NACKs seen at counts 0, 1 and 2 each trigger a
     * resend, and the NACK at count 3 cancels. That gives one first send plus at most three
     * resends.
     */
    private final int NUM_MAX_TENTATIVAS = 3;

    /**
     * Created by getComandoConexao, and each call replaces it; getComandoApagarMemoria relies on
     * it already existing.
     */
    private BootloaderNuvem bootloaderNuvem;

    /**
     * Fixes the generic command builder and product controller for the life of this object. It
     * loads the message bundle named by the i18n path plus "GerenciadorDeComandos" plus the
     * language code; a failure is logged and saved, not rethrown.
     */
    public GerenciadorDeComandosSTJFL() {
        comando = new ComandosGenerico();
        controleProduto = new ControleGenerico();
        try {
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "GerenciadorDeComandos" + getIdiomaDoSistema());

        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    // Codigo de comando extra: 0 = so gravar, 1 = gravar e iniciar, 2/3 = verificar flash (2 fica, 3 inicia)
    @Override
    public void processarMensagem(byte[] dados) throws Exception {
        // dados[1] is the response code; dados[0] is never read here, and a message shorter than
        // two bytes throws before any case runs.
        switch (dados[1]) {
            // The progress bar closes before the length check, so it closes even for a short,
            // rejected reply.
            case IComando.COMANDO_CONEXAO://informacoes do equipamento
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                // Needs bytes 2 to 25: id 2 bytes, firmware version 3, hardware 2, extra code 1,
                // bytes per address 1, page size 2, start address 4, end address 4, boot type 1
                // and serial 4. That is 24 bytes after the two header bytes, so 26 in all.
                if (dados.length >= 26) {
                    // Resets the page cursor so a new connection always starts sending from the
                    // first page.
                    controleProduto.zerarQtdPaginasEnviadas();
                    controleProduto.setIdProduto(new byte[]{dados[2], dados[3]});
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);
                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});
                    controleProduto.setTipoDeBoot(dados[21]);
                    controleProduto.setNumeroSerie(new byte[]{dados[22], dados[23], dados[24], dados[25]});
                    // Only a reply that passes verificarModeloProduto unlocks the update button
                    // and hands the controller to controlePrincipal; otherwise the state becomes
                    // an identification error and the buttons are left as they were.
                    if (controleProduto.verificarModeloProduto()) {
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                        controlePrincipal.setControleProduto(controleProduto);
                        controlePrincipal.getPrincipalView().getProdutoView().alterarJLabelVersaoFirmware(controleProduto.getVersaoProduto());
                        controlePrincipal.conectouSerial(true);
                        // Product details are shown only when the hex data is organised and the
                        // property VERSAO_DA_PRODUCAO holds exactly "true".
                        if (controlePrincipal.getInterpretadorDeArquivoHex().organizarDadosParaEnvio()) {
                            if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")) {
                                controleProduto.mostrarInformacoesDoProduto();
                            }
                        }
                    } else {
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.identificacao"), bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);
                    }
                } else {
                    // A reply shorter than 26 bytes closes the connection but keeps the selected
                    // product (tirarProduto false) before the error is shown.
                    cancelar(true, false);
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.preencher.dados"), bundle.getString("GerenciadorDeComandos.equipamento.responde.errado"), null);
                }
                break;
            // Erase reply; its ACK starts the page transfer. Any third byte other than ACK or NACK
            // is ignored.
            case IComando.COMANDO_APAGAR_MEMORIA://resposta ao apagar memoria
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    // The false flag asks for a page that is not the last. A null result is
                    // treated as nothing to send for that page, and the loop below skips ahead.
                    List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                    if (dadosParaEnviar != null) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                    } else {
                        // Each pass advances the cursor and retries. The loop ends when a page
                        // yields data, or when the cursor reaches or passes the total and the run
                        // finishes. Example: total 4 with pages 0 to 3 empty gives sent 1, 2 and 3
                        // with null results, then 4 equals 4, so the last page is requested with
                        // true.
                        while (dadosParaEnviar == null) {
                            controleProduto.incrementarQtdPaginasEnviadas();
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {//ainda nao enviou todas as paginas
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                }
                            } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {//ultima pagina
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                } else {
                                    // Ending step chosen by the device's extra code. Any code
                                    // outside these cases matches no branch, so no state is set
                                    // and no command is sent.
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
                                    }
                                }
                                break;
                            } else {//todas as paginas foram enviadas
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
                                }
                                break;
                            }
                        }
                    }
                    break;

                } else if (dados[2] == IComando.NACK) {//caso o comando deu erro
                    // Resends the erase through BootloaderNuvem. After the retries run out the
                    // connection closes without setting an explicit error state here.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoApagarMemoria();
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                    break;
                }
                break;
            // Page reply. On ACK the cursor advances first, so the comparisons below already count
            // the page just confirmed.
            case IComando.COMANDO_ENVIO_DE_PAGINA://resposta ao envio de pagina
                if (dados[2] == IComando.ACK) {//dados enviados com sucesso
                    tentativaEnviarComando = 0;
                    controleProduto.incrementarQtdPaginasEnviadas();
                    // More pages remain. Empty pages are skipped with the same loop as after the
                    // erase.
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {//ainda nao enviou todas as paginas
                        List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            while (dadosParaEnviar == null) {
                                controleProduto.incrementarQtdPaginasEnviadas();
                                if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {//ainda nao enviou todas as paginas
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    }
                                } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {//ultima pagina
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    } else {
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
                                        }
                                    }
                                    break;
                                } else {//todas as paginas foram enviadas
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
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {//ultima pagina
                        List dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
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
                            }
                        }
                        break;
                    } else {//todas as paginas foram enviadas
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
                        }
                    }
                    break;

                } else if (dados[2] == IComando.NACK) {//caso o comando deu erro
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // The cursor does not move on a NACK, so the same page is rebuilt and
                        // resent. The last-page flag is recomputed from the same comparison used
                        // on ACK.
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                    break;
                }
                break;
            // The device returns a one-byte checksum, compared byte for byte with the one computed
            // from the hex file.
            case IComando.COMANDO_VERIFICAR_FLASH://checksum da flash
                controleProduto.setChecksumFlash(dados[2]);
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    // A match only succeeds for the two verify codes. Any other extra code
                    // reaching here is reported as an unrecognised command.
                    switch (controleProduto.getCodigoComandoExtra()) {
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                            break;
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            getComandoPlay();
                            break;
                        default:
                            controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.verificacao"), bundle.getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);
                            break;
                    }
                    break;
                }
                // A mismatch shows both checksums unsigned, so a byte of 0xF0 (−16 as a Java byte)
                // prints as 240.
                controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"), bundle.getString("GerenciadorDeComandos.erro.memoria"), "Arquivo=" + Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex()) + " Flash=" + Byte.toUnsignedInt(controleProduto.getChecksumFlash()));
                break;
            // Start reply. Unlike the erase and page cases, running out of retries here also sets
            // an explicit error state after closing the connection.
            case IComando.COMANDO_PLAY://resposta ao play
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoPlay();
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.iniciar"), bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
        }
    }

    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal) {
        this.controlePrincipal = controlePrincipal;
    }

    @Override
    public ControlePrincipal getControlePrincipal() {
        return this.controlePrincipal;
    }

    /**
     * Order matters: CamadaFisica switches medium before its meioDeComunicacao field is copied.
     * The old Comunicacao is removed from its subject's observers before a new one replaces it. A
     * failure building the new one is logged and swallowed.
     */
    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosSTJFL.enumMeioDeConexao = enumMeioDeConexao;
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;
        try {
            if (comunicacao != null) {
                comunicacao.subject.removeObserver(comunicacao);
            }
            comunicacao = new Comunicacao(this, meioDeComunicacao);
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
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

    /**
     * Sends nothing directly here. It builds a new BootloaderNuvem over the current link,
     * controller and product controller, and that object must exist before any erase is requested.
     */
    @Override
    public void getComandoConexao() {
        bootloaderNuvem = new BootloaderNuvem(comunicacao, controlePrincipal, controleProduto, false);
    }

    /**
     * The erase, both the first request and every NACK retry, is delegated to
     * BootloaderNuvem.atualizar.
     */
    @Override
    public void getComandoApagarMemoria() {
        bootloaderNuvem.atualizar();
    }

    /**
     * A null payload sends nothing.
     */
    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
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

    /**
     * Stops any pending send before closing the link. It does nothing when no link has been
     * configured yet.
     */
    @Override
    public void cancelarEnvioDeComando() throws Exception {
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }
    }

    /**
     * With encerrarConexao true it disconnects, optionally clears the selected product and marks
     * the serial link as down. With false it only stops sending and closes the link, and the UI
     * state is left untouched. Every exhausted retry above passes (true, false).
     */
    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {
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

    /**
     * Does nothing unless link, medium and controller are all set. Only the SERIAL medium also
     * closes the port, so other media only close the link.
     */
    @Override
    public void desconectar() throws Exception {
        if (comunicacao != null && enumMeioDeConexao != null && controlePrincipal != null) {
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

    /**
     * Both message parameters are ignored. ERRO_SERIAL is set before the link is closed, and the
     * serial port is closed whatever medium is in use. An interruption restores the thread's
     * interrupt flag, and any other failure is logged rather than propagated.
     */
    @Override
    public void tratarDesconexao(String messagemArquivo, String mensagemParaUsuario) {
        try {
            controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);
            comunicacao.encerrarComunicacao();
            try {
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return enumMeioDeConexao;
    }

    /**
     * Final, since the constructor calls it to build the bundle name, so a subclass cannot change
     * that lookup.
     */
    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }

    @Override
    public void processarMensagem(String dados) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
