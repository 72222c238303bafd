/*
 * Provides the serial-port transport built on jSerialComm: a port is opened with the product's
 * parity and the link's baud rate, and bytes are written in synchronized sends. The port calls
 * serialEvent when data arrives, and each chunk read goes to its own handling thread. Starting a
 * send interrupts the most recent handling thread. When the debug monitor window is visible, sent
 * and received bytes are copied to it on short-lived daemon threads. Send failures go to the
 * command manager with localized messages, so the manager must be attached before sending.
 */
package br.com.brisaro.bootloader.model.comunicacao.meio;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilPacotes;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.ThreadTratarMensagemRecebida;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosPic18;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosSTJFL;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.bootloader.view.IObserver;
import br.com.brisaro.debug.DebugView;
import br.com.brisaro.subject.service.ISubject;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Serial implements ControleIdioma, IMeioComunicacao, ISubject, SerialPortDataListener {

    private ArrayList<IObserver> observers;
    private SerialPort[] listaDePortas;
    private SerialPort portaSerial;
    /**
     * Byte count from the most recent read, as returned by readBytes.
     */
    private Integer nodeBytes;
    /**
     * Volatile because serialEvent writes it on the port's listener thread and enviarDados reads
     * it on the sending thread.
     */
    volatile Thread threadTratarMensagemRecebida;
    private IGerenciadorDeComandos gerenciadorDeComandos;
    private ResourceBundle internacionalizacaoSerial;
    private int readTimeout = 1000;
    private int writeTimeout = 0;

    public Serial() throws Exception {
        observers = new ArrayList<>();
        // The bundle name is the package path, then "Serialx64", then the language code;
        // ResourceBundle throws if no matching bundle exists, so construction fails.
        internacionalizacaoSerial = ResourceBundle.getBundle(UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + "Serialx64" + getIdiomaDoSistema());
    }

    public List<String> listarPortasSeriaisDisponiveis() {
        this.listaDePortas = SerialPort.getCommPorts();
        List<String> portas = new ArrayList<String>();
        for (SerialPort comPort : listaDePortas) {
            portas.add(comPort.getSystemPortName());
        }
        return portas;
    }

    public boolean abrirPortaSerial(String porta, EnumMeioDeComunicacao enumMeioDeConexao) {
        // Any port already open is closed and loses its listener before the new one is opened.
        fecharPortaSerial();
        EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
        int paridade = SerialPort.NO_PARITY;
        if (produto != null) {
            // Without a selected product the port opens with no parity.
            paridade = produto.getParidade().equalsIgnoreCase("even") ? SerialPort.EVEN_PARITY : SerialPort.NO_PARITY;
        }
        portaSerial = SerialPort.getCommPort(porta);
        // Uses 8 data bits and 1 stop bit, with the baud rate taken from the link value.
        portaSerial.setComPortParameters(enumMeioDeConexao.getBaudrate(), 8, 1, paridade);
        if (portaSerial.openPort(1)) {
            // The listener is added only after a successful open, so a failed open gets no data
            // events.
            portaSerial.addDataListener(this);
            return true;
        }
        return false;
    }

    /**
     * Returns true also when no port is open; false only when closing throws.
     */
    public boolean fecharPortaSerial() {
        try {
            if (portaSerial != null) {
                portaSerial.removeDataListener();
                portaSerial.closePort();
                portaSerial = null;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            return false;
        }
    }

    @Override
    public synchronized void enviarDados(final byte[] mensagemHaSerEnviada) {
        try {
            if (threadTratarMensagemRecebida != null) {
                threadTratarMensagemRecebida.interrupt();
            }
            if (mensagemHaSerEnviada != null) {
                if (DebugView.getMonitorarView().isVisible()) {
                    Thread debug = new Thread() {
                        public void run() {
                            DebugView.getMonitorarView().setDadosTx(mensagemHaSerEnviada);
                        }
                    };
                    debug.setDaemon(true);
                    debug.setName("threadDebugView");
                    debug.start();
                }
                // Without an open port the bytes are dropped with no error.
                if (portaSerial != null) {
                    portaSerial.writeBytes(mensagemHaSerEnviada, mensagemHaSerEnviada.length);
                }
            }
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // Both localized strings come from the bundle loaded in the constructor.
            gerenciadorDeComandos.tratarDesconexao(internacionalizacaoSerial.getString("Serialx64.houve.prob.comunic"), internacionalizacaoSerial.getString("Serialx64.problema.porta.serial"));
        }
    }

    @Override
    public int getListeningEvents() {
        // Only data-available events are requested, so the switch in serialEvent sees no other
        // type.
        return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
    }

    @Override
    public void serialEvent(SerialPortEvent spe) {
        switch (spe.getEventType()) {
            default:
                break;
            case SerialPort.LISTENING_EVENT_DATA_AVAILABLE:
                final byte[] buffer = new byte[1024];
                // With a PIC_18 threshold of 2, up to 2 bytes stay unread until more arrive and
                // raise the next event; other chips read whenever at least one byte is waiting.
                while (portaSerial.bytesAvailable() > esperarParaChegarComandoCompletoPorProduto()) {
                    // Reads at most 1024 bytes per pass, so a larger burst is split across several
                    // handling threads.
                    nodeBytes = portaSerial.readBytes(buffer, buffer.length);
                    if (nodeBytes > 0) {
                        final byte[] bytesRecebidos = new byte[nodeBytes];
                        System.arraycopy(buffer, 0, bytesRecebidos, 0, nodeBytes);
                        final byte[] mensagem = new byte[nodeBytes];
                        System.arraycopy(buffer, 0, mensagem, 0, nodeBytes);
                        // The handler gets its own copy of the bytes, so the next read into the
                        // shared buffer cannot change them.
                        iniciaThreadTratarMensagemRecebida(bytesRecebidos, "");
                        if (DebugView.getMonitorarView().isVisible()) {
                            Thread debug = new Thread() {
                                public void run() {
                                    DebugView.getMonitorarView().setDadosRx(mensagem);
                                }
                            };
                            debug.setDaemon(true);
                            debug.setName("threadDebugView");
                            debug.start();
                        }
                    }
                }
        }
    }

    private int esperarParaChegarComandoCompletoPorProduto() {
        // No product selected, or a product with no chip type, gives threshold 0.
        EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
        // No product, or a product with no chip type, gives a threshold of 0.
        EnumTipoChip tipoChip = produto == null ? null : produto.getTipoChip();
        if (tipoChip != null) {
            switch (tipoChip) {
                case PIC_18:
                    return 2;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public void iniciaThreadTratarMensagemRecebida(byte[] mensagem, String mensagemCLI) {
        try {
            ThreadTratarMensagemRecebida mensagemRecebida = new ThreadTratarMensagemRecebida(this, mensagem, mensagemCLI);
            threadTratarMensagemRecebida = new Thread(mensagemRecebida);
            threadTratarMensagemRecebida.setName("threadTratarMensagemRecebida");
            threadTratarMensagemRecebida.setDaemon(true);
            threadTratarMensagemRecebida.start();
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

    @Override
    public void registerObserver(IObserver o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(IObserver o) {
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
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update();
        }
    }

    @Override
    public void notifyObserversSendData() {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).updateSendData();
        }
    }

    @Override
    public void notifyObservers(byte[] mensagem) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update(mensagem);
        }
    }

    @Override
    public int getTimeOutMeioDeComunicacao() {
        // A null manager fails both instanceof checks and gets 2000.
        if (gerenciadorDeComandos instanceof GerenciadorDeComandosSTJFL || gerenciadorDeComandos instanceof GerenciadorDeComandosPic18) {
            return 2000 * 2;
        } else {
            return 2000;
        }
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        return Util.getUtil().getSigla_idioma();
    }

    @Override
    public void setGerenciadorDeComandos(IGerenciadorDeComandos gerenciadorDeComunicacao) {
        this.gerenciadorDeComandos = gerenciadorDeComunicacao;
    }

    @Override
    public void enviarDadosEAguardarResposta(String mensagemHaSerEnviada) throws Exception {

    }

    @Override
    public void notifyObservers(String mensagem) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public static EnumMeioDeComunicacao verificarProcessador() {
        // Sets the baud rate on the shared SERIAL enum constant, so every holder of that constant
        // sees the product's rate; this needs a selected product.
        EnumMeioDeComunicacao.SERIAL.setBaudrate(ControlePrincipal.getInstance().getProduto());
        return EnumMeioDeComunicacao.SERIAL;
    }

}
