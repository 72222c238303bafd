/*
 * Writes firmware to Espressif devices: it sends one built command line through a Comunicacao and
 * turns the text reply into an application state. configurarComunicacaoService must run first. It
 * updates the shared CamadaFisica, stores the medium and enum in static fields, and replaces the
 * Comunicacao after taking the old one off its subject. Replies reach processarMensagem(String),
 * which sets a timeout, error or written state on the ControlePrincipal given through
 * setControlePrincipal. Cancel and disconnect close the Comunicacao and, for serial, the port.
 * Most of the interface's other command hooks throw UnsupportedOperationException.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.model.comunicacao.comando.ComandosEspressif;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GerenciadorDeComandosEspressif implements ControleIdioma, IGerenciadorDeComandos {

    /**
     * These fields are static, so configuring any instance replaces the medium and Comunicacao for
     * every instance.
     */
    protected static byte[] enderecoOrigemEquipamentoConectadoAoCabo;
    protected static Comunicacao comunicacao;
    public static IMeioComunicacao meioDeComunicacao;
    protected static EnumMeioDeComunicacao enumMeioDeConexao;
    byte[] arquivoLido;
    private IComando comando;
    protected ControlePrincipal controlePrincipal;
    /**
     * Kept in the range 1 to 4 by the wrap in processarMensagem(byte[]).
     */
    private int contador = 1;
    private ResourceBundle bundle;

    public GerenciadorDeComandosEspressif() {
        // A failure to load the bundle is only logged, so bundle can stay null.
        try {
            bundle = ResourceBundle.getBundle("internacionalizacao/GerenciadorDeComandos" + getIdiomaDoSistema());
        } catch (Exception ex) {
            Logger.getLogger(GerenciadorDeComandosEspressif.class.getName()).log(Level.SEVERE, null, ex);
        }
        comando = new ComandosEspressif();
    }

    @Override
    public void processarMensagem(String dados) throws Exception {
        // This exact message is checked first because it also contains "failed" and would
        // otherwise fall into the generic error branch, losing the timeout state.
        if (dados.contains("A fatal error occurred: Failed to connect to Espressif device: Timed out waiting for packet header")) {
            this.controlePrincipal.configurarEstado(EnumEstado.ERRO_TIME_OUT);
        } else if (dados.toLowerCase().contains("error") || dados.toLowerCase().contains("failed")) {
            this.controlePrincipal.configurarEstado(EnumEstado.ERRO);
        } else {
            // Any other text, including an empty string, is taken as a successful write.
            this.controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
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

    @Override
    public void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao)
            throws IOException, ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // Must run before the read below, so that the field read there holds the newly selected
        // medium.
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(enumMeioDeConexao);

        GerenciadorDeComandosEspressif.enumMeioDeConexao = enumMeioDeConexao;

        meioDeComunicacao = CamadaFisica.getCamadaFisica().meioDeComunicacao;

        try {
            // Takes the previous Comunicacao off its subject before a new one replaces it.
            if (comunicacao != null) {
                comunicacao.subject.removeObserver(comunicacao);
            }
            comunicacao = new Comunicacao(this, meioDeComunicacao);
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public void cancelarEnvioDeComando() throws Exception {

        // Does nothing until configurarComunicacaoService has built a Comunicacao. Sending is
        // stopped before the channel is closed.
        if (comunicacao != null) {
            comunicacao.pararEnviarComando();
            comunicacao.encerrarComunicacao();
        }
    }

    @Override
    public void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception {
        // With encerrarConexao true, the connection is fully dropped, the product is optionally
        // cleared, and the controller is told serial is disconnected. With false, only the command
        // in progress is cancelled and the connection stays open.
        if (encerrarConexao) {
            desconectar();
            if (tirarProduto) {
                this.controlePrincipal.setProduto(null);
            }
            this.controlePrincipal.conectouSerial(false);
        } else {
            cancelarEnvioDeComando();
        }
    }

    @Override
    public void desconectar() throws Exception {
        // Silently does nothing until a Comunicacao, a medium enum and a controller are all set.
        if (comunicacao != null && enumMeioDeConexao != null && controlePrincipal != null) {
            comunicacao.encerrarComunicacao();
            // Only SERIAL also closes the port. Other media only close the Comunicacao.
            switch (enumMeioDeConexao) {
                case SERIAL:
                    CamadaFisica.getCamadaFisica().fecharPortaSerial();
                    break;
            }
            GeradorLog.debugConsole("Encerrou comunicação. Desconectar.", false, getClass());
        }
    }

    @Override
    public void tratarDesconexao(String mensagem1, String mensagem2) {
        try {
            // "could not open port" maps to the port-in-use state, and any other message maps to a
            // generic error. mensagem2 is not read.
            if (mensagem1.contains("could not open port")) {
                this.controlePrincipal.configurarEstado(EnumEstado.ERRO_PORTA_COM_EM_USO);
            } else {
                this.controlePrincipal.configurarEstado(EnumEstado.ERRO);
            }
            comunicacao.encerrarComunicacao();

            try {
                CamadaFisica.getCamadaFisica().fecharPortaSerial();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the caller's thread still sees the interrupt.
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
        return this.enumMeioDeConexao;
    }

    @Override
    public void getComandoConexao() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoApagarMemoria() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        // The command is built from port, file path and product and sent through comunicacao,
        // which needs configurarComunicacaoService to have run.
        comunicacao.enviarDados(comando.montarComandoEscreverNaMemoria(porta, arquivo, produto));
    }

    @Override
    public void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoVerificarFlash() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoPlay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void getComandoRemoverProtecaoSerial(int comando) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getIdiomaDoSistema() throws Exception {
        // This language code is the suffix appended to the bundle base name in the constructor.
        return Util.getUtil().getSigla_idioma();
    }

    @Override
    public void processarMensagem(byte[] dados) throws Exception {

        getComandoRemoverProtecaoSerial(contador);
        contador++;
        // When the counter reaches 5 it goes back to 1, so it cycles 1, 2, 3, 4.
        if (contador == 5) {
            contador = 1;
        }
    }
    
}
