/*
 * Drives a bootloader firmware update over a link to the device: each reply frame is dispatched on
 * its code byte at index 1, the connection reply fills the product data, and pages are then
 * written one at a time, moving on after each ACK and resending after a NACK up to a retry limit.
 * When the last page is confirmed, the product's extra code decides whether to report success,
 * send a play command, or request a flash checksum to compare with the hex file. Outgoing frames
 * come from a ComandosGenerico and go through a Comunicacao kept in static fields, so
 * configurarComunicacaoService must run before any send. Connection and erase go through a
 * BootloaderNuvem that getComandoConexao creates, so that call must come before
 * getComandoApagarMemoria, and setControlePrincipal must come before any reply is processed.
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

/**
 * PIC18 command manager: each instance keeps its own product data, retry counter and
 * BootloaderNuvem, while the link and medium sit in static fields shared by every instance.
 */
public class GerenciadorDeComandosPic18 implements ControleIdioma, IGerenciadorDeComandos {
    
    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    /**
     * Static, so all manager instances send through the same link; configurarComunicacaoService
     * replaces it after detaching the previous one from its subject.
     */
    protected static Comunicacao comunicacao;
    /**
     * Refreshed from CamadaFisica every time the medium is configured.
     */
    public static IMeioComunicacao meioDeComunicacao;

    /**
     * Read by desconectar to decide whether a serial port must also be closed.
     */
    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    byte arquivoLido[];
    /**
     * Builds the raw byte frames for page write, verify and play; fixed to ComandosGenerico by the
     * constructor.
     */
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    private ResourceBundle bundle;
    /**
     * Holds the fields parsed from the connection reply plus the page counters; the same object is
     * passed to ControlePrincipal and to BootloaderNuvem, so all three see the same counters.
     */
    private IControleProduto controleProduto;
    /**
     * Shared by the erase, page and play NACK paths and reset to 0 on each ACK or after giving up.
     * With a limit of 3: NACKs 1 to 3 each trigger a resend (counter 1, 2, 3), and the fourth NACK
     * finds 3 < 3 false and cancels.
     */
    private int tentativaEnviarComando = 0;
    private final int NUM_MAX_TENTATIVAS = 3;
    /**
     * Stays null until getComandoConexao runs; getComandoApagarMemoria calls into it.
     */
    private BootloaderNuvem bootloaderNuvem;

