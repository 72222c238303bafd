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

/*RESPOSTAS DO BOOTLOADER TRATADAS EM processarMensagem-------------------------
0xC1 - Identificação do produto
0xC2 - Retorno do comando para apagar a memória Flash
0xC3 - Retorno do envio de uma página
0xC4 - Retorno da verificação da memória Flash (checksum)
0xC5 - Retorno do comando de iniciar o produto*/
public class GerenciadorDeComandosGenerico implements ControleIdioma, IGerenciadorDeComandos {

    /**
     * The static fields are shared by every instance. Reconfiguring the communication in one
     * manager replaces the channel that all of them use.
     */
    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;//Identificação do SLAVE(Equipamentos) e MASTER(PC)
    protected static Comunicacao comunicacao;
    public static IMeioComunicacao meioDeComunicacao;
    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    /*Vetor para ser setado o objeto (tipo de criptografia) preenchido com o arquivo hex no caso para ser enviado ao Terminal*/
    byte[] arquivoLido;//arquivo a ser lido do qual é montado o vetor das linhas do Edbg
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    private ResourceBundle bundle;
    private IControleProduto controleProduto;
    /*Controla a quantidade de tentativas do envio de um comando*/
    private int tentativaEnviarComando = 0;
    /**
     * Retry limit shared by erasing, page sending and starting. The single counter is reset on
     * every successful answer.
     */
    private final int NUM_MAX_TENTATIVAS = 3;
    /*Objeto define e executa os comandos de acordo com o produto*/
    private BootloaderNuvem bootloaderNuvem;

    /*Construtor*/
    public GerenciadorDeComandosGenerico() {
        /*Cria o objeto Comando*/
        comando = new ComandosGenerico();
        /*Cria o objeto ControleGenerico*/
        controleProduto = new ControleGenerico();

        // If the bundle fails to load, bundle stays null. Every later error message would then
        // fail with a NullPointerException.
        try {
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "GerenciadorDeComandos" + getIdiomaDoSistema());
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }/*FIM DO CONSTRUTOR*/

