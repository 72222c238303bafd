/*
 * Drives a firmware update over the ST serial bootloader as a state machine: processarMensagem
 * receives each device reply and, based on the command the shared IComando object reports as
 * current, decides the next command to send through enviarComando or the listener. A run typically
 * goes Start, Readout Unprotect, Start again, Get ID, Get, Extended Erase, then alternating Write
 * Memory sub-commands page by page, and finally Readout Protect. The product control object
 * supplies page data and counters, and BootloaderDados supplies the shared configuration. Once the
 * erro flag is set, every later reply is ignored until a new instance is created.
 */
package br.com.brisaro.protocoloBootloader.gerenciadorDeComandos;

import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.controles.IControleProduto;
import br.com.brisaro.protocoloBootloader.enums.ConfigST;
import br.com.brisaro.protocoloBootloader.enums.Erro;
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
 * Keeps per-session state across replies, so one instance serves one update attempt; the flags
 * below are only reset together in exibirMensagem.
 */
public class GerenciadorDeComandosST implements IGerenciadorDeComandos {

    private IControleProduto controleProduto;
    private ProtocoloBootloader protocoloBootloader;
    /**
     * Shared command builder whose getComandoAtual value selects the branch taken for each
     * incoming reply.
     */
    private IComando comando;
    /**
     * Set on any failure and also after a successful finish; while true, processarMensagem returns
     * immediately.
     */
    private boolean erro = false;
    /**
     * Starts true so the first Start ACK triggers Readout Unprotect; the protect and unprotect
     * branches flip it on the first ACK and act on the second.
     */
    private boolean memoriaProtegida = true;
    /**
     * Sized from ConfigST so a multi-chunk Get ID reply can be assembled until its last byte is an
     * ACK.
     */
    private byte[] getIdResponse;
    private byte[] getResponse;
    /**
     * Write index shared by the Get and Get ID buffers; it is reset to 0 when a buffer completes
     * or would overflow.
     */
    private int inicial = 0;
    /**
     * Page count passed to the Extended Erase sub-command; this class never changes it.
     */
    private byte[] numPagParaApagar = new byte[]{(byte) 0x00, (byte) 0x0E};
    private ConfigST configST;
    /**
     * Lets a second connection reply go straight to Start instead of re-reading device data.
     */
    private boolean iniciouComandoDeConexao = false;

    /**
     * Builds the product control, command and ST configuration from BootloaderDados; the response
     * buffers depend on configST, so they are created only after it is read.
     */
    public GerenciadorDeComandosST(ProtocoloBootloader protocoloBootloader) {

        try {
            this.protocoloBootloader = protocoloBootloader;
            // The product control class is found by name from the product's class name and must
            // have a constructor taking ProtocoloBootloader; if reflection fails the error is
            // reported and every later message is ignored.
            this.controleProduto = (IControleProduto) Class.forName("br.com.brisaro.protocoloBootloader.controles.Controle" + BootloaderDados.getDados().getProduto().getNomeClasse()).getConstructor(ProtocoloBootloader.class).newInstance(this.protocoloBootloader);
            BootloaderDados.getDados().setControleProduto(controleProduto);
            this.comando = BootloaderDados.getDados().getComando();
            this.configST = BootloaderDados.getDados().getProduto().getConfigST();
            getIdResponse = new byte[configST.getTamanhoGetIdResponse()];
            getResponse = new byte[configST.getTamanhoGetResponse()];
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
            erro = true;
        }
    }

