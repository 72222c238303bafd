/*
 * Runs a resend loop on its own thread that pushes the current outgoing message through the
 * CamadaFisica singleton until the link times out, the device stops answering, or another thread
 * sets the stop flag. Other code hands it a byte frame or a CLI command string through
 * atualizarMensagemHaSerEnviada, which also resets the send counter. The loop in run decides when
 * to send again and when to call tratarDesconexao on the command manager. It registers itself as
 * an observer of the communication medium, but its update callbacks are empty, so its state
 * changes only through the setters and the clock.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;
import br.com.brisaro.bootloader.view.IObserver;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Transmissor implements ControleIdioma, IObserver, Runnable {

    private final IMeioComunicacao meioDeComunicacao;
    private byte[] mensagemHaSerEnviada;
    private String mensagemHaSerEnviadaCLI = "";
    /**
     * Volatile because run polls it on its own thread while setTerminaThread can be called from
     * another; setting it true ends the loop at its next check.
     */
    private volatile boolean terminaThread;
    private volatile long milisAtual;
    /**
     * Absolute time in milliseconds at which run gives up with a timeout disconnection; it is set
     * once when run starts.
     */
    private volatile long miliSegUltimoDadoRecebido;
    /**
     * Sends of the current message so far; either atualizarMensagemHaSerEnviada resets it to 0,
     * and once it reaches 4 the next eligible pass reports that the equipment does not respond.
     */
    private int contadorNumeroDeVezesComandoEnviado;
    /**
     * Earliest time the next send may happen; run starts it at 0 so the first pass sends at once.
     */
    private volatile long miliSegUltimoDadoEnviado;
    private final IGerenciadorDeComandos gerenciadorDeComandos;
    private final ResourceBundle bundle;

    public Transmissor(IMeioComunicacao meioDeComunicacao, IGerenciadorDeComandos gerenciadorDeComandos) throws Exception {
        this.meioDeComunicacao = meioDeComunicacao;
        // Registers before the bundle is loaded, so the medium already holds this observer if
        // bundle loading throws.
        meioDeComunicacao.registerObserver(Transmissor.this);
        this.gerenciadorDeComandos = gerenciadorDeComandos;
        // The bundle name is the class's internationalisation base plus the system language code,
        // so a missing bundle for that language makes the constructor throw.
        bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
    }

    @Override
    public void run() {
        try {
            setTerminaThread(false);
            atualizaHora();
            // Deadline is now plus (timeout + 20) * 5, e.g. a 100 ms medium timeout gives 600 ms.
            miliSegUltimoDadoRecebido = milisAtual + ((meioDeComunicacao.getTimeOutMeioDeComunicacao() + 20) * 5);
            miliSegUltimoDadoEnviado = 0;
            while (!isTerminaThread()) {
                if (isTerminaThread()) {
                    break;
                }
                atualizaHora();
                // Until the send interval has passed, a pass only refreshes the clock.
                if (milisAtual > miliSegUltimoDadoEnviado) {
                    // The timeout is checked before the retry count, so an expired deadline is
                    // reported as a timeout even when the retries have also run out.
                    if ((milisAtual >= miliSegUltimoDadoRecebido) && !isTerminaThread()) {
                        // The flag is set before the handler is called, so the loop ends once
                        // tratarDesconexao returns.
                        setTerminaThread(true);
                        gerenciadorDeComandos.tratarDesconexao(bundle.getString("transmissor.motivo.timeout"), "");
                    } else if (contadorNumeroDeVezesComandoEnviado >= 4) {
                        setTerminaThread(true);
                        gerenciadorDeComandos.tratarDesconexao(bundle.getString("Transmissor.equipamento.nao.responde"), "");
                    } else if (!isTerminaThread() && milisAtual > miliSegUltimoDadoEnviado) {
                        // The next send waits timeout + 20 ms, e.g. 120 ms after this one for a
                        // 100 ms timeout.
                        miliSegUltimoDadoEnviado = System.currentTimeMillis() + meioDeComunicacao.getTimeOutMeioDeComunicacao() + 20;
                        // A non-empty CLI string takes priority over the byte frame; the field
                        // starts as "", so the byte frame is used until a string is supplied.
                        if (mensagemHaSerEnviadaCLI.isEmpty()) {
                            CamadaFisica.getCamadaFisica().enviarDados(mensagemHaSerEnviada);
                        } else {
                            CamadaFisica.getCamadaFisica().enviarDadosEAguardarResposta(mensagemHaSerEnviadaCLI);
                        }
                        // Observers hear of every send, including resends of the same message.
                        meioDeComunicacao.notifyObserversSendData();
                        contadorNumeroDeVezesComandoEnviado++;
                    }
                }
            }
            finalize();
        } catch (Exception e) {
            // A sleep interruption only restores the interrupt flag and reports no disconnection;
            // an exception with no message is reported.
            if (e.getMessage() == null || !e.getMessage().contains("sleep interrupted")) {
                gerenciadorDeComandos.tratarDesconexao("Exception: " + e.getMessage(), "");
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            } else {
                Thread.currentThread().interrupt();
            }
        } catch (Throwable e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }
    }

    @Override
    public void update() {
    }

    /**
     * Replaces the byte frame and restarts the retry count; the frame is only sent while the CLI
     * string is empty.
     */
    public void atualizarMensagemHaSerEnviada(byte[] mensagemHaSerEnviada) {
        this.mensagemHaSerEnviada = mensagemHaSerEnviada;
        contadorNumeroDeVezesComandoEnviado = 0;
    }

    /**
     * A non-empty string makes run send it instead of any byte frame; passing "" switches back to
     * the byte frame.
     */
    public void atualizarMensagemHaSerEnviada(String mensagemHaSerEnviadaCLI) {
        this.mensagemHaSerEnviadaCLI = mensagemHaSerEnviadaCLI;
        contadorNumeroDeVezesComandoEnviado = 0;
    }

    private void atualizaHora() {
        milisAtual = System.currentTimeMillis();
    }

    @Override
    public void update(byte[] mensagem) {
    }

    @Override
    public void update(String mensagem) {
    }

    @Override
    public void updateSendData() {
    }

    public boolean isTerminaThread() {
        return terminaThread;
    }

    public void setTerminaThread(boolean terminaThread) {
        this.terminaThread = terminaThread;
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }

}
