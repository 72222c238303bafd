/*
 * Dispatches each reply frame from a bootloader device by its command byte, driving one firmware
 * session through identification, memory erase, page-by-page sending, flash checksum verification
 * and play. Per-device state lives in the product control built reflectively in the constructor:
 * page counters, address range, checksums and the extra command code. That control is also
 * registered in the shared BootloaderDados singleton, which issues most outgoing commands. Erase,
 * page and verify handling read values stored while handling the connection reply. Results go to
 * the bootloader listener, and any flagged error silences every later message.
 */
package br.com.brisaro.protocoloBootloader.gerenciadorDeComandos;

import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.controles.IControleProduto;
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

public class GerenciadorDeComandosGenerico implements IGerenciadorDeComandos {

    /**
     * Created by reflection in the constructor and shared with BootloaderDados, so page counters
     * and checksums here are the same ones other code sees.
     */
    private IControleProduto controleProduto;
    /**
     * One retry counter shared by erase, page and play NACKs; each ACK of those commands resets
     * it. Starting at 0, three NACKs resend and raise it to 3, and the fourth NACK reports the
     * error.
     */
    private int tentativaEnviarComando = 0;
    private final int NUM_MAX_TENTATIVAS = 3;
    private ProtocoloBootloader protocoloBootloader;
    /**
     * Sticky failure flag: once set, processarMensagem returns immediately, and nothing in this
     * class sets it back to false.
     */
    private boolean erro = false;

