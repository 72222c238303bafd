/*
 * Drives a firmware update over an ST-style bootloader as a reply-driven state machine.
 * processarMensagem receives each reply from the device and picks a branch by the command that
 * comando reports as current. It then sends the next frame through enviarComando or the listener,
 * or ends the run through exibirMensagem. From the connection reply, the sequence goes to START
 * and then readout unprotect (acknowledged twice), reconnects, writes the option bytes, and runs
 * GET ID and GET. The erase and extended-erase steps lead into a page-by-page write loop, and a
 * second option-byte write finishes the run. The flags erro, memoriaProtegida, habilitouPino and
 * iniciouComandoDeConexao tell a first pass through a step from a second one; once erro is set,
 * every later reply is ignored.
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

public class GerenciadorDeComandosSTV2 implements IGerenciadorDeComandos {

    /**
     * Product control built by reflection; it holds the device data from the connection reply, the
     * write addresses and the page counters used by the write loop.
     */
    private IControleProduto controleProduto;
    private ProtocoloBootloader protocoloBootloader;
    /**
     * Command builder shared through BootloaderDados; its getComandoAtual value picks the branch
     * in processarMensagem.
     */
    private IComando comando;
    /**
     * Once true, processarMensagem drops every reply. It is set by a failed construction, by any
     * reported error, and by exibirMensagem, which is called on success too.
     */
    private boolean erro = false;
    /**
     * True until the first readout-unprotect ACK. START uses it to choose between unprotecting and
     * writing option bytes, and it is set back to true when a run ends.
     */
    private boolean memoriaProtegida = true;
    /**
     * The GET ID and GET replies can arrive in several fragments, so they are collected into these
     * buffers, whose sizes come from ConfigST.
     */
    private byte[] getIdResponse;
    private byte[] getResponse;
    /**
     * Next write index into whichever reply buffer is being filled; it goes back to 0 only when
     * that buffer is seen as complete.
     */
    private int inicial = 0;
    /**
     * Fixed two-byte argument passed to the extended-erase subcommand.
     */
    private byte[] numPagParaApagar = {(byte) 0x00, (byte) 0x0E,};
    private ConfigST configST;
    /**
     * Tells the first valid connection reply, which loads device data, from a later one, which
     * moves on to START.
     */
    private boolean iniciouComandoDeConexao = false;
    /**
     * Picks which of the two option-byte values the first subcommand sends. false→true selects
     * value 1 (before programming), true→false selects value 2 (after programming).
     */
    private boolean habilitouPino = false;

    public GerenciadorDeComandosSTV2(ProtocoloBootloader protocoloBootloader) {
        try {
            this.protocoloBootloader = protocoloBootloader;
            // Builds the product control by reflection from the product's class name; it needs a
            // constructor that takes ProtocoloBootloader. If this fails, the error is reported and
            // every later message is ignored.
            this.controleProduto = (IControleProduto) Class.forName("br.com.brisaro.protocoloBootloader.controles.Controle" + BootloaderDados.getDados().getProduto().getNomeClasse()).getConstructor(ProtocoloBootloader.class).newInstance(this.protocoloBootloader);
            BootloaderDados.getDados().setControleProduto(controleProduto);
            this.comando = BootloaderDados.getDados().getComando();
            configST = BootloaderDados.getDados().getProduto().getConfigST();
            // Both buffers take their lengths from the product's ConfigST, so a complete reply is
            // judged by fixed positions in them.
            getIdResponse = new byte[configST.getTamanhoGetIdResponse()];
            getResponse = new byte[configST.getTamanhoGetResponse()];
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
            erro = true;
        }
    }

    /**
     * Advances the update by one step for each reply received. Complete replies usually answer
     * with the next command, while NACKs and invalid data end the run with an error.
     */
    @Override
    public void processarMensagem(byte[] dados) throws ProtocoloBootloaderException {
        if (!erro) {
            // A reply of exactly one zero byte is ignored whatever the current command is.
            if (!(dados.length == 1 && dados[0] == 0)) {
                switch (comando.getComandoAtual()) {
                    case IComando.COMANDO_GET: // get
                        // Appends this fragment at inicial. The fragments together must not
                        // outgrow the buffer.
                        for (int i = 0; i < dados.length; i++) {
                            getResponse[inicial] = dados[i];
                            inicial++;
                        }
                        // The reply counts as complete when both the first and last slots of the
                        // full-size buffer hold ACK. For example, with a length of 15, fragments
                        // of 6 and 9 bytes fill indices 0–14, and then index 14 is checked.
                        if (getResponse[0] == IComando.ACK_ST && getResponse[getResponse.length - 1] == IComando.ACK_ST) {
                            inicial = 0;
                            // Sends the command whose code sits six bytes before the end of the
                            // GET reply; for example, with a buffer length of 15 that is index 9.
                            enviarComando(getResponse[getResponse.length - 6]);
                        }
                        break;
                    case IComando.COMANDO_GET_VERSION_AND_RDP_STATUS: // get version and RDP status
                        break;
                    case IComando.COMANDO_GET_ID: // get id
                        for (int i = 0; i < dados.length; i++) {
                            getIdResponse[inicial] = dados[i];
                            inicial++;
                        }
                        if (getIdResponse[0] == IComando.ACK_ST && getIdResponse[getIdResponse.length - 1] == IComando.ACK_ST) {
                            inicial = 0;
                            // With the GET ID reply complete, the next step is GET.
                            enviarComando(IComando.COMANDO_GET);
                        }
                        break;
                    case IComando.COMANDO_READ_MEMORY: // read memory
                        break;
                    case IComando.COMANDO_GO: // go
                        break;
                    case IComando.COMANDO_WRITE_MEMORY: // write memory
                        // On ACK, sends the first write-memory subcommand with the start address
                        // of the current page.
                        if (dados[0] == IComando.ACK_ST) {
                            this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteMemory_1(controleProduto.getEndInicialCadaPag()));
                        } else {
                            exibirMensagem(Erro.ERRO_COMANDO_WRITE_MEMORY, "Erro", true);
                        }
                        break;
                    case IComando.COMANDO_ERASE: // erase
                        if (dados[0] == IComando.ACK_ST) {
                            // On ACK, this only prepares the hex data and sends no further
                            // command.
                            organizarDadosArquivoHex();
                        }
                        break;
                    case IComando.COMANDO_EXTEND_ERASE: // extended erase
                        if (dados[0] == IComando.ACK_ST) {
                            // The data is prepared first; if it proves invalid, erro is set and
                            // the extended-erase subcommand is not sent.
                            organizarDadosArquivoHex();
                            if (!erro) {
                                this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoExtendErase(numPagParaApagar));
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_COMANDO_EXTEND_ERASE, "Erro", true);
                        }
                        break;
                    case IComando.COMANDO_WRITE_PROTECT: // write protect
                        break;
                    case IComando.COMANDO_WRITE_UNPROTECT: // write unprotect
                        break;
                    case IComando.COMANDO_READOUT_PROTECT: // readout protect
                        // The first ACK only clears the protection flag and waits for a second
                        // ACK, which ends the run as a success.
                        if (dados[0] == IComando.ACK_ST) {
                            if (!memoriaProtegida) {
                                memoriaProtegida = true;
                            } else {
                                exibirMensagem(null, "Atualização finalizada", false);
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_COMANDO_READOUT_PROTECT, "Erro", true);
                        }
                        break;
                    case IComando.COMANDO_READOUT_UNPROTECT: // readout unprotect
                        // The device acknowledges unprotect twice. The first ACK only flips the
                        // flag, and the second, after a 2 s pause, reconnects using either the
                        // connection command or START directly, as ConfigST chooses.
                        if (dados[0] == IComando.ACK_ST) {
                            if (memoriaProtegida) {
                                memoriaProtegida = false;
                            } else {
                                try {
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
                    case IComando.COMANDO_START: // start
                        if (dados[0] == IComando.ACK_ST) {
                            // A still-protected device is unprotected first. The reconnect after
                            // unprotect comes back here with memoriaProtegida false.
                            if (memoriaProtegida) {
                                enviarComando(IComando.COMANDO_READOUT_UNPROTECT);
                            } else {
                                // Replaces the page size and write addresses taken from the
                                // connection reply with the fixed ConfigST values before the
                                // option bytes are written.
                                controleProduto.setTamanhoPagina(configST.getTamanhoPagina());
                                controleProduto.setEnderecoInicialGravacao(configST.getEnderecoInicial());
                                controleProduto.setEnderecoFinalGravacao(configST.getEnderecoFinal());
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(GerenciadorDeComandosSTV2.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                enviarComando(IComando.COMANDO_WRITE_OPTIONS_BYTE);
                            }
                        }
                        break;
                    case IComando.COMANDO_CONEXAO: // conexao
                        // Indices 0–25 are read below, so any shorter reply is treated as a faulty
                        // device.
                        if (dados.length >= 26) {
                            if (iniciouComandoDeConexao) {
                                enviarComando(IComando.COMANDO_START);
                            } else {
                                iniciouComandoDeConexao = true;
                                // Layout read here: bytes 2–3 are the ID, 4–6 the firmware
                                // version, 7–8 the hardware version, 9 the extra command code, 10
                                // bytes per address, 11–12 the page size, 13–16 the start address,
                                // 17–20 the end address, 21 the boot type and 22–25 the serial.
                                controleProduto.zerarQtdPaginasEnviadas();
                                byte[] idDispositivoConectado = new byte[]{dados[2], dados[3]};
                                controleProduto.setIdProduto(idDispositivoConectado);
                                controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                                controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                                controleProduto.setCodigoComandoExtra(dados[9]);
                                controleProduto.setBytesPorEndereco(dados[10]);
                                controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                                controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16],});
                                controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20],});
                                controleProduto.setTipoDoBoot(dados[21]);
                                // When byte 22 is 0xFF (-1 as a signed byte), the serial is built
                                // from the second ID byte followed by fixed filler bytes, and
                                // bytes 23–25 are not used.
                                if (dados[22] == -1) {
                                    controleProduto.setNumeroSerie(new byte[]{idDispositivoConectado[1], (byte) 0xFF, (byte) 0xFF, (byte) 0x00});
                                } else {
                                    controleProduto.setNumeroSerie(new byte[]{dados[22], dados[23], dados[24], dados[25]});
                                }

                                // In repair mode the device data is copied out and an update is
                                // searched for. The model check is skipped only when the sender is
                                // not the bootloader software and it runs on the desktop.
                                if (protocoloBootloader.isReparacao()) {
                                    BootloaderDados.getDados().setNumeroSerie(controleProduto.getNumeroSerie());
                                    BootloaderDados.getDados().setVersaoFirmware(controleProduto.getVersaoProduto());
                                    BootloaderDados.getDados().setVersaoHardware(controleProduto.getVersaoHw());
                                    if (BootloaderDados.getDados().getRemetente().equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
                                        if (controleProduto.verificarModeloProduto()) {
                                            protocoloBootloader.buscarAtualizacao();
                                        } else {
                                            this.protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                            erro = true;
                                        }
                                    } else {
                                        if (Util.isDesktop()) {
                                            protocoloBootloader.buscarAtualizacao();
                                        } else {
                                            if (controleProduto.verificarModeloProduto()) {
                                                protocoloBootloader.buscarAtualizacao();
                                            } else {
                                                this.protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                                erro = true;
                                            }
                                        }
                                    }
                                } else {
                                    // In normal mode, the update starts only if the connected
                                    // device matches the product model.
                                    if (controleProduto.verificarModeloProduto()) {
                                        BootloaderDados.getDados().iniciarAtualizacao();
                                    } else {
                                        this.protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                        erro = true;
                                    }
                                }
                            }
                        } else {
                            // Short connection reply: reported as an error, and all processing
                            // stops.
                            this.protocoloBootloader.getBootloaderListener().erro(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE);
                            erro = true;
                        }
                        break;
                    case IComando.COMANDO_WRITE_OPTIONS_BYTE: // write options byte
                        if (dados[0] == IComando.ACK_ST) {
                            // On ACK, sends the first option-byte subcommand carrying the
                            // option-bytes address from ConfigST.
                            this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteOptionsByte_1(configST.getValorOptionBytes().getEnderecoOptionBytes()));
                        } else {
                            exibirMensagem(Erro.ERRO_COMANDO_WRITE_OPTIONS_BYTE, "Erro", true);
                        }
                        break;
                    case IComando.SUB_COMANDO_WRITE_OPTIONS_BYTE_1: // sub-comando write options byte 1
                        if (dados[0] == IComando.ACK_ST) {
                            // The same subcommand is reached twice per run. The toggle sends value
                            // 1 the first time and value 2 the second time.
                            if (!habilitouPino) {
                                habilitouPino = true;
                                this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteOptionsByte_2(configST.getValorOptionBytes().getValorOptionBytes1()));
                            } else {
                                habilitouPino = false;
                                this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteOptionsByte_2(configST.getValorOptionBytes().getValorOptionBytes2()));
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_OPTIONS_BYTE_1, "Erro", true);
                        }
                        break;
                    case IComando.SUB_COMANDO_WRITE_OPTIONS_BYTE_2: // sub-comando write options byte 2
                        if (dados[0] == IComando.ACK_ST) {
                            // habilitouPino still true means the first option-byte write just
                            // finished, so the run goes on to GET ID. false means the final write
                            // finished, and the update is reported as done.
                            if (habilitouPino) {
                                enviarComando(IComando.COMANDO_GET_ID);
                            } else {
                                memoriaProtegida = true;
                                exibirMensagem(null, "Atualização finalizada", false);
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_OPTIONS_BYTE2, "Erro", true);
                        }
                        break;
                    case IComando.SUB_COMANDO_EXTEND_ERASE: // sub-comando extended erase
                        if (dados[0] == IComando.ACK_ST) {
                            // After the extended-erase subcommand, the page write loop starts.
                            enviarComando(IComando.COMANDO_WRITE_MEMORY);
                        } else {
                            exibirMensagem(Erro.ERRO_SUB_COMANDO_EXTEND_ERASE, "Erro", true);
                        }
                        break;
                    case IComando.SUB_COMANDO_WRITE_MEMORY_1: // sub-comando write memory 1
                        if (dados[0] == IComando.ACK_ST) {
                            // The flag passed is true only when the sent count equals the total,
                            // i.e. for the last page. A null result means the page has no data to
                            // write.
                            List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas());
                            if (dadosParaEnviar != null) {
                                this.protocoloBootloader.getBootloaderListener().enviarComando(comando.montarSubComandoWriteMemory_2(controleProduto.getTamanhoPagina(), dadosParaEnviar));
                            } else {
                                // nothing to write on this page: handle as if write memory 2 was acknowledged
                                comando.setComandoAtual((byte) -52);
                                // The single ACK byte passes the length check at the top and the
                                // ACK test of the branch the current command now selects.
                                processarMensagem(new byte[]{IComando.ACK_ST});
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_MEMORY_1, "Erro", true);
                        }
                        break;
                    case IComando.SUB_COMANDO_WRITE_MEMORY_2: // sub-comando write memory 2
                        if (dados[0] == IComando.ACK_ST) {
                            // Counts the page just acknowledged.
                            controleProduto.incrementarQtdPaginasEnviadas();
                            // Once the counter exceeds the total, every page is done; e.g. with a
                            // total of 3, a count of 4 moves on to the final option-byte write.
                            if (controleProduto.getQtdPaginasEnviadas() > controleProduto.getQtdTotalPaginas()) {
                                enviarComando(IComando.COMANDO_WRITE_OPTIONS_BYTE);
                            } else {

                                // The loop skips pages that have no data, counting each one as
                                // sent. The page equal to the total is fetched with true. If every
                                // remaining page is empty the counter passes the total and the
                                // loop breaks. For example, with a total of 3, a count of 2, and
                                // pages 2 and 3 empty, the count goes 3, then 4, and the loop
                                // stops.
                                List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas());
                                if (dadosParaEnviar == null) {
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
                                // At this point a count not above the total means a page with data
                                // is waiting, so another write-memory cycle starts; otherwise the
                                // option bytes are written.
                                if (controleProduto.getQtdTotalPaginas() >= controleProduto.getQtdPaginasEnviadas()) {
                                    enviarComando(IComando.COMANDO_WRITE_MEMORY);
                                } else {
                                    enviarComando(IComando.COMANDO_WRITE_OPTIONS_BYTE);
                                }
                            }
                        } else {
                            exibirMensagem(Erro.ERRO_SUB_COMANDO_WRITE_MEMORY_2, "Erro", true);
                        }
                        break;

                    default:
                        // A current command with no branch here is reported, and further
                        // processing stops.
                        this.protocoloBootloader.getBootloaderListener().erro(Erro.COMANDO_INEXISTENTE);
                        erro = true;
                }
            }
        }
    }

    /**
     * Has BootloaderDados arrange the hex file data between the device's start and end write
     * addresses. A false result reports invalid file data and stops processing.
     */
    private void organizarDadosArquivoHex() throws ProtocoloBootloaderException {
        if (!BootloaderDados.getDados().organizarDadosParaEnvio(controleProduto.getEnderecoInicialGravacao(), controleProduto.getEnderecoFinalGravacao())) {
            this.protocoloBootloader.getBootloaderListener().erro(Erro.ARQUIVO_DADOS_INVALIDOS);
            erro = true;
        }
    }

    /**
     * Builds the frame for command code c through comando and hands it to the listener. A code not
     * listed here leaves the message null, and null is what gets passed on.
     */
    public void enviarComando(byte c) {
        byte[] mensagemParaEnviar = null;
        switch (c) {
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
            case IComando.COMANDO_READOUT_PROTECT:
                mensagemParaEnviar = comando.montarComandoReadoutProtect();
                break;
            case IComando.COMANDO_READOUT_UNPROTECT:
                mensagemParaEnviar = comando.montarComandoReadoutUnprotect();
                break;
            case IComando.COMANDO_START:
                mensagemParaEnviar = comando.montarComandoStart();
                break;
            case IComando.COMANDO_WRITE_OPTIONS_BYTE:
                mensagemParaEnviar = comando.montarComandoWriteOptionsByte();
                break;
            case IComando.COMANDO_CONEXAO:
                // The connection frame is built from the package stored in BootloaderDados, with
                // null as the second argument.
                mensagemParaEnviar = comando.montarComandoConexao(BootloaderDados.getDados().getPacote(), null);
                break;
        }
        this.protocoloBootloader.getBootloaderListener().enviarComando(mensagemParaEnviar);
    }

    /**
     * Ends a run: resets the page counter and every step flag so the next connection starts fresh,
     * and sets erro so later replies are ignored. It then reports either the error or success to
     * the listener; titulo is not used.
     */
    private void exibirMensagem(Erro error, String titulo, boolean withError) {
        controleProduto.zerarQtdPaginasEnviadas();
        memoriaProtegida = true;
        erro = true;
        iniciouComandoDeConexao = false;
        habilitouPino = false;
        if (withError) {
            this.protocoloBootloader.getBootloaderListener().erro(error);
        } else {
            this.protocoloBootloader.getBootloaderListener().sucesso();
        }
    }
}
