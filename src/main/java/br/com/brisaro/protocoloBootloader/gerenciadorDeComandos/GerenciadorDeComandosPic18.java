/*
 * Handles each reply from a PIC18 device during a bootloader session. It picks a branch from the
 * command last sent and moves the update through connection, memory erase, page-by-page sending,
 * flash check and play. The constructor builds a product-specific controller by reflection and
 * registers it in the shared BootloaderDados singleton, which also holds the command state and
 * sends the next command. The controller keeps the page counters, the address range and the
 * checksums that processarMensagem reads and advances. Once the error flag is set, every later
 * reply is ignored, and the retry counter allows up to three resends of a failed command.
 */
package br.com.brisaro.protocoloBootloader.gerenciadorDeComandos;

import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.controles.IControleProduto;
import br.com.brisaro.protocoloBootloader.enums.Erro;
import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.enums.Remetente;
import br.com.brisaro.protocoloBootloader.exception.ProtocoloBootloaderException;
import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps per-session state across calls, so one instance must handle every reply of one session in
 * arrival order.
 */
public class GerenciadorDeComandosPic18 implements IGerenciadorDeComandos {

    /**
     * Stays null when the reflective construction in the constructor throws, because the exception
     * is only logged.
     */
    private IControleProduto controleProduto;
    /**
     * Shared by the play, page-send and erase branches. It returns to zero on a positive reply, so
     * a failure in one step can use up retries counted in another only while no positive reply
     * comes in between.
     */
    private int tentativaEnviarComando = 0;
    /**
     * The counter values 0, 1 and 2 each allow one resend, so the fourth consecutive failure
     * reports the error.
     */
    private final int NUM_MAX_TENTATIVAS = 3;
    private ProtocoloBootloader protocoloBootloader;
    /**
     * Nothing shown clears this flag, so once it is set processarMensagem returns at once for
     * every later reply.
     */
    private boolean erro = false;
    /**
     * Captured once in the constructor, and its getComandoAtual picks the branch for each reply.
     */
    private IComando comando;
    /**
     * Makes the connection step two-phase. The first valid reply sends the connection command
     * again with argument 1 and is not parsed, and the second reply is parsed and sets this back
     * to zero.
     */
    private int qtdVezesQueEnviouComandoConexao = 0;
    /**
     * Same two-phase pattern for erase: the first reply sends apagarMemoriaCentral(1), and only
     * the second is checked.
     */
    private int qtdVezesQueEnviouComandoApagarMemoria = 0;

