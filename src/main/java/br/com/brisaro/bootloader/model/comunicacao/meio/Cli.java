/*
 * Provides the command-line transport: each send runs an external command, reads its standard
 * output on the calling thread while a second thread drains standard error, and drives the
 * progress bar from the output lines. When the process ends, the collected output goes to a new
 * message-handling thread, or the error text goes to the command manager. For ST chips a separate
 * progress thread is built and started from marker lines; for other chips the percentage is parsed
 * from "Writing at" lines. Observers are kept in a list and notified in registration order.
 */
package br.com.brisaro.bootloader.model.comunicacao.meio;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.ThControleBarraProgressoCli;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.ThreadTratarMensagemRecebida;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.bootloader.view.IObserver;
import br.com.brisaro.subject.service.ISubject;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Cli implements ControleIdioma, IMeioComunicacao, ISubject {

    private IGerenciadorDeComandos gerenciadorDeComandos;
    /**
     * Equals 1,440,000 and is returned as-is by getTimeOutMeioDeComunicacao, far above the 2000 or
     * 4000 the serial link reports.
     */
    private final int timeoutCLI = 90000 * 16;
    private ArrayList<IObserver> observers = new ArrayList<>();
    /**
     * Holds only the most recently started handling thread; each call to
     * iniciaThreadTratarMensagemRecebida overwrites it.
     */
    Thread threadTratarMensagemRecebida;
    Runtime runtime = Runtime.getRuntime();
    private SerialPort[] listaDePortas;

    public Cli() throws Exception {
    }

    @Override
    public void registerObserver(IObserver o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(IObserver o) {
        // Removing by index drops only the first matching entry, and an observer that was never
        // registered is ignored.
        int indexOf = observers.indexOf(o);
        if (indexOf >= 0) {
            observers.remove(indexOf);
        }
    }

    @Override
    public void removeAllObservers() {
        observers.clear();
    }

    @Override
    public void notifyObservers() {
        // Observers are called in the order they registered, on the caller's thread.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update();
        }
    }

    @Override
    public void notifyObservers(byte[] mensagem) {
    }

    @Override
    public void notifyObserversSendData() {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).updateSendData();
        }
    }

    @Override
    public void notifyObservers(String mensagem) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update(mensagem);
        }
    }

    @Override
    public void iniciaThreadTratarMensagemRecebida(byte[] mensagem, String mensagemCLI) {
        try {
            // The command-line path passes null bytes and the process output as text, while the
            // serial path passes bytes and an empty string.
            ThreadTratarMensagemRecebida mensagemRecebida = new ThreadTratarMensagemRecebida(this, mensagem, mensagemCLI);
            threadTratarMensagemRecebida = new Thread(mensagemRecebida);
            threadTratarMensagemRecebida.setName("threadTratarMensagemRecebida");
            // Daemon, so a handler still running does not keep the JVM alive; a failure while
            // creating or starting it is logged and not rethrown.
            threadTratarMensagemRecebida.setDaemon(true);
            threadTratarMensagemRecebida.start();
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public int getTimeOutMeioDeComunicacao() {
        // Returns the fixed field value; unlike the serial link, it does not depend on the
        // attached command manager.
        return timeoutCLI;
    }

    @Override
    public void setGerenciadorDeComandos(IGerenciadorDeComandos gerenciadorDeComunicacao) {
        this.gerenciadorDeComandos = gerenciadorDeComunicacao;
    }

    @Override
    public void enviarDados(byte[] mensagemHaSerEnviada) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        // Returns the language code that the serial link also appends to its resource bundle name.
        return Util.getUtil().getSigla_idioma();
    }

    @Override
    public void enviarDadosEAguardarResposta(String mensagemHaSerEnviada) throws Exception {
        GeradorLog.debugConsole("------------------------------------------------------", false, this.getClass());
        GeradorLog.debugConsole(mensagemHaSerEnviada, false, this.getClass());

        StringBuilder saida = new StringBuilder();
        StringBuilder erro = new StringBuilder();

        String comando;
        // For ST chips the message holds only the arguments, and a fixed programmer executable
        // path is put in front; for other chips the message is the whole command line.
        if (ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.ST) {
            comando = "C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe " + mensagemHaSerEnviada;
        } else {
            comando = mensagemHaSerEnviada;
        }

        // Runtime.exec with a single string splits it on whitespace into program and arguments, so
        // quotes are not treated as grouping.
        Process processo = runtime.exec(comando);

        GeradorLog.debugConsole("Standard Output:", false, this.getClass());

        BufferedReader standardOutput = new BufferedReader(new InputStreamReader(processo.getInputStream()));
        String s;
        Thread thControleBarraProgressoCli = null;
        int countNumeroDePagina = 0;
        String erroStm = "";

        // Standard error is read on its own thread while standard output is read here, so a
        // process that fills its error pipe first does not block.
        BufferedReader standardError = new BufferedReader(new InputStreamReader(processo.getErrorStream()));
        Thread leitorDeErro = new Thread(() -> {
            try {
                String linhaDeErro;
                while ((linhaDeErro = standardError.readLine()) != null) {
                    GeradorLog.debugConsole(linhaDeErro, true, this.getClass());
                    erro.append(linhaDeErro).append("\n");
                }
            } catch (IOException ex) {
                new GeradorLog(ex).salvarLog();
                Logger.getLogger(Cli.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        leitorDeErro.setDaemon(true);
        leitorDeErro.start();
        // A line that fails to parse ends the send; the process is stopped and its output
        // closed before the error goes on.
        try {
            while ((s = standardOutput.readLine()) != null) {
                // InputStreamReader puts U+FFFD where bytes do not decode in the platform charset;
                // those characters are removed before the line is stored or matched.
                s = s.replaceAll("\uFFFD", "").trim();
                saida.append(s).append("\n");
                if (ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.ST) {
                    // The returned thread is fed back on the next line, so the one built on the
                    // "Size" line is the one started later.
                    thControleBarraProgressoCli = disparaThreadControleBarraProgressoCli(s, processo, saida, thControleBarraProgressoCli);

                } else {
                    // These three calls run for every non-ST line, so any line without "Writing
                    // at" sets the message back to "Iniciando...".
                    ServiceLocator.getControleBarraDeProgresso(false).habilitarMostrarPercentual(true);
                    ServiceLocator.getControleBarraDeProgresso(false).barraIndeterminada(false);
                    ServiceLocator.getControleBarraDeProgresso(false).atualizarMensagem("Iniciando...");
                    if (s.contains("Writing at")) {
                        countNumeroDePagina++;
                        // The first two "Writing at" lines only raise the count; the bar moves
                        // from the third one on.
                        if (countNumeroDePagina >= 3) {
                            ServiceLocator.getControleBarraDeProgresso(false).atualizarMensagem("Atualizando");
                            // For a line such as "Writing at 0x1000... (25 %)", splitting on
                            // spaces gives "(25" at index 3, and removing "(" leaves 25; fewer
                            // than four tokens or a non-number throws and reaches the catch below.
                            String percentual = s.split(" ")[3].replace("(", "");
                            ServiceLocator.getControleBarraDeProgresso(false).incrementarBarraDeStatus(Integer.parseInt(percentual));
                        }
                    }
                }
                GeradorLog.debugConsole(s, false, this.getClass());
            }
        } catch (RuntimeException ex) {
            // The process is stopped first so its pipes are not left open while the exception goes
            // on.
            processo.destroy();
            standardOutput.close();
            throw ex;
        }

        // Runs only after standard output has reached end of stream, that is, after the process
        // closed its output.
        processo.getOutputStream().close();
        standardOutput.close();

        GeradorLog.debugConsole("Standard Error:", false, this.getClass());
        // Waiting for the reader thread makes sure erro holds all of standard error before it is
        // checked.
        leitorDeErro.join();
        standardError.close();
        // Any standard error text counts as a failure unless it contains "writing RSA key";
        // calling tratarDesconexao needs setGerenciadorDeComandos to have been called first.
        if (!erro.toString().isEmpty() && !erro.toString().contains("writing RSA key")) {
            // erroStm stays empty; the ST and ESPRESSIF handlers read only the first argument.
            gerenciadorDeComandos.tratarDesconexao(erro.toString(), erroStm);
        } else {
            GeradorLog.writeLogCommandLine(saida, erro);
            iniciaThreadTratarMensagemRecebida(null, saida.toString());
        }

    }

    public List<String> listarPortasSeriaisDisponiveis() {
        // Each call replaces the stored port array, and an empty list is returned when the system
        // reports no ports.
        this.listaDePortas = SerialPort.getCommPorts();
        List<String> portas = new ArrayList<String>();
        for (SerialPort comPort : listaDePortas) {
            portas.add(comPort.getSystemPortName());
        }
        return portas;
    }

    /**
     * Builds the progress thread when a line holding "Size", ":" and "Byte" appears, and starts it
     * on "Download in Progress:". The thread is returned so the caller keeps it between lines. A
     * second "Download in Progress:" line leaves a thread that already started alone.
     */
    private Thread disparaThreadControleBarraProgressoCli(String s, Process processo, StringBuilder saida, Thread thControleBarraProgressoCli) {
        if (s.contains("Size") && s.contains(":") && s.contains("Byte")) {
            thControleBarraProgressoCli = new Thread(new ThControleBarraProgressoCli(s, processo, saida));
            thControleBarraProgressoCli.setDaemon(true);
        }

        if (s.contains("Download in Progress:") && thControleBarraProgressoCli != null
                && thControleBarraProgressoCli.getState() == Thread.State.NEW) {
            thControleBarraProgressoCli.setName("thControleBarraProgressoCli");
            thControleBarraProgressoCli.setDaemon(true);
            thControleBarraProgressoCli.start();
        }
        return thControleBarraProgressoCli;
    }

    private void disparaThreadBarraProgressoEspressif(String s, Process processo, StringBuilder saida) {
    }
}