    /**
     * Builds the class name by appending the product's getNomeClasse() to the controles package
     * prefix "Controle" and calls its public constructor taking ProtocoloBootloader. Any
     * reflective failure is only logged, through java.util.logging and Logs, and the product
     * control stays unset.
     */
    public GerenciadorDeComandosGenerico(ProtocoloBootloader protocoloBootloader) {
        try {
            this.protocoloBootloader = protocoloBootloader;
            //Instancia o controle específico do produto a partir do nome da classe
            this.controleProduto = (IControleProduto) Class.forName("br.com.brisaro.protocoloBootloader.controles.Controle"
                    + BootloaderDados.getDados().getProduto().getNomeClasse())
                    .getConstructor(ProtocoloBootloader.class).newInstance(this.protocoloBootloader);
            // Publishes the same instance to the singleton so commands sent from there use this
            // session's counters.
            BootloaderDados.getDados().setControleProduto(controleProduto);
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException |
                NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }

    @Override
    public void processarMensagem(byte[] dados) throws ProtocoloBootloaderException {
        // Checked first, so a reply that arrives after an error reported to the listener changes
        // no state.
        if (erro) {
            return;
        }

        // dados[1] is the command code being answered; any code without a case is reported as a
        // nonexistent command and stops the session.
        switch (dados[1]) {
            case IComando.COMANDO_CONEXAO:

                // The identification reply is read up to index 25, so it needs at least 26 bytes.
                // A shorter reply is reported as a device answering incorrectly.
                if (dados.length >= 26) {
                    // Restarts page counting so a new connection begins sending from the first
                    // page again.
                    controleProduto.zerarQtdPaginasEnviadas();
                    // Layout: 2-3 device id, 4-6 firmware version, 7-8 hardware version, 9 extra
                    // command code, 10 bytes per address, 11-12 page size, 13-16 start address,
                    // 17-20 end address, 21 boot type, 22-25 serial number.
                    byte[] idDispositivoConectado = {dados[2], dados[3]};
                    controleProduto.setIdProduto(idDispositivoConectado);
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);
                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});
                    controleProduto.setTipoDoBoot(dados[21]);
                    // A first serial byte of 0xFF replaces the serial with the second id byte plus
                    // fixed filler, and bytes 23-25 are ignored. Example: id {0x12, 0x34} gives
                    // serial {0x34, 0xFF, 0xFF, 0x00}.
                    if (dados[22] == (byte) 0xff) {
                        controleProduto.setNumeroSerie(new byte[]{
                                idDispositivoConectado[1], (byte) 0xff, (byte) 0xff, 0x00});
                    } else {
                        controleProduto.setNumeroSerie(new byte[]{dados[22], dados[23], dados[24], dados[25]});
                    }
                    // Repair mode copies serial and versions into the shared data before looking
                    // for an update; the other path only checks the model and starts the update.
                    if (protocoloBootloader.isReparacao()) {
                        BootloaderDados.getDados().setNumeroSerie(controleProduto.getNumeroSerie());
                        BootloaderDados.getDados().setVersaoFirmware(controleProduto.getVersaoProduto());
                        BootloaderDados.getDados().setVersaoHardware(controleProduto.getVersaoHw());
                        // When the bootloader software itself is the sender, the model is always
                        // checked. Other senders skip the check on the desktop.
                        if (BootloaderDados.getDados().getRemetente().equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
                            if (controleProduto.verificarModeloProduto()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                erro = true;
                            }
                        } else {
                            // Any other sender on desktop asks for the update without checking the
                            // model; elsewhere the model must match, or the session stops.
                            if (Util.isDesktop()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else if (controleProduto.verificarModeloProduto()) {
                                protocoloBootloader.buscarAtualizacao();
                            } else {
                                protocoloBootloader.getBootloaderListener().erro(Erro.MODELO_INCOMPATIVEL);
                                erro = true;
                            }
                        }
                    } else { //A mensagem recebida não é para reparação, logo é para atualização de firmware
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

            case IComando.COMANDO_APAGAR_MEMORIA:
                // Runs before the ACK/NACK test, so a NACK reply also arranges the file data
                // again, and invalid data ends handling before any resend.
                organizarDadosArquivoHex();
                if (erro) {
                    return;
                }
                if (dados[2] == IComando.ACK) {
                    List<Byte> dadosParaEnviar;
                    tentativaEnviarComando = 0;
                    // Passing false asks for a page that is not the last; a null result means the
                    // current page holds nothing to send.
                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                    if (dadosParaEnviar != null) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                    } else { //A pagina não possui dados passiveis de envio
                        // Skips empty pages by advancing the counter until a page yields data or
                        // the counter reaches or passes the total. Example: total 5 and counter 3;
                        // empty pages move it to 4, then 5, where the last-page request is made.
                        while (dadosParaEnviar == null) {
                            controleProduto.incrementarQtdPaginasEnviadas();
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    break;
                                }
                            } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) { //Chegou na ultima página com dados
                                // When the counter equals the total, data is requested with true,
                                // the last-page form.
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    break;
                                }
                                // With no data left, the extra command code from the connection
                                // reply picks the ending: success, play, or a flash-checksum
                                // request. Any other code makes no further call here.
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        protocoloBootloader.getBootloaderListener().sucesso();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        protocoloBootloader.playCentral();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        BootloaderDados.getDados().verificarFlashCentral();
                                        break;
                                }
                                // Leaves the loop even though the payload is still null; without
                                // this break the loop would go on.
                                break;
                            } else { //Já programou todas as paginas, o incremento ultrapassou o total
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        protocoloBootloader.getBootloaderListener().sucesso();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        protocoloBootloader.playCentral();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        BootloaderDados.getDados().verificarFlashCentral();
                                        break;
                                }
                                break;
                            }
                        }
                    }
                } else if (dados[2] == IComando.NACK) {
                    // A rejected erase is re-sent up to three times, each with a null argument;
                    // after that, ERRO_APAGAR_MEMORIA is reported.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        BootloaderDados.getDados().apagarMemoriaCentral(null);
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_APAGAR_MEMORIA);
                    }
                }
                break;

            case IComando.COMANDO_ENVIO_DE_PAGINA:
                // An ACK means the page at the current counter was accepted, so the counter
                // advances before the next page is fetched.
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controleProduto.incrementarQtdPaginasEnviadas(); //Próxima página
                    //Pegar próximo pedaço de dados para envio da próxima página
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        List<Byte> dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else { //A pagina não possui dados passiveis de envio
                            // Empty pages are skipped exactly as after the erase ACK, ending with
                            // a send or with the extra command's ending.
                            while (dadosParaEnviar == null) {
                                controleProduto.incrementarQtdPaginasEnviadas();
                                if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                        break;
                                    }
                                } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) { //Chegou na ultima página com dados
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                        break;
                                    }
                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            protocoloBootloader.getBootloaderListener().sucesso();
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            protocoloBootloader.playCentral();
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;
                                    }
                                    break;
                                } else { //Já programou todas as paginas, o incremento ultrapassou o total
                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            protocoloBootloader.getBootloaderListener().sucesso();
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            protocoloBootloader.playCentral();
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            BootloaderDados.getDados().verificarFlashCentral();
                                            break;
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) { //Chegou na ultima página com dados
                        // At the last position the data is requested in its last-page form; a null
                        // result means the transfer is done.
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
                                case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                    BootloaderDados.getDados().verificarFlashCentral();
                                    break;
                            }
                        }
                    } else { //Já programou todas as paginas, o incremento ultrapassou o total
                        // Counter already past the total: nothing remains, so the session ends
                        // according to the extra command code.
                        switch (controleProduto.getCodigoComandoExtra()) {
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                protocoloBootloader.getBootloaderListener().sucesso();
                                break;
                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                protocoloBootloader.playCentral();
                                break;
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                BootloaderDados.getDados().verificarFlashCentral();
                                break;
                        }

                    }

                } else if (dados[2] == IComando.NACK) {
                    // Resends the page at the unchanged counter by fetching its data again, with
                    // the last-page form when the counter equals the total. The retry is counted
                    // even if that data comes back null and nothing is sent.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.
                                getDadosParaEnviar(controleProduto.getQtdTotalPaginas() ==
                                        controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_ENVIAR_PAGINA);
                        erro = true;
                    }
                }
                break;

            case IComando.COMANDO_VERIFICAR_FLASH:
                // For this command, dados[2] is the checksum byte computed by the device, compared
                // as a signed byte with the file's checksum.
                controleProduto.setChecksumFlash(dados[2]);
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    // A matching checksum ends the session by extra command code: verify reports
                    // success, verify-and-play sends play, and any other code is an error.
                    switch (controleProduto.getCodigoComandoExtra()) {
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH: //Se for verificar, diz que foi um sucesso para a UI mostrar na tela
                            protocoloBootloader.getBootloaderListener().sucesso();
                            break;
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY: //Se for apagar flash play, deu certo, então manda dar PLAY no equipamento
                            protocoloBootloader.playCentral();
                            break;
                        default:
                            protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_VERIFICACAO_COMANDO_NAO_RECONHECIDO);
                            erro = true;
                            break;
                    }
                } else {
                    // Both checksums are shown as unsigned uppercase hex with no padding; for
                    // example, 0x0A prints as "A" and 0xF3 as "F3".
                    String chkArquivo = Integer.toHexString(Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex())).toUpperCase();
                    String chkEquipamento = Integer.toHexString(Byte.toUnsignedInt(controleProduto.getChecksumFlash())).toUpperCase();
                    Erro error = Erro.ERRO_CHK_ARQUIVO_EQUIPAMENTO;
                    error.formatMessage(chkArquivo, chkEquipamento);
                    protocoloBootloader.getBootloaderListener().erro(error);
                    erro = true;
                }
                break;

            case IComando.COMANDO_PLAY:
                // Play ACK ends the session with success; a NACK resends play up to three times.
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    protocoloBootloader.getBootloaderListener().sucesso();
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        protocoloBootloader.playCentral();
                        tentativaEnviarComando++;
                    } else {
                        protocoloBootloader.getBootloaderListener().erro(Erro.ERRO_COMANDO_PLAY);
                        erro = true;
                        // Clears the retry counter after giving up; later replies are ignored
                        // anyway because the error flag is set.
                        tentativaEnviarComando = 0;
                    }
                }
                break;


            default:
                protocoloBootloader.getBootloaderListener().erro(Erro.COMANDO_INEXISTENTE);
                erro = true;
                break;
        }
    }

    /**
     * Sends the page through the shared data and then prints its map; a null payload sends and
     * prints nothing.
     */
    private void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        if (payload != null) {
            BootloaderDados.getDados().enviarPaginaCentral(endereco, payload);
            mostrarMapaProgramacao(endereco, payload, true);
        }
    }

    /**
     * Asks the shared data to arrange the loaded file data within the device's start and end
     * addresses. A false result reports invalid file data and sets the sticky error flag.
     */
    private void organizarDadosArquivoHex() throws ProtocoloBootloaderException {
        if (!BootloaderDados.getDados().organizarDadosParaEnvio(controleProduto.getEnderecoInicialGravacao(),
                controleProduto.getEnderecoFinalGravacao())) {
            protocoloBootloader.getBootloaderListener().erro(Erro.ARQUIVO_DADOS_INVALIDOS);
            erro = true;
        }
    }

    /**
     * Prints one line per page to standard output: the address bytes, the payload bytes and the
     * XOR of the payload. Example: address {0x00, 0x10} and payload {0x01, 0x0A} print "[00 10]
     * [01 0A] {B}".
     */
    private void mostrarMapaProgramacao(byte[] endereco, List<Byte> payload, boolean exibir) {
        if (exibir) {
            String enderecoHex = "";
            String payloadHex = "";
            int checksumParcial = 0;
            String aux;
            //Montar o endereço em hexa
            for (byte end : endereco) {
                aux = Integer.toHexString(Byte.toUnsignedInt(end)).toUpperCase();
                //Ajuste para fazer a string ter dois caracteres para receber um valor hexa como [AA][0A][00]... etc
                if (aux.length() == 1) {
                    aux = "0" + aux;
                }
                // A space is added only before bytes after the first, so the bracketed list has no
                // leading space.
                enderecoHex = (enderecoHex.isEmpty()) ? enderecoHex + aux : enderecoHex + " " + aux;
            }
            //Montar o payload em hexa
            for (byte pld : payload) {
                // XOR of unsigned bytes stays below 256, so the mask keeps the value one byte
                // wide; an empty payload leaves the checksum at 0.
                checksumParcial = (checksumParcial ^ Byte.toUnsignedInt(pld)) & 0xff;
                aux = Integer.toHexString(Byte.toUnsignedInt(pld)).toUpperCase();
                //Ajuste para fazer a string ter dois caracteres para receber um valor hexa como [AA][0A][00]... etc
                if (aux.length() == 1) {
                    aux = "0" + aux;
                }
                payloadHex = (payloadHex.isEmpty()) ? payloadHex + aux : payloadHex + " " + aux;
            }
            // The checksum is printed without padding, and println adds a line break after the
            // explicit "\r\n", so a blank line follows each entry.
            System.out.println("[" + enderecoHex + "] [" + payloadHex + "] {" + Integer.toHexString(checksumParcial).toUpperCase() + "}\r\n");
        }
    }

}