    /**
     * BootloaderDados must already hold the product and the command, since both are read here. The
     * product's getNomeClasse suffix is appended to the Controle class prefix, and that class
     * needs a public constructor taking ProtocoloBootloader.
     */
    public GerenciadorDeComandosPic18(ProtocoloBootloader protocoloBootloader) {
        try {
            this.protocoloBootloader = protocoloBootloader;
            this.controleProduto = (IControleProduto) Class.forName("br.com.brisaro.protocoloBootloader.controles.Controle"
                    + BootloaderDados.getDados().getProduto().getNomeClasse()).getConstructor(ProtocoloBootloader.class).newInstance(this.protocoloBootloader);
            // Stores the same instance in the shared data so other users of BootloaderDados work
            // on this controller's counters and addresses.
            BootloaderDados.getDados().setControleProduto(controleProduto);
            this.comando = BootloaderDados.getDados().getComando();
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            // Exceptions go to both java.util.logging and the project log and are not rethrown, so
            // the object is still returned with the controller unset.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }

    /**
     * Each reply is read by fixed byte positions that depend on the current command. A reply
     * shorter than the index a branch reads throws ArrayIndexOutOfBoundsException, and the
     * connection branch checks its length first.
     */
    @Override
    public void processarMensagem(byte[] dados) throws ProtocoloBootloaderException {
        // Stops all handling after any earlier failure, so no further command is sent.
        if (this.erro) {
            return;
        }
        switch (comando.getComandoAtual()) {
            case IComando.COMANDO_VERIFICAR_FLASH:
                // The device returns its flash checksum in byte 2 of the reply.
                controleProduto.setChecksumFlash(dados[2]);
                if (controleProduto.getChecksumDoArquivoHex() != controleProduto.getChecksumFlash()) {
                    // Shows both checksums as unsigned uppercase hex without padding. For example,
                    // byte -91 becomes 165 and then "A5", while 0x05 becomes "5".
                    String chkArquivo = Integer.toHexString(Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex())).toUpperCase();
                    String chkEquipamento = Integer.toHexString(Byte.toUnsignedInt(controleProduto.getChecksumFlash())).toUpperCase();
                    Erro error = Erro.ERRO_CHK_ARQUIVO_EQUIPAMENTO;
                    error.formatMessage(chkArquivo, chkEquipamento);
                    protocoloBootloader.getBootloaderListener().erro(error);
                    this.erro = true;
                } else {
                    // With matching checksums, the extra command code chosen for the session
                    // decides whether to report success or to send play next.
                    switch (controleProduto.getCodigoComandoExtra()) {
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            protocoloBootloader.getBootloaderListener().sucesso();
                            break;

                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            // The play reply comes back through the COMANDO_PLAY branch, which
                            // reports success on ACK.
                            protocoloBootloader.playCentral();
                            break;

                        // Any other code at this point is treated as a failed check.
                        default:
                            protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_VERIFICACAO_COMANDO_NAO_RECONHECIDO);
                            this.erro = true;
                    }
                }
                break;

            case IComando.COMANDO_PLAY:
                // Byte 2 carries the ACK or NACK, and a value that is neither causes no resend and
                // no error.
                if (dados[2] == IComando.ACK) {
                    this.tentativaEnviarComando = 0;
                    protocoloBootloader.getBootloaderListener().sucesso();
                } else if (dados[2] == IComando.NACK) {
                    if (this.tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        protocoloBootloader.playCentral();
                        // Counted after the resend, so values 0 to 2 allow three resends before
                        // ERRO_COMANDO_PLAY.
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_COMANDO_PLAY);
                        this.erro = true;
                        this.tentativaEnviarComando = 0;
                    }
                }
                break;

            case IComando.COMANDO_CONEXAO_PIC18: //Verificar versão
                // Replies of 30 bytes or fewer are rejected, which also keeps the later reads of
                // bytes 0 to 15 within the array.
                if (dados.length > 30) {
                    if (this.qtdVezesQueEnviouComandoConexao == 0) {
                        this.qtdVezesQueEnviouComandoConexao++;
                        // The rebuilt connection command goes out through the listener, and the
                        // return skips parsing until the next reply.
                        this.protocoloBootloader.getBootloaderListener().enviarComando(this.comando.montarComandoConexao(BootloaderDados.getDados().getPacote(), 1));
                        return;
                    } else {
                        // Reset here so a later connection starts again with the extra send.
                        this.qtdVezesQueEnviouComandoConexao = 0;
                    }

                    byte[] firmawareVersion = new byte[3];
                    // Byte 15 is tried first as the device id, with the firmware version packed in
                    // its nibbles.
                    byte idDispositivoConectado = dados[15];
                    //Verifica se a resposta possui o modelo de produto esperado
                    byte idDispositivoSelecionado = BootloaderDados.getDados().getProduto().getCodigoModelo()[1];
                    byte idSecCare = Produto.SEC_CARE.getCodigoModelo()[1];
                    byte idPgmDuo = Produto.PGM_101_DUO.getCodigoModelo()[1];

                    // This layout is used only when byte 15 equals the selected model id, is below
                    // 0x20 as a signed byte, and is not the SEC_CARE or PGM_101_DUO id. For
                    // example, 0x12 gives the version parts 1 and 2, and the third part is 0.
                    if ((idDispositivoConectado == idDispositivoSelecionado && dados[15] < 0x20) && (idDispositivoConectado != idSecCare && idDispositivoConectado != idPgmDuo)) {
                        firmawareVersion[0] = (byte) (dados[15] >> 4);
                        firmawareVersion[1] = (byte) (dados[15] & 0x0F);
                        firmawareVersion[2] = 0x00;
                    } else {
                        // Otherwise the id is in byte 1, and the version parts are taken from
                        // bytes 0, 3 and 2, in that order.
                        idDispositivoConectado = dados[1];
                        firmawareVersion[0] = dados[0];
                        firmawareVersion[1] = dados[3];
                        firmawareVersion[2] = dados[2];
                    }

                    // Adds 0x30 so that each digit value from 0 to 9 becomes its ASCII character.
                    // For example, 0x02 becomes 0x32, which is '2'.
                    for (int i = 0; i < firmawareVersion.length; i++) {
                        firmawareVersion[i] += 0x30;
                    }

                    // The page counter is zeroed before fixed layout values for this family are
                    // written into the controller. These are set ahead of the model checks and the
                    // update start below, and the erase step later uses the start and end
                    // addresses.
                    controleProduto.zerarQtdPaginasEnviadas();
                    controleProduto.setIdProduto(new byte[]{(byte) 0x00, idDispositivoConectado});
                    controleProduto.setVersaoProduto(firmawareVersion);
                    controleProduto.setVersaoHw(new byte[]{(byte) 0x31, (byte) 0x30});
                    controleProduto.setCodigoComandoExtra((byte) 0);
                    controleProduto.setBytesPorEndereco((byte) 0x02);
                    controleProduto.setTamanhoPagina(new byte[]{(byte) 0x01, (byte) 0x00});
                    controleProduto.setEnderecoInicialGravacao(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x7C, (byte) 0xBF});
                    controleProduto.setTipoDoBoot((byte) 0x00);
                    // The serial number starts with the connected id, followed by fixed filler
                    // bytes.
                    controleProduto.setNumeroSerie(new byte[]{idDispositivoConectado, (byte) 0xFF, (byte) 0xFF, (byte) 0x00});

                    // In repair mode, the serial number, firmware version and hardware version are
                    // copied into the shared data before the next step. When the sender is not the
                    // bootloader software and it runs on the desktop, the update search starts
                    // without checking the model.
                    if (this.protocoloBootloader.isReparacao()) {
                        BootloaderDados.getDados().setNumeroSerie(controleProduto.getNumeroSerie());
                        BootloaderDados.getDados().setVersaoFirmware(controleProduto.getVersaoProduto());
                        BootloaderDados.getDados().setVersaoHardware(controleProduto.getVersaoHw());
                        if (BootloaderDados.getDados().getRemetente().equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
                            if (controleProduto.verificarModeloProduto()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                this.erro = true;
                            }
                        } else {
                            //Verifica se está programando pelo computador e libera a programação
                            if (Util.isDesktop()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                if (controleProduto.verificarModeloProduto()) {
                                    protocoloBootloader.buscarAtualizacao();
                                } else {
                                    protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                    this.erro = true;
                                }
                            }
                        }
                    } else {
                        // Outside repair mode, a matching model starts the update through the
                        // shared data instead of buscarAtualizacao.
                        if (controleProduto.verificarModeloProduto()) {
                            BootloaderDados.getDados().iniciarAtualizacao();
                        } else {
                            protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                            this.erro = true;
                        }
                    }
                } else {
                    // A short reply ends the session with an error instead of a retry.
                    protocoloBootloader.getBootloaderListener().erro(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE);
                    this.erro = true;
                }
                break;

