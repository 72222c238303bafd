/*
 * Drives a page-by-page firmware update over a binary link in which each reply from the equipment
 * decides the next command. The connection reply fills ControleQC100 with product data. An erase
 * ACK sends the first page. Each page ACK sends the next page until the count passes the total.
 * The product's extra command code then chooses flash verification, play, or immediate success. A
 * NACK resends the same command up to three times before the connection is cancelled.
 * configurarComunicacaoService must run before any command is sent, because it creates the static
 * Comunicacao link that every send uses.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.ControleQC100;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosQC100;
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

/**
 * Classe responsavel pelo controle dos métodos relacionados, conforme
 * necessidade dos produtos.
 *
 */
public class GerenciadorDeComandosQC100 implements ControleIdioma,
        IGerenciadorDeComandos
{

    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    /**
     * Static, so the link built by configurarComunicacaoService is shared by every instance of
     * this class; each getComando method sends through it.
     */
    protected static Comunicacao comunicacao;
    public static IMeioComunicacao meioDeComunicacao;

    /**
     * Static medium last given to configurarComunicacaoService; desconectar reads it to decide
     * whether a serial port must be closed.
     */
    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    byte[] arquivoLido;
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    private ResourceBundle bundle;
    private IControleProduto controleProduto;
    /**
     * Retry counter shared by the erase, page and play replies: reset to 0 on each ACK and after
     * giving up, and raised by one for each resend after a NACK.
     */
    private int tentativaEnviarComando = 0;
    /**
     * The check tentativa < 3 runs before each resend, so a command is resent at most three times:
     * NACKs at counts 0, 1 and 2 resend, and the NACK at count 3 cancels.
     */
    private final int NUM_MAX_TENTATIVAS = 3;

    /**
     * Construtor
     */
    public GerenciadorDeComandosQC100()
    {

        // Frames are built by ComandosQC100 and product data is kept by ControleQC100; both live
        // as long as this manager.
        this.comando = new ComandosQC100();
        this.controleProduto = new ControleQC100();

        try
        {

            // The bundle name is the internationalization path plus GerenciadorDeComandos plus the
            // system language acronym; if loading fails, the exception is logged and bundle is
            // left null.
            bundle = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().
                    getPathInternacionalizacao() + "GerenciadorDeComandos"
                    + getIdiomaDoSistema());
        } catch (Exception ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }//fim catch            

    }//fim método

    /**
     * Handles one binary reply and answers it with the next command, so the update moves forward
     * one reply at a time and stops when no further command is sent.
     */
    @Override
    public void processarMensagem(byte[] dados) throws Exception
    {

        // dados[1] holds the response code, and dados[0] is not read here. An
        // empty or one-byte array throws ArrayIndexOutOfBoundsException before any case runs.
        switch (dados[1])
        {
            // resposta de conexao com os dados de identificacao do produto
            case IComando.COMANDO_CONEXAO:

                // The progress bar is closed on every connection reply, whether or not its data
                // turns out usable.
                ServiceLocator.getControleBarraDeProgresso(false).fechaBarraProgresso();
                // A reply of 22 or more bytes is accepted, and its fields are read from indices 2
                // through 20: product id 2 bytes, product version 3, hardware version 2, extra
                // command code 1, bytes per address 1, page size 2, and the start and end write
                // addresses 4 each.
                if (dados.length > 21)
                {

                    // The page counter is reset here so that each new connection starts the upload
                    // from the first page.
                    controleProduto.zerarQtdPaginasEnviadas();
                    controleProduto.setIdProduto(new byte[]
                    {
                        dados[2], dados[3]
                    });

                    controleProduto.setVersaoProduto(new byte[]
                    {
                        dados[4], dados[5], dados[6]
                    });

                    controleProduto.setVersaoHw(new byte[]
                    {
                        dados[7], dados[8]
                    });

                    // This code later picks what follows the last page and what a matching
                    // checksum leads to.
                    controleProduto.setCodigoComandoExtra(dados[9]);
                    controleProduto.setBytesPorEndereco(dados[10]);

                    controleProduto.setTamanhoPagina(new byte[]
                    {
                        dados[11], dados[12]
                    });

                    controleProduto.setEnderecoInicialGravacao(new byte[]
                    {
                        dados[13], dados[14], dados[15], dados[16]
                    });

                    controleProduto.setEnderecoFinalGravacao(new byte[]
                    {
                        dados[17], dados[18], dados[19], dados[20]
                    });

                    // Only a matching model unlocks the update: the Open and Communicate buttons
                    // are disabled, Update is enabled, and the product data is handed to
                    // ControlePrincipal.
                    if (controleProduto.verificarModeloProduto())
                    {

                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                        controlePrincipal.setControleProduto(controleProduto);

                        controlePrincipal.getPrincipalView().getProdutoView().
                                alterarJLabelVersaoFirmware
                                (controleProduto.getVersaoProduto());

                        controlePrincipal.conectouSerial(true);

                        // organizarDadosParaEnvio always runs here; because of the short-circuit
                        // &&, the production property is read only when it returns true, and the
                        // product info is shown only when both hold.
                        if (controlePrincipal.getInterpretadorDeArquivoHex().
                                organizarDadosParaEnvio() && new ArquivoProperties().
                                getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true"))
                        {
                            controleProduto.mostrarInformacoesDoProduto();

                        }//fim if

                    } else
                    {

                        controlePrincipal.configurarEstado
                                (EnumEstado.ERRO, bundle.
                                        getString("GerenciadorDeComandos.erro.identificacao"),
                                        bundle.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), null);

                    }//fim if

                } else
                {
                    // A short reply closes the whole connection before the error state is shown.
                    this.cancelar(true, false);
                    controlePrincipal.configurarEstado(EnumEstado.ERRO, bundle.
                            getString("GerenciadorDeComandos.erro.preencher.dados"),
                            bundle.
                            getString("GerenciadorDeComandos.equipamento.responde.errado"), null);

                }//fim if

                break;

            // resposta do apagamento da memoria
            case IComando.COMANDO_APAGAR_MEMORIA:

                // An ACK to the erase command starts the upload with the first page; values other
                // than ACK or NACK are ignored.
                if (dados[2] == IComando.ACK)
                {
                    tentativaEnviarComando = 0;
                    this.getComandoEnvioDePagina(controleProduto.getEndInicialCadaPag(),
                            controleProduto.getDadosParaEnviar(false));

                } else if (dados[2] == IComando.NACK)
                {
                    // A NACK resends the erase command; once the retries run out, the connection
                    // is closed.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS)
                    {
                        getComandoApagarMemoria();
                        tentativaEnviarComando++;
                    } else
                    {
                        this.cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }
                }//fim if

                break;

            // resposta do envio de uma pagina
            case IComando.COMANDO_ENVIO_DE_PAGINA:

                if (dados[2] == IComando.ACK)
                {
                    tentativaEnviarComando = 0;

                    // The count is raised before the comparison, so it holds the number of page
                    // ACKs received so far.
                    controleProduto.incrementarQtdPaginasEnviadas();

                    // Trace with a total of 2: the erase ACK sends a page at count 0; the next ACK
                    // moves the count to 1 and sends a page with false; the next moves it to 2 and
                    // sends one with true; and the ACK that moves it to 3 reaches the final
                    // branch.
                    if (controleProduto.getQtdTotalPaginas()
                            > controleProduto.getQtdPaginasEnviadas())
                    {

                        this.getComandoEnvioDePagina(
                                controleProduto.getEndInicialCadaPag(),
                                controleProduto.getDadosParaEnviar(false));

                    } else if (controleProduto.getQtdTotalPaginas()
                            == controleProduto.getQtdPaginasEnviadas())
                    {

                        this.getComandoEnvioDePagina(
                                controleProduto.getEndInicialCadaPag(),
                                controleProduto.getDadosParaEnviar(true));

                    } //fim if 
                    else
                    {
                        // acao seguinte conforme o codigo de comando extra do produto
                        switch (controleProduto.getCodigoComandoExtra())
                        {

                            // Once the count exceeds the total, the upload is over.
                            // NENHUMA_VERIFICACAO ends it at once, PLAY sends play, and both flash
                            // codes send the flash check. Any other code leaves the process
                            // without a next step.
                            case IControleProduto.NENHUMA_VERIFICACAO:
                                controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                                break;

                            case IControleProduto.TRATAR_COMANDO_PLAY:
                                this.getComandoPlay();
                                break;

                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                                this.getComandoVerificarFlash();
                                break;

                        }//fim switch
                    }//fim if

                } else if (dados[2] == IComando.NACK)
                {
                    // The resend repeats the flag used for the page just sent, which is true only
                    // when the counts are equal, as in the branch above.
                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS)
                    {
                        this.getComandoEnvioDePagina(
                                controleProduto.getEndInicialCadaPag(),
                                controleProduto.getDadosParaEnviar(controleProduto.getQtdTotalPaginas()
                                        == controleProduto.getQtdPaginasEnviadas()));
                        tentativaEnviarComando++;

                    } else
                    {
                        this.cancelar(true, false);
                        tentativaEnviarComando = 0;
                    }//fim if
                }//fim if
                break;

            // resposta da verificacao da flash com o checksum
            case IComando.COMANDO_VERIFICAR_FLASH:

                // The flash reply carries a single checksum byte at index 2, which is compared
                // with the checksum computed from the hex file.
                controleProduto.setChecksumFlash(dados[2]);
                if (controleProduto.getChecksumDoArquivoHex()
                        == controleProduto.getChecksumFlash())
                {

                    // Only the two flash codes can follow a good checksum; any other extra code
                    // that reaches here is reported as an unrecognized command.
                    switch (controleProduto.getCodigoComandoExtra())
                    {

                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH:
                            controlePrincipal.configurarEstado(EnumEstado.
                                    ESCREVEU_MEMORIA);
                            break;

                        case IControleProduto.TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                            this.getComandoPlay();
                            break;

                        default:
                            controlePrincipal.configurarEstado(EnumEstado.ERRO,
                                    bundle.
                                    getString("GerenciadorDeComandos.erro.verificacao"),
                                    bundle.
                                    getString("GerenciadorDeComandos.comando.nao.reconhecido"), null);

                            break;

                    }//fim switch

                } else
                {
                    // Both checksums are shown unsigned, so a byte of -1 prints as 255.
                    controlePrincipal.configurarEstado(EnumEstado.
                            ERRO,
                            bundle.getString("GerenciadorDeComandos.erro.atualizar.produto"),
                            bundle.getString("GerenciadorDeComandos.erro.memoria"),
                            "Arquivo=" + Byte.toUnsignedInt(controleProduto.
                                    getChecksumDoArquivoHex()) + " Flash="
                            + Byte.toUnsignedInt(controleProduto.
                                    getChecksumFlash()));

                }//fim if
                break;

            // resposta do comando play
            case IComando.COMANDO_PLAY:

                // A play ACK marks the memory as written. When play retries run out, the
                // connection is closed and an error state is also shown, which the erase and page
                // cases do not do here.
                if (dados[2] == IComando.ACK)
                {
                    tentativaEnviarComando = 0;
                    controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);

                } else if (dados[2] == IComando.NACK)
                {

                    if (tentativaEnviarComando < NUM_MAX_TENTATIVAS)
                    {
                        this.getComandoPlay();
                        tentativaEnviarComando++;
                    } else
                    {
                        this.cancelar(true, false);
                        controlePrincipal.configurarEstado(EnumEstado.
                                ERRO,
                                bundle.getString("GerenciadorDeComandos.erro.iniciar"),
                                bundle.getString("GerenciadorDeComandos.impossivel.iniciar.equipamento"), null);
                        tentativaEnviarComando = 0;
                    }//fim if                    

                }//fim if
                break;

            // Unknown reply codes are ignored and leave the retry counter unchanged.
            default:

                break;

        }//fim switch

    }//fim método 

    @Override
    public void setControlePrincipal(ControlePrincipal controlePrincipal)
    {
        this.controlePrincipal = controlePrincipal;
    }//fim método                 

    @Override
    public ControlePrincipal getControlePrincipal()
    {
        return this.controlePrincipal;
    }//fim método   

    /**
     * Método responsável por iniciar uma conexão.
     *
     * @param enumMeioDeConexao Meio de comunicação que será usado no software.
     *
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
            InvocationTargetException
    {

        // The physical layer is updated first, so its meioDeComunicacao matches the chosen medium
        // before it is read on the next line.
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);
        GerenciadorDeComandosQC100.enumMeioDeConexao = enumMeioDeConexao;
        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;

        try
        {
            // The old link is removed from its subject's observers before it is replaced, so
            // incoming data is not delivered to both the old and the new Comunicacao.
            if (comunicacao != null)
            {
                comunicacao.subject.removeObserver(comunicacao);
            }

            comunicacao = new Comunicacao
                    (this, meioDeComunicacao);

        } catch (Exception ex)
        {

            // Failures while building the link are logged and not rethrown, so callers get no
            // exception from this step.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }//fim catch            


    }//fim método

    /**
     * Text replies and the write and protection commands are not part of this protocol, so these
     * three methods throw UnsupportedOperationException.
     */
    @Override
    public void processarMensagem(String dados) throws Exception
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoConexao()
    {

        // Each getComando method builds a frame with comando and sends it over the static link, so
        // configurarComunicacaoService must have run first.
        comunicacao.enviarDados(comando.montarComandoConexao());

    }//fim método

    @Override
    public void getComandoApagarMemoria()
    {

        comunicacao.enviarDados(comando.montarComandoApagarMemoria());

    }//fim método

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload)
    {

        // A null payload from getDadosParaEnviar is skipped and no frame goes out.
        if (payload != null)
        {

            comunicacao.enviarDados(comando.montarComandoEnvioDePagina(endereco,
                    payload));

        }//fim if

    }//fim método

    @Override
    public void getComandoVerificarFlash()
    {

        comunicacao.enviarDados(comando.montarComandoVerificarFlash());

    }//fim método

    @Override
    public void getComandoPlay()
    {

        comunicacao.enviarDados(comando.montarComandoPlay());

    }//fim método

    @Override
    public void cancelarEnvioDeComando() throws Exception
    {
        // Stops pending sends and closes the link, but leaves the serial port, the product and the
        // connection flag as they are.
        if (comunicacao != null)
        {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }//fim if
    }//fim método 

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception
    {

        // With true, the port is closed through desconectar, the product is optionally cleared,
        // and the serial is marked as disconnected; with false, only the current command is
        // stopped.
        if (encerrarConexao)
        {//encerrar conexao
            desconectar();

            if (tirarProduto)
            {
                controlePrincipal.setProduto(null);
            }//fim if

            controlePrincipal.conectouSerial(false);

        } else
        {//cancelar comando
            cancelarEnvioDeComando();
        }//fim if

    }//fim método

    @Override
    public void desconectar() throws Exception
    {
        // Does nothing unless the link, the medium and ControlePrincipal are all set; only SERIAL
        // closes a port, and other media only end the communication.
        if ((comunicacao != null) && (enumMeioDeConexao != null)
                && (controlePrincipal != null))
        {

            comunicacao.encerrarComunicacao();

            switch (enumMeioDeConexao)
            {

                case SERIAL:
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();

                    break;

            }//fim switch

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.",
                    false, this.getClass());

        }//fim if

    }//fim método

    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2)
    {
        try
        {

            // The error state is set first; then the link is closed, and the serial port is closed
            // whatever the medium is.
            controlePrincipal.configurarEstado(EnumEstado.ERRO_SERIAL);
            comunicacao.encerrarComunicacao();

            try
            {

                CamadaFisica.getCamadaFisica().fecharPortaSerial();

            } catch (InterruptedException ex)
            {
                // The interrupt flag is restored so that code further up this thread can still see
                // the interruption.
                Thread.currentThread().interrupt();

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                new GeradorLog(ex).salvarLog();
            }//fim catch

            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.",
                    false, this.getClass());

        } catch (Exception ex)
        {

            // Any other failure is logged and swallowed, so this method never throws.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }//fim try

    }//fim método

    @Override
    public EnumMeioDeComunicacao getEnumMeioDeConexao()
    {
        // Returns the static medium shared by all instances, not a per-instance value.
        return this.enumMeioDeConexao;
    }//fim método   

    @Override
    public final String getIdiomaDoSistema() throws Exception
    {

        return Util.getUtil().getSigla_idioma();
    }//fim método

}//fim classe