    @Override
    public void processarMensagem(String dados) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void processarMensagem(byte[] dados) throws Exception {
        /*Lida com os comandos recebidos*/
        /*PROCESSAR COMANDOS ENVIADOS DO BOOTLOADER*/
        /*Verifica o comando enviado*/
        switch (dados[1]) {
            // Identification answer. Fields are read by fixed position starting at index 2, up to
            // the serial number at index 25. Any answer of fewer than 26 bytes is treated as
            // malformed.
            case IComando.COMANDO_CONEXAO:/*Identificação do produto*/
                /*Fecha a barra de progresso*/
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                /*Verificar se a mensagem contem bytes indicando serem dados de identificação do produto*/
                if (dados.length >= 26) {
                    /*Reseta a quantidade de paginas enviadas*/
                    controleProduto.zerarQtdPaginasEnviadas();
                    /*Salva no controle do produto o tipo do produto*/
                    controleProduto.setIdProduto(new byte[]{dados[2], dados[3]});
                    /*Salva no controle do produto a versão do firmware*/
                    controleProduto.setVersaoProduto(new byte[]{dados[4], dados[5], dados[6]});
                    /*Salva no controle do produto a versão do hardware*/
                    controleProduto.setVersaoHw(new byte[]{dados[7], dados[8]});
                    /*Salva no controle do produto o codigo do comando extra*/
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    /*Salva no controle do produto a quantidade de bytes por endereço*/
                    controleProduto.setBytesPorEndereco(dados[10]);
                    /*Salva no controle do produto o tamanho do buffer de paginas*/
                    controleProduto.setTamanhoPagina(new byte[]{dados[11], dados[12]});
                    /*Salva no controle do produto a faixa de endereço de memoria*/
                    controleProduto.setEnderecoInicialGravacao(new byte[]{dados[13], dados[14], dados[15], dados[16]});
                    controleProduto.setEnderecoFinalGravacao(new byte[]{dados[17], dados[18], dados[19], dados[20]});
                    /*Salva no controle do produto o tipo de boot*/
                    controleProduto.setTipoDeBoot(dados[21]);
                    /*Salva no controle do produto o numero de serie*/
                    controleProduto.setNumeroSerie(new byte[]{dados[22], dados[23], dados[24], dados[25]});
                    /*Verificar se o produto a ser atualizado é o mesmo que tem a conexão*/
                    if (controleProduto.verificarModeloProduto()) {
                        /*Desabilita o botão Abrir e Comunicar na JFrame Principal*/
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        /*Habilita o botão Atualizar depois de identificar o produto*/
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                        /*Guarda no controle principal o tipo produto que o programa conseguiu comunicar*/
                        controlePrincipal.setControleProduto(controleProduto);
                        /*Mostra a versão do firmware na tela Principal*/
                        controlePrincipal.getPrincipalView().getProdutoView().alterarJLabelVersaoFirmware(controleProduto.getVersaoProduto());
                        /*Informa que a conexão serial foi estabelecida*/
                        controlePrincipal.conectouSerial(true);
                        /*Organiza os dados para enviarmos ao equipamento*/
                        if (controlePrincipal.getInterpretadorDeArquivoHex().organizarDadosParaEnvio()) {
                            // The product details are shown only when the property is exactly the
                            // text "true". If the property is missing, getData may return null and
                            // this comparison would throw.
                            if (new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true")) {
                                controleProduto.mostrarInformacoesDoProduto();
                            }
                        }
                    } else {
                        /*Se o produto identificado na mensagem vinda do equipamento for diferente ao produto escolhido*/
                        /*Exibe dados do erro*/
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.identificacao"), bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);
                    }
                } else {/*Se existir algum erro no preenchimento dos dados*/
                    /*Finaliza e zera as variáveis de comunicação*/
                    cancelar(true, false);
                    /*Configura e exibe dados do erro*/
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.preencher.dados"), bundle.getString("GerenciadorDeComandos.equipamento.responde.errado"), null);
                }
                break;
            case IComando.COMANDO_APAGAR_MEMORIA:/*Retono do envio do comando para apagar a Memoria flash*/
                /*Verifica se o equipamento confirmou o comando*/
                if (dados[2] == IComando.ACK) {
                    /*Resetando o contador de Tentativas*/
                    tentativaEnviarComando = 0;
                    /*Verifica a condição para enviar o comando de escrita na memória*/
                    List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);
                    // getDadosParaEnviar returns null for a page with nothing to write. Such pages
                    // are skipped, so the device is never sent an empty payload.
                    if (dadosParaEnviar != null) {
                        /*Enviar página*/
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                    } else {
                        /*Se não encontrar dados para enviar*/
                        while (dadosParaEnviar == null) {
                            /*Incrementa a quantidade de paginas enviadas para conferir qual a página será enviada*/
                            controleProduto.incrementarQtdPaginasEnviadas();
                            /*Verifica a quantidade de páginas a serem enviadas e a quantidade de páginas já enviadas*/
                            if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                /*Verifica a condição para enviar uma página da Flash*/
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(false);

                                if (dadosParaEnviar != null) {
                                    /*Enviar página*/
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                } else {
                                    // Empty page. It is skipped without being sent, and the loop
                                    // advances the counter again until it finds a page with data
                                    // or reaches the end.
                                    continue;
                                }
                            } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                                /*Verifica a condição para enviar a ultima página da Flash*/
                                dadosParaEnviar = controleProduto.getDadosParaEnviar(true);

                                if (dadosParaEnviar != null) {
                                    /*Enviar página*/
                                    getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    // Leaves the loop because the list is no longer null.
                                    // Advancing to the next page waits for the device to confirm
                                    // this one with 0xC3.
                                    continue;
                                } else {
                                    // The extra command code chosen at identification decides what
                                    // follows the last page. 0x00 ends the job, 0x01 starts the
                                    // product, and 0x02 and 0x03 first ask for a Flash checksum.
                                    // Any other code does nothing, and the process stops there.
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
                                    // Breaks out of the while loop, not the outer switch. The last
                                    // page was empty, so the follow-up action chosen from the
                                    // extra command code has already been sent.
                                    break;
                                }
                            } else {
                                /*Caso tenha acabado de enviar a ultima
                                paginas devemos enviar o proximo comando*/
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        /*Enviar o comando parar iniciar o produto*/
                                        getComandoPlay();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        /*Enviar o comando verificar o preenchimento da Flash*/
                                        getComandoVerificarFlash();
                                        break;

                                }

                                // Pages sent has passed the total, so there is nothing left to
                                // write. The follow-up step runs and this `break` ends the search
                                // for a non-empty page.
                                break;

                            }
                        }
                    }
                } else if (dados[2] == IComando.NACK) {
                    // Retries erasing up to NUM_MAX_TENTATIVAS times. With 3, the device can
                    // refuse four times in total (the first send plus 3 retries) before the
                    // connection is closed and the counter reset.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoApagarMemoria();
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // Page acknowledged. The page counter only moves forward here or when an empty page is
            // skipped, so every stored page is written once in order.
            case IComando.COMANDO_ENVIO_DE_PAGINA:/*Retono do envio do comando de envio de uma página*/
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    /*Incrementa a quantidade de paginas enviadas para conferir qual a página será enviada*/
                    controleProduto.incrementarQtdPaginasEnviadas();
                    /*Verifica a quantidade de páginas a serem enviadas e a quantidade de páginas já enviadas*/
                    if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                        /*Verifica a condição para enviar uma página da Flash*/
                        List dadosParaEnviar = controleProduto.getDadosParaEnviar(false);

                        if (dadosParaEnviar != null) {
                            /*Enviar página*/
                            getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                        } else {
                            // Same empty-page skipping as in the erase reply. An acknowledged page
                            // that is followed by empty pages moves on to the next page that has
                            // data.
                            while (dadosParaEnviar == null) {
                                /*Incrementa a quantidade de paginas enviadas para conferir qual a página será enviada*/
                                controleProduto.incrementarQtdPaginasEnviadas();

                                /*Verifica a quantidade de páginas a serem enviadas e a quantidade de páginas já enviadas*/
                                if (controleProduto.getQtdTotalPaginas() > controleProduto.getQtdPaginasEnviadas()) {
                                    /*Verifica a condição para enviar uma página da Flash*/
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(false);

                                    if (dadosParaEnviar != null) {
                                        /*Enviar página*/
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                    } else {
                                        continue;
                                    }
                                } else if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                                    /*Verifica a condição para enviar a ultima página da Flash*/
                                    dadosParaEnviar = controleProduto.getDadosParaEnviar(true);

                                    if (dadosParaEnviar != null) {
                                        /*Enviar página*/
                                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                                        // Leaves the loop because the list is now non-null. The
                                        // device's next 0xC3 continues the sequence.
                                        continue;
                                    } else {
                                        switch (controleProduto.getCodigoComandoExtra()) {
                                            case IControleProduto.NENHUMA_VERIFICACAO:
                                                controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                                // Last page had data, so `continue` goes back to the
                                                // top of the loop with a non-null list. The loop
                                                // then exits without advancing the page count. The
                                                // next page is handled when the 0xC3 answer for this
                                                // page arrives.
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
                                } else {
                                    /*Caso tenha acabado de enviar a ultima
                                    paginas devemos enviar o proximo comando*/
                                    switch (controleProduto.getCodigoComandoExtra()) {
                                        case IControleProduto.NENHUMA_VERIFICACAO:
                                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_PLAY:
                                            /*Enviar o comando parar iniciar o produto*/
                                            getComandoPlay();
                                            break;
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                            /*Enviar o comando verificar o preenchimento da Flash*/
                                            getComandoVerificarFlash();
                                            break;
                                    }
                                    break;
                                }
                            }
                        }

                    } else {/*Caso tenha acabado de enviar a ultima paginas devemos enviar o proximo comando*/
                        // Reached when the counter equals the total right after incrementing. The
                        // final page is fetched with the "last page" flag, which may have its own
                        // payload.
                        if (controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()) {
                            /*Verifica a condição para enviar a ultima página da Flash*/
                            List dadosParaEnviar = controleProduto.getDadosParaEnviar(true);

                            if (dadosParaEnviar != null) {
                                /*Enviar página*/
                                getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), dadosParaEnviar);
                            } else {
                                switch (controleProduto.getCodigoComandoExtra()) {
                                    case IControleProduto.NENHUMA_VERIFICACAO:
                                        controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_PLAY:
                                        /*Enviar o comando parar iniciar o produto*/
                                        getComandoPlay();
                                        break;
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                    case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                        /*Enviar o comando verificar o preenchimento da Flash*/
                                        getComandoVerificarFlash();
                                        break;

                                }
                            }
                        } else {
                            /*Caso tenha acabado de enviar a ultima
                            paginas devemos enviar o proximo comando*/
                            switch (controleProduto.getCodigoComandoExtra()) {
                                case IControleProduto.NENHUMA_VERIFICACAO:
                                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                    break;
                                case IControleProduto.TRATAR_COMANDO_PLAY:
                                    /*Enviar o comando parar iniciar o produto*/
                                    getComandoPlay();
                                    break;
                                case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                                case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                    /*Enviar o comando verificar o preenchimento da Flash*/
                                    getComandoVerificarFlash();
                                    break;

                            }
                        }
                    }

                } else if (dados[2] == IComando.NACK) {/*Não gravou a página na memória flash*/
                    // A rejected page is resent from the current counter without advancing it. The
                    // last-page flag is recomputed, so the final page is resent with the same flag
                    // it was first sent with.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        /*Reenvia a página, verificando se é a ultima página da Flash*/
                        getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(), controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas() == controleProduto.getQtdPaginasEnviadas()));
                        /*Incrementar a tentativa de envia uma página para até 3 a menos de não conseguir enviar a páginas*/
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
            // The comparison is byte to byte. Only codes 0x02 and 0x03 expect this reply. The
            // unsigned conversion in the error detail shows the checksum as, for example, 200
            // instead of -56.
            case IComando.COMANDO_VERIFICAR_FLASH:/*Receber resposta da verificação da Memória Flash*/
                /*Pegar o checksum do equipamento*/
                controleProduto.setChecksumFlash(dados[2]);
                /*Comparar os dois checksum para reiniciar o equipamento*/
                if (controleProduto.getChecksumDoArquivoHex() == controleProduto.getChecksumFlash()) {
                    /*Verificar o tipo de Extra para concluir a gravação ou enviar o comando de iniciar o produto*/
                    switch (controleProduto.getCodigoComandoExtra()) {
                        // 0x02 ends right after a correct verification, while 0x03 also starts the
                        // product.
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            /*Gravou a memoria com sucesso*/
                            controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                            break;
                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            /*Enviar o comando parar iniciar o produto*/
                            getComandoPlay();
                            break;
                        default:
                            /*Comando não reconhecido*/
                            /*Configura e exibe dados do erro*/
                            controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.verificacao"), bundle.getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);
                            break;
                    }
                } else {
                    /*Configura e exibe dados do erro*/
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"), bundle.getString("GerenciadorDeComandos.erro.memoria"), "Arquivo=" + Byte.toUnsignedInt(controleProduto.getChecksumDoArquivoHex()) + " Flash=" + Byte.toUnsignedInt(controleProduto.getChecksumFlash()));
                }
                break;
            // A start refused more than NUM_MAX_TENTATIVAS times closes the connection and then
            // shows the error. The counter is reset so a later attempt starts from zero.
            case IComando.COMANDO_PLAY:/*Receber resposta do envio do comando de iniciar o produto*/
                if (dados[2] == IComando.ACK) {
                    tentativaEnviarComando = 0;
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                } else if (dados[2] == IComando.NACK) {
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS) {
                        getComandoPlay();
                        tentativaEnviarComando++;
                    } else {
                        cancelar(true, false);
                        /*Configura e exibe dados do erro*/
                        controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.getString("GerenciadorDeComandos.erro.iniciar"), bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }
                }
                break;
        }
    }/*FIM PROCESSAR MENSAGEM BYTE*/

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

        /*Configura a Camada Física para o determinado tipo de conexão*/
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);

        /*Informa o tipo de conexão*/
        GerenciadorDeComandosGenerico.enumMeioDeConexao = enumMeioDeConexao;

        /*Recebe o tipo de interface associada com o determinado tipo passado*/
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;

        try {
            /*Configura o mecanismo de comunicação*/
            if (comunicacao != null) {
                // Unregisters the previous Comunicacao before creating a new one. This keeps an
                // old observer from receiving the same device answers twice.
                comunicacao.subject.removeObserver(comunicacao);
            }
            /*Cria o objeto de comunicação*/
            comunicacao = new Comunicacao(this, meioDeComunicacao);
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }/*FIM CONFIGURAR COMUNICAÇÃO*/

    /*Cria o bootloader da nuvem com a comunicação e o produto atuais*/
    @Override
    public void getComandoConexao() {
        // Must run before getComandoApagarMemoria, which calls the bootloaderNuvem created here.
        bootloaderNuvem = new BootloaderNuvem(comunicacao, controlePrincipal, controleProduto, false);
    }

    @Override
    public void getComandoApagarMemoria() {
        // Erasing and the rest of the update start through the cloud bootloader. Its replies
        // arrive here as 0xC2.
        bootloaderNuvem.atualizar();
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        // A null payload is ignored silently. This covers a resend whose page has no data.
        if (payload != null) {
            comunicacao.enviarDados(comando.montarComandoEnvioDePagina(endereco, payload));
        }
    }

    @Override
    public void getComandoVerificarFlash() {
        /*Envia pelo canal de comunicação o comando na montado*/
        comunicacao.enviarDados(comando.montarComandoVerificarFlash());
    }

    @Override
    public void getComandoPlay() {
        /*Envia pelo canal de comunicação o comando na montado*/
        comunicacao.enviarDados(comando.montarComandoPlay());
    }

    @Override
    public void cancelarEnvioDeComando() throws Exception {
        if (comunicacao != null) {
            /*Parar de enviar o comando caso ele não tenha terminado*/
            //Deve primeiro dar parada no envio do comando e depois cancelar a thread
            comunicacao.pararEnviarComando();
            // Order matters. Sending stops first, then the communication thread is ended, so no
            // half-sent command is left in the queue.
            comunicacao.encerrarComunicacao();
        }
    }

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {
        if (encerrarConexao) {
            // The connection is closed before the product is removed and the serial state is
            // marked as disconnected.
            desconectar();
            if (tirarProduto) {/*Se for para tirar o equipamento dos equipamentos a serem atualizados*/
                /*Tira o equipamento do controle principal*/
                controlePrincipal.setProduto(null);
            }
            controlePrincipal.conectouSerial(false);
        } else {
            //Deve primeiro dar parada no envio do comando e depois cancelar a thread
            cancelarEnvioDeComando();
            /*Parando de enviar também já ocorre o fechamento do ciclo de produtor e consumidor o que causa 
            o interrompimento da comunicação*/
        }
    }

    @Override
    public void desconectar() throws Exception {
        // Does nothing until the communication, the connection type and the main controller have
        // all been set.
        if (comunicacao != null && enumMeioDeConexao != null && controlePrincipal != null) {
            /*Fecha a thread que controla o ciclo de producao e consumo, produz novamente os cabeçalhos para não serem consumidos
            mais, desregistra os observadores do OBSERVER (seria a comunicação)*/
            comunicacao.encerrarComunicacao();
            // Only a serial connection has a port to close. Other connection types only have their
            // communication ended.
            switch (enumMeioDeConexao) {
                case SERIAL:
                    /*Antes de mandar fecha a porta deve pausar a comunicação para o sistema ter tempo de finalizar todos os processos de comunicação*/
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();
                    break;
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, getClass());
        }
    }/*Fim desconectar*/

    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2) {
        try {
            /*Mostra erro na tela Principal*/
            controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);
            /*Interrompe a comunicação*/
            comunicacao.encerrarComunicacao();
            /*Desativa a porta serial*/
            try {
                // The port is closed in its own try block. An interruption then restores the
                // thread's interrupted flag instead of being swallowed by the outer catch.
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                /*Restaura o estado de interrompido da thread*/
                Thread.currentThread().interrupt();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, getClass());
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao() {
        return enumMeioDeConexao;
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        /*Pega a sigla do idioma do sistema*/
        return Util.getUtil().getSigla_idioma();
    }

    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