            case IComando.COMANDO_ENVIO_DE_PAGINA_PIC18: //Enviar página
                // 0x02 in byte 0 acknowledges the page just sent, and any other value resends that
                // page.
                if (dados[0] == (byte) 0x02) {
                    this.tentativaEnviarComando = 0;
                    // Counted before the comparisons, so the counter holds the number of
                    // acknowledged pages when the next page is chosen.
                    controleProduto.incrementarQtdPaginasEnviadas();
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        // Passing false asks for a page that is not the last. A null result means
                        // there is nothing to send for that page, so the page is skipped.
                        List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            // Advances past null pages until one is sent or the end is reached.
                            // With 5 pages in total and pages 2 to 4 null, the counter goes 3, 4,
                            // 5, and at 5 the final page is requested with true.
                            while (dadosParaEnviar == null) {
                                controleProduto.incrementarQtdPaginasEnviadas();
                                if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    }
                                } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    } else {
                                        // Ends the upload. Both flash-check codes send the flash
                                        // check, and for the play variant the play is sent later
                                        // from the COMANDO_VERIFICAR_FLASH branch, while any other
                                        // code makes no listener call.
                                        switch (controleProduto.getCodigoComandoExtra()) {
                                            case IControleProduto.NENHUMA_VERIFICACAO:
                                                protocoloBootloader.getBootloaderListener().sucesso();
                                                break;

                                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                                protocoloBootloader.playCentral();
                                                break;

                                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                                BootloaderDados.getDados().verificarFlashCentral();
                                                break;

                                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                                BootloaderDados.getDados().verificarFlashCentral();
                                                break;

                                            default:

                                                break;
                                        }
                                    }
                                    return;
                                } else {
                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            protocoloBootloader.getBootloaderListener().sucesso();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            protocoloBootloader.playCentral();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;

                                        default:

                                            break;
                                    }
                                    return;
                                }
                            }
                            // Reached only after the loop sent a page, so the break below is
                            // skipped.
                            return;
                        }
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                        // The counter equals the total, so true asks for the final page. A null
                        // result there means the upload is complete.
                        List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            switch (controleProduto.getCodigoComandoExtra()) {
                                case IControleProduto.NENHUMA_VERIFICACAO:
                                    protocoloBootloader.getBootloaderListener().sucesso();
                                    break;

                                case IControleProduto.TRATAR_COMANDO_PLAY:
                                    protocoloBootloader.playCentral();
                                    break;

                                case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    BootloaderDados.getDados().verificarFlashCentral();
                                    break;

                                case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                    BootloaderDados.getDados().verificarFlashCentral();
                                    break;

                                default:

                                    break;
                            }
                        }
                    } else {
                        // The counter is already past the total, so the upload is treated as
                        // finished.
                        switch (controleProduto.getCodigoComandoExtra()) {
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                protocoloBootloader.getBootloaderListener().sucesso();
                                break;

                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                protocoloBootloader.playCentral();
                                break;

                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                BootloaderDados.getDados().verificarFlashCentral();
                                break;

                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                BootloaderDados.getDados().verificarFlashCentral();
                                break;

                            default:

                                break;
                        }
                    }
                } else {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // Resends the same page without advancing the counter, passing true only
                        // when the counter has reached the total.
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_ENVIAR_PAGINA);
                        this.erro = true;
                    }

                }
                break;

            case IComando.COMANDO_APAGAR_MEMORIA_PIC18: //Apagar flash
                // On the first erase reply, a second erase is sent with argument 1 and nothing
                // else happens.
                if (this.qtdVezesQueEnviouComandoApagarMemoria == 0) {
                    this.qtdVezesQueEnviouComandoApagarMemoria++;
                    BootloaderDados.getDados().apagarMemoriaCentral(1);
                    return;
                } else {
                    this.qtdVezesQueEnviouComandoApagarMemoria = 0;
                }

                // The hex data is arranged for the start and end addresses set in the connection
                // step, and a failure sets the flag and ends handling here.
                this.organizarDadosArquivoHex();
                if (this.erro) {
                    return;
                }
                // 0x03 in byte 0 confirms the erase. The first page is then chosen from the
                // counter that was zeroed in the connection step.
                if (dados[0] == (byte) 0x03) {
                    this.tentativaEnviarComando = 0;
                    List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                    if (dadosParaEnviar != null) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                    } else {
                        // Same skip loop as the page-send branch: it advances past null pages
                        // until one is sent or the end is reached.
                        while (dadosParaEnviar == null) {
                            controleProduto.incrementarQtdPaginasEnviadas();
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                }
                            } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                } else {
                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            protocoloBootloader.getBootloaderListener().sucesso();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            protocoloBootloader.playCentral();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;

                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;

                                        default:

                                            break;
                                    }
                                }
                                return;
                            } else {
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        protocoloBootloader.getBootloaderListener().sucesso();
                                        break;

                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        protocoloBootloader.playCentral();
                                        break;

                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                        BootloaderDados.getDados().verificarFlashCentral();
                                        break;

                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        BootloaderDados.getDados().verificarFlashCentral();
                                        break;
                                    default:

                                        break;
                                }
                                return;
                            }
                        }
                    }
                } else {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        // Because the two-phase counter was reset above, the reply to this resend
                        // triggers another erase with argument 1, and only the reply after that is
                        // checked, so each retry costs two erase commands.
                        BootloaderDados.getDados().apagarMemoriaCentral(null);
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_APAGAR_MEMORIA);
                        this.erro = true;
                        this.tentativaEnviarComando = 0;
                    }
                }
                break;

            default:
                // A command with no branch here is reported as nonexistent and stops the session.
                protocoloBootloader.getBootloaderListener().erro(Erro.COMANDO_INEXISTENTE);
                this.erro = true;
                break;
        }
    }

    /**
     * Sends the page through the shared data, then prints its map line. A null payload sends and
     * prints nothing.
     */
    private void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        if (payload != null) {
            BootloaderDados.getDados().enviarPaginaCentral(endereco, payload);
            mostrarMapaProgramacao(endereco, payload, true);
        }
    }

    /**
     * The shared data arranges the hex file between the two addresses, and a false result is
     * reported as invalid file data.
     */
    private void organizarDadosArquivoHex() throws ProtocoloBootloaderException {
        if (!BootloaderDados.getDados().organizarDadosParaEnvio(controleProduto.getEnderecoInicialGravacao(), controleProduto.getEnderecoFinalGravacao())) {
            protocoloBootloader.getBootloaderListener().erro(Erro.ARQUIVO_DADOS_INVALIDOS);
            this.erro = true;
        }
    }

    /**
     * Prints one line per page: the address bytes and payload bytes as two-digit uppercase hex
     * separated by spaces, followed by the XOR of the payload bytes. For example, address {0x00,
     * 0x1A} and payload {0x01, 0x03} give "[00 1A] [01 03] {2}". The only caller passes true.
     */
    private void mostrarMapaProgramacao(byte[] endereco, List<Byte> payload, boolean exibir) {
        if (exibir) {
            String enderecoHex = "";
            String payloadHex = "";
            int checksumParcial = 0;
            for (byte end : endereco) {
                String aux = Integer.toHexString(Byte.toUnsignedInt(end)).toUpperCase();
                if (aux.length() == 1) {
                    aux = "0" + aux;
                }
                // The first byte is appended with no leading space, and each later byte is
                // preceded by one.
                enderecoHex = enderecoHex.isEmpty() ? enderecoHex += aux : (enderecoHex += " " + aux);
            }

            for (byte pld : payload) {
                // XOR of unsigned byte values stays within 0 to 255, and the sum is printed
                // without zero-padding.
                checksumParcial = (checksumParcial ^ Byte.toUnsignedInt(pld)) & 0xFF;
                String aux = Integer.toHexString(Byte.toUnsignedInt(pld)).toUpperCase();
                if (aux.length() == 1) {
                    aux = "0" + aux;
                }
                payloadHex = payloadHex.isEmpty() ? payloadHex += aux : (payloadHex += " " + aux);
            }
            // println adds its own line break after the \r\n, so each map line is followed by a
            // blank line.
            System.out.println("[" + enderecoHex + "] [" + payloadHex + "] {" + Integer.toHexString(checksumParcial).toUpperCase() + "}\r\n");
        }
    }

}