    /**
     * If the bundle fails to load, the error is only logged, bundle stays null, and the error
     * branches of processarMensagem read it later.
     */
    public GerenciadorDeComandosPic18() {
        // Instanciar o comando objeto que implementa os dados do protocolo desse gerente de comandos
        comando = new ComandosGenerico();
        
        // A fresh product holder per manager; its page counter is reset on every connection reply.
        controleProduto = new ControleGenerico();

        try {
            //Arquivo properties para suporte a internacionalização.
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "GerenciadorDeComandos" + getIdiomaDoSistema());
        } catch (Exception ex) {
            // Logged both to java.util.logging and through GeradorLog; construction carries on.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    /**
     * PROCESSA AS MENSAGENS RECEBIDAS NA PORTA SERIAL.
     *
     * @param dados - VETOR DE BYTES CONTENDO A MENSAGEM RECEBIDA NA PORTA SERIAL
     */
    @Override
    public void processarMensagem(byte[] dados) throws Exception {
        
        // The byte at index 1 is the response code. Codes not listed here are ignored.
        switch (dados[1]) {
            // Connection reply layout: bytes 2-3 product id, 4-6 firmware version, 7-8 hardware
            // version, 9 extra code, 10 bytes per address, 11-12 page size, 13-16 start address,
            // 17-20 end address, 21 boot type, 22-25 serial number.
            case IComando.COMANDO_CONEXAO: // Resposta de conexão com os dados do produto
                
                // Closed before the length check, so the progress bar goes away for both full and
                // short replies.
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                
                // Byte 25 is the last field read, so a valid reply needs at least 26 bytes.
                if (dados.length >= 26) {
                    
                    // Restarts the page count at 0 so a new write sequence does not continue from
                    // a previous session.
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

                    /*Nesse ponto é possivel ler o produto conectado ao USB e comparar as versões de firmware do
                    produto conectado com a versão do firmware que deseja atualizar, assim evitando que o arquivo
                    hex que vem da nuvem atualize o equipamento com o firmware de produto errado. Para fazer esse 
                    controle é necessario saber o ID do produto.*/

                    if (controleProduto.verificarModeloProduto()) {
                        // Product matches the file: only the update button stays usable from here.
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);

                        // The controller gets the same product object, so page counters advanced
                        // here are visible to it.
                        controlePrincipal.setControleProduto(controleProduto);
                        controlePrincipal.getPrincipalView().getProdutoView().alterarJLabelVersaoFirmware(controleProduto.getVersaoProduto());
                        controlePrincipal.conectouSerial(true);

                        //Se conseguiu organizar os dados, ou seja, não ocorreu nenhum erro, então prossegue.
                        if (controlePrincipal.getInterpretadorDeArquivoHex().organizarDadosParaEnvio()) {
                            //Mostra as informações do produto à ser atualizado.
                            if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")) {
                                // Shown only when the hex data was organised without error and the
                                // VERSAO_DA_PRODUCAO property reads exactly "true".
                                controleProduto.mostrarInformacoesDoProduto();
                            }
                        }
                    } else {
                        // On a model mismatch the error is reported but the link is left open,
                        // unlike the short-reply branch below.
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.identificacao"), bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);
                    }
                } else {
                    // A short reply cannot be parsed, so the link is closed before the error is
                    // shown.
                    cancelar(true, false);
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.preencher.dados"), bundle.getString("GerenciadorDeComandos.equipamento.responde.errado"), null);
                }
                break;
            // After an erase ACK the page at the current counter (0 after a connection reply) is
            // fetched without incrementing first; a null list is treated as a page with nothing to
            // send and skipped.
            case IComando.COMANDO_APAGAR_MEMORIA: // Confirmação de apagar a memória

                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    
                    // Passing false asks for an ordinary page; true is used only when the counter
                    // has reached the total.
                    List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                    
                    if (dadosParaEnviar != null) {
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                    } else {
                        
                        // Skip loop: each pass advances the counter and tries the next page, and
                        // the first non-null page is sent and ends the loop. Example with 5 pages
                        // and pages 0 and 1 empty: counter 1 gives null, counter 2 gives data,
                        // which is sent, then break.
                        while(dadosParaEnviar == null) {
                            
                            controleProduto.incrementarQtdPaginasEnviadas();
                            
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                
                                if (dadosParaEnviar != null) {
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    // Leaves only the while; the outer case then ends at its own
                                    // break.
                                    break;
                                }
                                
                            } else {
                                // At counter == total the final fetch is made with true; a
                                // non-null result is sent, and continue re-tests the while, which
                                // now exits because the list is no longer null.
                                if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {

                                    //Se a quantidade de páginas for a mesma quantidade já enviada, então envia a
                                    //última página e informa para a outra função que é a útima página.
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(true);

                                    //Na proxima interação esse if vai ser false, então vai parar o loop.
                                    if (dadosParaEnviar != null) {
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                        continue;
                                    }
                                }

                                //Se as páginas já foram enviadas, então ocorre outra ação após o término da 
                                //gravação das páginas na memória, esse estado é enviado para o ControlePrincipal 
                                //através da barra de status.
                                //Código extra: 0 = só grava, 1 = grava e inicia, 2 e 3 = grava e verifica.
                                
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    // Extra code for no verification: writing finished, so the
                                    // success state is set directly.
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);

                                        break;
                                    // Play is sent; its ACK later sets ESCREVEU_MEMORIA in the
                                    // COMANDO_PLAY branch.
                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        getComandoPlay();                                    
                                        break;
                                    // Both verify codes ask the device for its checksum; the
                                    // COMANDO_VERIFICAR_FLASH branch then decides between success
                                    // and play. Other codes fall through with no action, so
                                    // nothing more is sent.
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        getComandoVerificarFlash();
                                        break;
                                }
                                
                                // Ends the skip loop once the finishing action has been chosen.
                                break;
                            }
                        }
                    }
                
                } else if (dados[2] == IComando.NACK) {

                    // Erase is retried through BootloaderNuvem.atualizar, not through a frame
                    // built here.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoApagarMemoria();

                        tentativaEnviarComando++;
                    } else {
                        // After the limit the link is closed and the counter reset for the next
                        // session.
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // A page ACK means the device wrote the page at the current counter.
            case IComando.COMANDO_ENVIO_DE_PAGINA: // Confirmação de escrita de página na memória
                
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    
                    // Counter advances only after confirmation, so it equals the number of pages
                    // confirmed; a NACK leaves it unchanged for the resend.
                    controleProduto.incrementarQtdPaginasEnviadas();
                    
                    // Example with a total of 3: ACKs at counters 0 and 1 lead here and send the
                    // next ordinary page; the ACK at counter 2 makes it 3 and goes to the equality
                    // branch.
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        
                        //Se existem mais páginas à serem enviadas e não é a útima, então envia normalmente.
                        List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                        
                        // Null means nothing to write at this index; the loop below skips forward
                        // as in the erase branch.
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            
                            // Same skip loop as after the erase ACK: advance, fetch, send the
                            // first non-null page, or finish when the pages run out.
                            while(dadosParaEnviar == null) {
                                
                                controleProduto.incrementarQtdPaginasEnviadas();
                                
                                if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                    
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                                    
                                    if (dadosParaEnviar != null) {
                                        // Sends the first page found with data and stops skipping.
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                        break;
                                    }
                                    
                                } else {
                                    // Counter reached the total: the last page is requested with
                                    // true and, if present, sent; continue then exits the loop.
                                    if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {

                                        //Se a quantidade de páginas for a mesma quantidade já enviada, então envia a
                                        //última página e informa para a outra função que é a útima página.
                                        dadosParaEnviar = controleProduto.getDadosParaEnviar(true);
                                        
                                        //Na proxima interação esse if vai ser false, então vai parar o loop.
                                        if (dadosParaEnviar != null) {
                                            // After this send the loop condition is false, so no
                                            // finishing action runs until that page's ACK arrives.
                                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                            continue;
                                        }
                                    }

                                    //Se as páginas já foram enviadas, então ocorre outra ação após o término da 
                                    //gravação das páginas na memória, esse estado é enviado para o ControlePrincipal 
                                    //através da barra de status.

                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        // No verification requested: the write is complete.
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);

                                            break;
                                        // Start the device; the play ACK sets success.
                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            getComandoPlay();                                    
                                            break;
                                        // Ask for the checksum; the reply is checked in the
                                        // COMANDO_VERIFICAR_FLASH branch.
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            getComandoVerificarFlash();
                                            break;
                                    }

                                    // Exits the skip loop after the finishing action.
                                    break;
                                }
                            }
                        }
                    } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {

                        //Se a quantidade de páginas for a mesma quantidade já enviada, então envia a
                        //última página e informa para a outra função que é a útima página.
                        List dadosParaEnviar = controleProduto.getDadosParaEnviar(true);

                        // Counter equals total: the final page, fetched with true, is sent; if it
                        // is null, writing is over and the finishing action runs at once.
                        if (dadosParaEnviar != null) {
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            // Same finishing choice by extra code as the other end-of-pages paths.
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
                    } else {

                        //Se as páginas já foram enviadas, então ocorre outra ação após o término da 
                        //gravação das páginas na memória, esse estado é enviado para o ControlePrincipal 
                        //através da barra de status.

                        switch (controleProduto.getCodigoComandoExtra()) {
                            // Counter is past the total, meaning the final page's ACK just arrived
                            // (total 3: it was sent at counter 3, and its ACK makes 4), so writing
                            // is finished.
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                break;
                            // Play frame; its ACK later reports success.
                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                getComandoPlay();                                    
                                break;
                            // Checksum request; its reply decides the final state.
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                getComandoVerificarFlash();
                                break;
                        }
                    }
                } else if (dados[2] == IComando.NACK) {
                    
                    // Resend after a page NACK, up to three times in a row.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {

                        // Since the counter did not move, the same page is fetched again, with the
                        // last-page flag true only when the counter equals the total; a null
                        // result is dropped by getComandoEnvioDePagina.
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));

                        tentativaEnviarComando++;
                    } else {
                        // Retries exhausted: the link is closed and the counter cleared.
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // Reply to the checksum request: one checksum byte at index 2.
            case IComando.COMANDO_VERIFICAR_FLASH: // Resposta com o checksum da flash
                //Esse caso só é exeutado depois de um comando que envie o checksum como resposta
                controleProduto.setChecksumFlash(dados[2]);

                // Both checksums are compared as signed bytes, which gives the same result as
                // comparing them unsigned.
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    switch (controleProduto.getCodigoComandoExtra()) {

                        // Verify-only code: a matching checksum ends with success.
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                            break;
                        // Verify-and-play code: a matching checksum leads to starting the device.
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            getComandoPlay();
                            break;
                        // A checksum reply under any other extra code is reported as an
                        // unrecognised command.
                        default:
                            controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.verificacao"), bundle.getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);
                            break;
                    }
                } else {
                    // Detail text shows both values as unsigned 0-255, so byte -1 appears as 255.
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"), bundle.getString("GerenciadorDeComandos.erro.memoria"), "Arquivo=" + Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex()) + " Flash=" + Byte.toUnsignedInt(controleProduto.getChecksumFlash()));
                }
                break;

            // ACK to play: the update is complete.
            case IComando.COMANDO_PLAY: // Confirmação de iniciar o equipamento
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                } else if (dados[2] == IComando.NACK) {
                    // Play is resent up to three times after a NACK.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoPlay();

                        tentativaEnviarComando++;
                    } else {
                        // After the limit the link is closed and, unlike the erase and page paths,
                        // an error state is also shown.
                        cancelar(true, false);
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.iniciar"), bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
        }
    }

    /*------------------------- SOBRESCRITA DE MÉTODOS--------------------------------*/
    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal) {
        // Must be set before any reply is processed; nearly every branch reports to it.
        this.controlePrincipal = controlePrincipal;
    }

    @Override
    public ControlePrincipal getControlePrincipal() {
        return controlePrincipal;
    }

    /**
     * Switches the physical layer to the chosen medium, records the medium statically, and builds
     * a new Comunicacao bound to this manager.
     */
    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosPic18.enumMeioDeConexao = enumMeioDeConexao;
        // Read back from CamadaFisica after the update, so it reflects the medium just selected.
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;

        try {
            // The old link is detached from its subject first so it no longer gets notified.
            if (GerenciadorDeComandosPic18.comunicacao != null) {
                GerenciadorDeComandosPic18.comunicacao.subject.removeObserver(GerenciadorDeComandosPic18.comunicacao);
            }
            // If construction throws, the error is only logged and the static field keeps the
            // previous, already detached object, or null.
            GerenciadorDeComandosPic18.comunicacao = new Comunicacao(this, meioDeComunicacao);
        } catch (Exception ex) {
            // Logged and swallowed; callers get no exception for this failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public void getComandoConexao() {
        // Every call replaces bootloaderNuvem with a new one sharing the current link, controller
        // and product data.
        bootloaderNuvem = new BootloaderNuvem(comunicacao, controlePrincipal, controleProduto, true);
    }


    @Override
    public void getComandoApagarMemoria() {
        // Erase is delegated to BootloaderNuvem; the device's answer arrives in the
        // COMANDO_APAGAR_MEMORIA branch.
        bootloaderNuvem.atualizar();
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        // A null payload sends nothing, so a missing page on the NACK path is skipped with no
        // error.
        if (payload != null) {
            comunicacao.enviarDados(comando.montarComandoEnvioDePagina(endereco, payload));
        }
    }


    @Override
    public void getComandoVerificarFlash() {
        // Reply handled in the COMANDO_VERIFICAR_FLASH branch.
        comunicacao.enviarDados(comando.montarComandoVerificarFlash());
    }

    @Override
    public void getComandoPlay() {
        // Reply handled in the COMANDO_PLAY branch.
        comunicacao.enviarDados(comando.montarComandoPlay());
    }

    /**
     * Stops pending sends and ends the link, but leaves the port and the UI state untouched.
     */
    @Override
    public void cancelarEnvioDeComando() throws Exception {
        // Se a conexão não foi de fato criada sai fora
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }
    }

    /**
     * With encerrarConexao true it disconnects fully and marks the UI as not connected;
     * tirarProduto only matters then. With false it only stops the command flow.
     */
    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {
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

    /**
     * Does nothing unless link, medium and controller are all set; only a serial medium also
     * closes the port.
     */
    @Override
    public void desconectar() throws Exception {
        // Se a conexão não foi de fato criada sai fora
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
     * Lost link: the error state is set first, so the UI changes even if closing then fails; the
     * serial port is closed whatever medium is recorded.
     */
    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2) {
        try {
            this.controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);

            comunicacao.encerrarComunicacao();

            try {
                // Interruption is caught on its own so the interrupt flag is restored before
                // logging.
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                //Restaura o estado de interrupção da thread.
                Thread.currentThread().interrupt();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, this.getClass());
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return enumMeioDeConexao;
    }

    /**
     * The constructor calls this method, so it supplies the bundle's language suffix.
     */
    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }

    /**
     * Text messages are not handled by this manager; calling this throws.
     */
    @Override
    public void processarMensagem(String dados) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not implemented here; throws UnsupportedOperationException.
     */
    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not implemented here; throws UnsupportedOperationException.
     */
    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
