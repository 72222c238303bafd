/*
 * Sits between the command layer and a communication medium: it wraps outgoing bootloader commands
 * in a 7B or 7D frame and hands them to a Transmissor running on its own daemon thread. It also
 * receives replies as an observer of the medium. The frame format is chosen in the constructor
 * from the selected product and kept in a static IPacote. Each framed send records its command
 * byte and sequence number in a map, and a framed reply is dispatched only when its command and
 * sequence match an entry, which is then removed. Replies without the active header are routed by
 * chip type.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;
import br.com.brisaro.bootloader.view.IObserver;
import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;
import br.com.brisaro.subject.service.ISubject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Comunicacao implements IObserver {

    /**
     * Runnable that does the actual sending; the same instance is reused each time
     * threadTrasmissor is recreated.
     */
    private Transmissor transmissor = null;

    private final IGerenciadorDeComandos gerenciadorDeComandos;

    /**
     * Thread running transmissor. A Thread can be started only once, so the send methods build a
     * new one when the old one has terminated or is still alive.
     */
    private Thread threadTrasmissor;

    public ISubject subject;

    /**
     * Set by pararEnviarComando; the next call to any send method sends nothing and clears it
     * again.
     */
    private boolean cancelarProximoComando;

    /**
     * Static, so it is shared by all instances and replaced by each constructor call whose product
     * has a header.
     */
    private static IPacote pacote;

    /**
     * Set by the framed and raw byte send methods and cleared by pararEnviarComando; matched
     * framed replies are dispatched only while it is true.
     */
    private boolean receberRespostaComando;

    /**
     * Command byte mapped to the sequence numbers sent with that command and not yet answered;
     * update and mapearDadosEnviados both lock on it.
     */
    private final HashMap<Byte, Set<Byte>> mapa_identificacaoComandosEnviados;

    /**
     * Iterator over one set of the map, used only inside update's synchronized block.
     */
    private Iterator<Byte> iter;

    /**
     * True for the 7D layout; selects the byte positions in mapearDadosEnviados and the reply
     * handler in update. Stays false when the product has no header.
     */
    private boolean utilizarPacote7D;

    /**
     * Static and set through setProtocoloBootloader; update calls it without a null check, so a
     * reply arriving before it is set ends in an exception that update logs.
     */
    private static ProtocoloBootloader protocoloBootloader;

    public Comunicacao(IGerenciadorDeComandos gerenciadorDeComandos, IMeioComunicacao meioDeComunicacao)
            throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, Exception {

        this.gerenciadorDeComandos = gerenciadorDeComandos;

        EnumEquipamentos eqp = ControlePrincipal.getInstance().getProduto();
        // With JSON data loaded, the product's header is set to the 7D value before the check
        // below, so such runs use Pacote7D.
        if (ControlePrincipal.getInstance().getDadosJson() != null) {
            eqp.setCabecalho(Pacote7D.CABECALHO);
        }
        // Any header other than 0x7B selects 7D. With no header neither field is assigned: pacote
        // keeps what an earlier instance stored and utilizarPacote7D stays false.
        if (eqp.getCabecalho() != null) {
            if (eqp.getCabecalho().byteValue() == Pacote7B.CABECALHO) {
                pacote = new Pacote7B();
                utilizarPacote7D = false;
            } else {
                pacote = new Pacote7D();
                utilizarPacote7D = true;
            }

        }

        mapa_identificacaoComandosEnviados = new HashMap<>();

        meioDeComunicacao.setGerenciadorDeComandos(gerenciadorDeComandos);
        transmissor = new Transmissor(meioDeComunicacao, gerenciadorDeComandos);
        // The thread is only created here; the first send starts it.
        threadTrasmissor = new Thread(transmissor);
        subject = meioDeComunicacao;
        subject.removeAllObservers();
        subject.registerObserver(this);
        cancelarProximoComando = false;
    }

    @Override
    public void update() {
    }

    /**
     * Handles raw bytes from the medium. Exceptions are logged and swallowed, including the index
     * error an empty array raises at mensagem[0].
     */
    @Override
    public void update(byte[] mensagem) {
        try {
            byte[] respostaRecebida;

            // The expected first byte follows the framing chosen in the constructor.
            byte cabecalho = utilizarPacote7D ? Pacote7D.CABECALHO : Pacote7B.CABECALHO;

            // Recorta a resposta do bootloader que venha no meio de outros bytes
            for (int j = 0; j < mensagem.length; j++) {
                // This scan looks for the 7D header with one of the five commands four bytes
                // later, whatever framing is active. Example: for 00 7D L1 L2 S C ..., with C a
                // listed command, j is 1 and the copy takes as many bytes from the header on as L1
                // L2 encode.
                if (mensagem[j] == Pacote7D.CABECALHO) {
                    if (mensagem.length > j + 4) {
                        if ((mensagem[j + 4] == IComando.COMANDO_CONEXAO) || (mensagem[j + 4] == IComando.COMANDO_APAGAR_MEMORIA) || (mensagem[j + 4] == IComando.COMANDO_ENVIO_DE_PAGINA)
                                || (mensagem[j + 4] == IComando.COMANDO_VERIFICAR_FLASH) || (mensagem[j + 4] == IComando.COMANDO_PLAY)) {
                            int tamanhoLido = Util.getUtil().converterArrayDeBytesParaInt
                                    (new byte[] { mensagem[j + 1], mensagem[j + 2] });
                            respostaRecebida = new byte[tamanhoLido];

                            for (int i = 0; i < respostaRecebida.length; i++) {
                                respostaRecebida[i] = mensagem[j + i];
                            }
                            // The cut drops bytes before the frame and after its stated length;
                            // only the first qualifying header is used.
                            mensagem = respostaRecebida;
                            break;
                        }
                    }
                }
            }
            if (mensagem[0] == cabecalho) {

                // Each payload s holds the sequence number in s[0] and the command in s[1], the
                // layout both packet classes return.
                List<byte[]> pacotesTratados = Comunicacao.pacote.desempacotar(mensagem);

                for (byte[] s : pacotesTratados) {
                    synchronized (this.mapa_identificacaoComandosEnviados) {
                        // Only replies whose command and sequence were recorded by
                        // mapearDadosEnviados are handled; others are ignored.
                        Set<Byte> list = this.mapa_identificacaoComandosEnviados.get(s[1]);
                        if (list != null) {
                            iter = list.iterator();
                            while (iter.hasNext()) {
                                // The stored Byte is unboxed, so values are compared.
                                if (iter.next() == s[0]) {
                                    // A match stops the transmitter loop even when
                                    // receberRespostaComando is false.
                                    Comunicacao.this.transmissor.setTerminaThread(true);
                                    if (this.receberRespostaComando) {

                                        GeradorLog.debugConsole("Recebeu resposta: "
                                                + Integer.toHexString(Byte.toUnsignedInt(s[1])).toUpperCase() + " Sequencial: "
                                                + Integer.toHexString(br.com.brisaro.bootloader.Util.Util.getUtil().readUnsignedByte(s[0])).toUpperCase(), false,
                                                getClass());
                                        // Removing the sequence makes a repeated reply with the
                                        // same command and sequence be ignored.
                                        iter.remove();

                                        // 7D replies pass the whole cut message to
                                        // protocoloBootloader; 7B replies pass only the payload s.
                                        if (this.utilizarPacote7D) {
                                            protocoloBootloader.tratarResposta(mensagem);
                                        } else {
                                            gerenciadorDeComandos.processarMensagem(s);
                                        }
                                        GeradorLog.debugConsole(
                                                "---------------------------------------------------------------------------",
                                                true, getClass());
                                        // Stops after the first match, so one payload consumes at
                                        // most one entry.
                                        break;
                                    }
                                }
                            }

                        }

                    }
                }
            } else {
                // Messages without the active header go by chip type; other chip types drop them.
                if (ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.ST) {
                    gerenciadorDeComandos.processarMensagem(mensagem);

                } else if ((ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.ST_JFL)
                        || (ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.ST_JFL_V2)) {
                    // Replies arriving while the connection command is current are discarded here.
                    if (BootloaderDados.getDados().getComando().getComandoAtual() == IComando.COMANDO_CONEXAO) {
                        return;
                    } else {
                        protocoloBootloader.tratarResposta(mensagem);
                    }
                } else if (ControlePrincipal.getInstance().getProduto().getTipoChip() == EnumTipoChip.PIC_18) {
                    // PIC_18 replies stop the transmitter without any sequence matching.
                    this.transmissor.setTerminaThread(true);
                    protocoloBootloader.tratarResposta(mensagem);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }
    }

    /**
     * Text replies go straight to the command manager with no framing or matching.
     */
    @Override
    public void update(String mensagem) {
        try {
            gerenciadorDeComandos.processarMensagem(mensagem);

        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
        }
    }

    /**
     * Sends text without framing or recording it in the map, and leaves receberRespostaComando
     * unchanged.
     */
    public void enviarDados(String dadoHaSerEnviado) {
        if (!cancelarProximoComando) {
            try {

                transmissor.atualizarMensagemHaSerEnviada(dadoHaSerEnviado);
                // NEW starts the existing thread; TERMINATED needs a new Thread since one cannot
                // be restarted; any other state means the thread is alive, so it is told to stop
                // and interrupted and a new one starts on the same Transmissor without waiting for
                // the old one to end.
                if (threadTrasmissor.getState() == Thread.State.NEW) {
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else if (threadTrasmissor.getState() == Thread.State.TERMINATED) {
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else {
                    transmissor.setTerminaThread(true);
                    threadTrasmissor.interrupt();
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                new GeradorLog(e).salvarLog();
            }
        }
        // Cleared whether or not the send was skipped, so a cancel affects only this one call.
        cancelarProximoComando = false;
    }

    public void enviarDados(byte[] dadoHaSerEnviado) {
        if (!cancelarProximoComando) {

            // Every chip except ST gets a frame from the active IPacote, recorded before the
            // transmitter receives it so its entry exists before any reply; ST data goes out as
            // given.
            if (ControlePrincipal.getInstance().getProduto().getTipoChip() != EnumTipoChip.ST) {
                dadoHaSerEnviado = pacote.empacotar(dadoHaSerEnviado);
                mapearDadosEnviados(dadoHaSerEnviado);
            }
            // Enables dispatch of matched replies in update until pararEnviarComando turns it off.
            receberRespostaComando = true;
            try {
                transmissor.atualizarMensagemHaSerEnviada(dadoHaSerEnviado);
                if (threadTrasmissor.getState() == Thread.State.NEW) {
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else if (threadTrasmissor.getState() == Thread.State.TERMINATED) {
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else {
                    transmissor.setTerminaThread(true);
                    threadTrasmissor.interrupt();
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                new GeradorLog(e).salvarLog();
            }
        }
        cancelarProximoComando = false;

    }

    public void enviarDadosProtocoloBootloader(byte[] dadoHaSerEnviado) {

        if (!cancelarProximoComando) {

            pacote.empacotar(dadoHaSerEnviado);
            // The map is filled from the array as passed in, so it needs at least 4 bytes for 7B
            // or 5 for 7D to reach the command position read there.
            mapearDadosEnviados(dadoHaSerEnviado);
            receberRespostaComando = true;
            try {
                transmissor.atualizarMensagemHaSerEnviada(dadoHaSerEnviado);
                if (threadTrasmissor.getState() == Thread.State.NEW) {
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else if (threadTrasmissor.getState() == Thread.State.TERMINATED) {
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else {
                    transmissor.setTerminaThread(true);
                    threadTrasmissor.interrupt();
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                new GeradorLog(e).salvarLog();
            }
        }
        cancelarProximoComando = false;
    }

    /**
     * Sends as given with no framing or mapping; ST and PIC_18 replies take update's chip-type
     * branch, which does not consult the map.
     */
    public void enviarDadosProtocoloBootloaderSTOuPic18(byte[] dadoHaSerEnviado) {

        if (!cancelarProximoComando) {

            receberRespostaComando = true;
            try {
                transmissor.atualizarMensagemHaSerEnviada(dadoHaSerEnviado);
                if (threadTrasmissor.getState() == Thread.State.NEW) {
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else if (threadTrasmissor.getState() == Thread.State.TERMINATED) {
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                } else {
                    transmissor.setTerminaThread(true);
                    threadTrasmissor.interrupt();
                    threadTrasmissor = new Thread(transmissor);
                    threadTrasmissor.setName("threadTrasmissor");
                    threadTrasmissor.setDaemon(true);
                    threadTrasmissor.start();
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                new GeradorLog(e).salvarLog();
            }
        }
        cancelarProximoComando = false;

    }

    /**
     * The next send call is skipped, the transmitter is told to stop and interrupted, and matched
     * replies are not dispatched until a send sets receberRespostaComando again.
     */
    public void pararEnviarComando() {
        try {
            cancelarProximoComando = true;
            transmissor.setTerminaThread(true);
            threadTrasmissor.interrupt();
            receberRespostaComando = false;

        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }

    }

    /**
     * Stops the transmitter only; unlike pararEnviarComando it neither skips the next send nor
     * stops reply dispatch.
     */
    public void encerrarComunicacao() {
        try {
            transmissor.setTerminaThread(true);
            threadTrasmissor.interrupt();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            new GeradorLog(e).salvarLog();
        }

    }

    @Override
    public void updateSendData() {
    }

    /**
     * Positions follow the frame layouts: 7D has header, two length bytes, sequence, command; 7B
     * has header, one length byte, sequence, command. Example: two 7B frames for command C with
     * sequences 1 and 2 leave {C: {1, 2}}, and a reply for sequence 1 removes 1. A HashSet keeps
     * one copy of a sequence still pending.
     */
    private void mapearDadosEnviados(byte[] dadosEnviados) {
        int indexPosComando;
        int indexPosSequencial;
        if (this.utilizarPacote7D) {
            indexPosComando = 4;
            indexPosSequencial = 3;
        } else {
            indexPosComando = 3;
            indexPosSequencial = 2;
        }
        synchronized (this.mapa_identificacaoComandosEnviados) {
            Set<Byte> list = this.mapa_identificacaoComandosEnviados.get(dadosEnviados[indexPosComando]);
            if (list == null) {
                Set<Byte> novaLista = new HashSet<>();
                novaLista.add(Byte.valueOf(dadosEnviados[indexPosSequencial]));
                this.mapa_identificacaoComandosEnviados.put(dadosEnviados[indexPosComando], novaLista);
                GeradorLog.debugConsole(
                        "Comando: " + Integer.toHexString(Byte.toUnsignedInt(dadosEnviados[indexPosComando])).toUpperCase()
                                + " Sequencial: "
                                + Integer.toHexString(Byte.toUnsignedInt(dadosEnviados[indexPosSequencial])).toUpperCase(),
                        false, getClass());
            } else {
                list.add(Byte.valueOf(dadosEnviados[indexPosSequencial]));
                this.mapa_identificacaoComandosEnviados.replace(dadosEnviados[indexPosComando], list);
                GeradorLog.debugConsole(
                        "Comando: " + Integer.toHexString(Byte.toUnsignedInt(dadosEnviados[indexPosComando])).toUpperCase()
                                + " Sequencial: "
                                + Integer.toHexString(Byte.toUnsignedInt(dadosEnviados[indexPosSequencial])).toUpperCase(),
                        false, getClass());
            }
        }
    }

    /**
     * Instance setter for a static field, so the value is shared by every Comunicacao.
     */
    public void setProtocoloBootloader(ProtocoloBootloader protocoloBootloader) {
        Comunicacao.protocoloBootloader = protocoloBootloader;
    }
}