    @Override
    public void processarMensagem(byte[] dados) throws ProtocoloBootloaderException {
        if (erro) {
            return;
        }
        // A reply made of a single zero byte is dropped without changing state.
        if (dados.length == 1 && dados[0] == (byte) 0x00) {
            return;
        }
        switch (comando.getComandoAtual()) {
            case IComando.COMANDO_READOUT_PROTECT:
                // First ACK after unprotected memory only restores the flag; the second ACK, with
                // the flag already true, ends the update as a success.
                if (dados[0] == IComando.ACK_ST) {
                    if (memoriaProtegida == false) {
                        memoriaProtegida = true;
                    } else {
                        exibirMensagem(null, "Atualização finalizada", false);
                    }
                } else {
                    exibirMensagem(Erro.ERRO_COMANDO_READOUT_PROTECT, "Erro", true);
                }
                break;
            case IComando.COMANDO_READOUT_UNPROTECT:
                if (dados[0] == IComando.ACK_ST) {
                    // The first ACK just clears the flag; the second ACK means unprotection
                    // finished, so the session restarts with either Connection or Start, chosen by
                    // getMandarComandoConexaoDuasVezes.
                    if (memoriaProtegida == true) {
                        memoriaProtegida = false;
                    } else {
                        try {
                            // Pauses two seconds before contacting the device again after the
                            // second unprotect ACK.
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                        }
                        if (configST.getMandarComandoConexaoDuasVezes()) {
                            enviarComando(IComando.COMANDO_CONEXAO);
                        } else {
                            enviarComando(IComando.COMANDO_START);
                        }
                    }
                } else {
                    exibirMensagem(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE, "Erro", true);
                }
                break;
            case IComando.SUB_COMANDO_EXTEND_ERASE:
                if (dados[0] == IComando.ACK_ST) {
                    // After the erase sub-command is acknowledged, page writing begins with a
                    // Write Memory command.
                    enviarComando(IComando.COMANDO_WRITE_MEMORY);
                } else {
                    exibirMensagem(Erro.ERRO_SUB_COMANDO_EXTEND_ERASE, "Erro", true);
                }
                break;
            case IComando.SUB_COMANDO_WRITE_MEMORY_1:
                if (dados[0] == IComando.ACK_ST) {
                    // Asks for the current page's data, passing true only when the sent count
                    // equals the total page count.
                    List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas());
                    if (dadosParaEnviar != null) {
                        protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteMemory_2(controleProduto.getTamanhoPagina(), dadosParaEnviar));
                    } else {
                        // When there is no data, the current command is switched to 0xCC and a
                        // synthetic ACK is reprocessed, so whichever branch matches that code runs
                        // without a device reply.
                        comando.setComandoAtual((byte) 0xCC);
                        this.processarMensagem(new byte[]{IComando.ACK_ST});
                    }
                } else {
                    exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_MEMORY_1, "Erro", true);
                }
                break;
            case IComando.COMANDO_CONEXAO:
                // The connection reply must carry at least 26 bytes because indices 2 through 25
                // are read below; a shorter reply marks the equipment as answering incorrectly and
                // stops all further processing.
                if (dados.length >= 26) {
                    if (iniciouComandoDeConexao) {
                        enviarComando(IComando.COMANDO_START);
                        return;
                    }
                    // Later connection replies skip this block and only send Start.
                    iniciouComandoDeConexao = true;
                    controleProduto.zerarQtdPaginasEnviadas();
                    // Bytes 2 and 3 hold the device ID; the following fields are copied at fixed
                    // offsets up to index 21 for the boot type.
                    byte[] idDispositivoConectado = new byte[]{dados[2], dados[3]};
                    controleProduto.setIdProduto(idDispositivoConectado);
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);
                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});
                    controleProduto.setTipoDoBoot(dados[21]);
                    // When byte 22 is 0xFF, the serial number is built from the second ID byte,
                    // two 0xFF bytes and a zero instead of bytes 22 to 25.
                    if (dados[22] == (byte) 0xFF) {
                        controleProduto.setNumeroSerie(new byte[]{idDispositivoConectado[1], (byte) 0xFF, (byte) 0xFF, 0});
                    } else {
                        controleProduto.setNumeroSerie(new byte[]{dados[22], dados[23], dados[24], dados[25]});
                    }
                    // Repair mode publishes serial number and versions to BootloaderDados and
                    // searches for an update; normal mode starts the update only if the model
                    // check passes.
                    if (protocoloBootloader.isReparacao()) {
                        BootloaderDados.getDados().setNumeroSerie(controleProduto.getNumeroSerie());
                        BootloaderDados.getDados().setVersaoFirmware(controleProduto.getVersaoProduto());
                        BootloaderDados.getDados().setVersaoHardware(controleProduto.getVersaoHw());
                        if (BootloaderDados.getDados().getRemetente().equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
                            if (controleProduto.verificarModeloProduto()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                erro = true;
                            }
                        } else {
                            // In repair mode outside the bootloader software, the desktop skips the
                            // model check and searches for an update directly; other systems still
                            // require a matching model.
                            if (Util.isDesktop()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                if (controleProduto.verificarModeloProduto()) {
                                    protocoloBootloader.buscarAtualizacao();
                                } else {
                                    protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                    erro = true;
                                }
                            }
                        }
                    } else {
                        if (controleProduto.verificarModeloProduto()) {
                            BootloaderDados.getDados().iniciarAtualizacao();
                        } else {
                            protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                            erro = true;
                        }
                    }
                } else {
                    protocoloBootloader.getBootloaderListener().erro(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE);
                    erro = true;
                }
                break;
            case IComando.SUB_COMANDO_WRITE_MEMORY_2:
                if (dados[0] == IComando.ACK_ST) {
                    // The ACK confirms one page, so the sent counter moves forward before the next
                    // page is chosen.
                    controleProduto.incrementarQtdPaginasEnviadas();
                    // Example: with 3 total pages, the fourth acknowledged page makes the count 4,
                    // so the memory is protected again and writing ends.
                    if (controleProduto.getQtdPaginasEnviadas() > controleProduto.getQtdTotalPaginas()) {
                        enviarComando(IComando.COMANDO_READOUT_PROTECT);
                        return;
                    }
                    List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas());
                    if (dadosParaEnviar == null) {
                        // Skips pages with no data by advancing the counter, using the last-page
                        // flag only when sent equals total. Example: with total 3 and sent 2, a
                        // null page moves sent to 3; a null last page moves it to 4, and the loop
                        // breaks.
                        while (dadosParaEnviar == null) {
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                if (dadosParaEnviar == null) {
                                    controleProduto.incrementarQtdPaginasEnviadas();
                                }
                            } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                if (dadosParaEnviar == null) {
                                    controleProduto.incrementarQtdPaginasEnviadas();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // If skipped pages pushed the count past the total, writing ends with Readout
                    // Protect; otherwise the next page begins with Write Memory.
                    if (controleProduto.getQtdTotalPaginas() >= controleProduto.getQtdPaginasEnviadas()) {
                        enviarComando(IComando.COMANDO_WRITE_MEMORY);
                    } else {
                        enviarComando(IComando.COMANDO_READOUT_PROTECT);
                    }
                } else {
                    exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_MEMORY_2, "Erro", true);
                }
                break;
            case IComando.COMANDO_GET:
                // Rejects a chunk that would overflow the buffer. Example: with a 15-byte buffer
                // and 10 bytes already stored, a 6-byte chunk is refused, while a 5-byte chunk
                // fills it.
                if (dados.length > getResponse.length - inicial) {
                    inicial = 0;
                    protocoloBootloader.getBootloaderListener().erro(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE);
                    erro = true;
                    break;
                }
                for (int i = 0; i < dados.length; i++) {
                    getResponse[inicial] = dados[i];
                    inicial++;
                }
                // The response counts as complete only when its first and last bytes are both
                // ACKs. The byte six positions from the end is then sent as the next command code.
                if (getResponse[0] == IComando.ACK_ST && getResponse[getResponse.length - 1] == IComando.ACK_ST) {
                    inicial = 0;
                    enviarComando(getResponse[getResponse.length - 6]);
                }
                break;
            case IComando.COMANDO_GET_VERSION_AND_RDP_STATUS:
                break;
            case IComando.COMANDO_GET_ID:
                // Same chunked assembly as Get: overflow fails the session, and a buffer framed by
                // ACKs moves on to Get.
                if (dados.length > getIdResponse.length - inicial) {
                    inicial = 0;
                    protocoloBootloader.getBootloaderListener().erro(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE);
                    erro = true;
                    break;
                }
                for (int i = 0; i < dados.length; i++) {
                    getIdResponse[inicial] = dados[i];
                    inicial++;
                }
                if (getIdResponse[0] == IComando.ACK_ST && getIdResponse[getIdResponse.length - 1] == IComando.ACK_ST) {
                    inicial = 0;
                    enviarComando(IComando.COMANDO_GET);
                }
                break;
            case IComando.COMANDO_READ_MEMORY:
                break;
            case IComando.COMANDO_GO:
                break;
            case IComando.COMANDO_WRITE_MEMORY:
                if (dados[0] == IComando.ACK_ST) {
                    // The sub-command carries the start address of the current page, taken from
                    // the product control.
                    protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteMemory_1(controleProduto.getEndInicialCadaPag()));
                } else {
                    exibirMensagem(Erro.ERRO_COMANDO_WRITE_MEMORY, "Erro", true);
                }
                break;
            case IComando.COMANDO_ERASE:
                if (dados[0] == IComando.ACK_ST) {
                    // Plain Erase only prepares the data here; it sends no follow-up command.
                    organizarDadosArquivoHex();
                }
                break;
            case IComando.COMANDO_EXTEND_ERASE:
                if (dados[0] == IComando.ACK_ST) {
                    organizarDadosArquivoHex();
                    // The data is organized before the Extended Erase sub-command, using
                    // numPagParaApagar as the page count; data that fails to organize erases
                    // nothing.
                    if (!erro) {
                        protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoExtendErase(numPagParaApagar));
                    }
                } else {
                    exibirMensagem(Erro.ERRO_COMANDO_EXTEND_ERASE, "Erro", true);
                }
                break;
            case IComando.COMANDO_WRITE_PROTECT:
                break;
            case IComando.COMANDO_WRITE_UNPROTECT:
                break;
            case IComando.COMANDO_START:
                if (dados[0] == IComando.ACK_ST) {
                    // Before unprotection this sends Readout Unprotect. Afterward, it loads page
                    // size and the address range from ConfigST, overriding values from the
                    // connection reply, then requests the device ID.
                    if (memoriaProtegida) {
                        enviarComando(IComando.COMANDO_READOUT_UNPROTECT);
                    } else {
                        controleProduto.setTamanhoPagina(configST.getTamanhoPagina());
                        controleProduto.setEnderecoInicialGravacao(configST.getEnderecoInicial());
                        controleProduto.setEnderecoFinalGravacao(configST.getEnderecoFinal());
                        enviarComando(IComando.COMANDO_GET_ID);
                    }
                }
                break;
            default:
                // Any unrecognized current command stops the session with an error.
                protocoloBootloader.getBootloaderListener().erro(Erro.COMANDO_INEXISTENTE);
                erro = true;
                break;
        }
    }

    /**
     * Prepares the file data for the recorded start and end addresses; a false result sets erro,
     * which callers such as the Extended Erase branch check before continuing.
     */
    private void organizarDadosArquivoHex() throws ProtocoloBootloaderException {
        if (!BootloaderDados.getDados().organizarDadosParaEnvio(controleProduto.getEnderecoInicialGravacao(), controleProduto.getEnderecoFinalGravacao())) {
            protocoloBootloader.getBootloaderListener().erro(Erro.ARQUIVO_DADOS_INVALIDOS);
            erro = true;
        }
    }

    /**
     * Maps a command code to the matching builder on the shared IComando and hands the bytes to
     * the listener; Connection uses the package stored in BootloaderDados.
     */
    public void enviarComando(byte c) {
        byte[] mensagemParaEnviar = null;
        switch (c) {
            case IComando.COMANDO_READOUT_PROTECT:
                mensagemParaEnviar = comando.montarComandoReadoutProtect();
                break;
            case IComando.COMANDO_READOUT_UNPROTECT:
                mensagemParaEnviar = comando.montarComandoReadoutUnprotect();
                break;
            case IComando.COMANDO_CONEXAO:
                mensagemParaEnviar = comando.montarComandoConexao(BootloaderDados.getDados().getPacote(), null);
                break;
            case IComando.COMANDO_GET:
                mensagemParaEnviar = comando.montarComandoGet();
                break;
            case IComando.COMANDO_GET_VERSION_AND_RDP_STATUS:
                mensagemParaEnviar = comando.montarComandoGetVersionAndRdpStatus();
                break;
            case IComando.COMANDO_GET_ID:
                mensagemParaEnviar = comando.montarComandoGetId();
                break;
            case IComando.COMANDO_READ_MEMORY:
                mensagemParaEnviar = comando.montarComandoReadMemory();
                break;
            case IComando.COMANDO_GO:
                mensagemParaEnviar = comando.montarComandoGo();
                break;
            case IComando.COMANDO_WRITE_MEMORY:
                mensagemParaEnviar = comando.montarComandoWriteMemory();
                break;
            case IComando.COMANDO_ERASE:
                mensagemParaEnviar = comando.montarComandoErase();
                break;
            case IComando.COMANDO_EXTEND_ERASE:
                mensagemParaEnviar = comando.montarComandoExtendErase();
                break;
            case IComando.COMANDO_WRITE_PROTECT:
                mensagemParaEnviar = comando.montarComandoWriteProtect();
                break;
            case IComando.COMANDO_WRITE_UNPROTECT:
                mensagemParaEnviar = comando.montarComandoWriteUnprotect();
                break;
            case IComando.COMANDO_START:
                mensagemParaEnviar = comando.montarComandoStart();
                break;
            default:
                break;
        }
        protocoloBootloader.getBootloaderListener().enviarComando(mensagemParaEnviar);
    }

    //Reinicia o estado da atualização (páginas enviadas, proteção da memória, conexão) e notifica erro ou sucesso
    private void exibirMensagem(Erro error, String titulo, boolean withError) {
        // Sets erro on success as well, so no reply is processed after the session ends.
        controleProduto.zerarQtdPaginasEnviadas();
        memoriaProtegida = true;
        erro = true;
        iniciouComandoDeConexao = false;
        if (withError) {
            protocoloBootloader.getBootloaderListener().erro(error);
        } else {
            protocoloBootloader.getBootloaderListener().sucesso();
        }
    }
}
