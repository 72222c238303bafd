/*
 * Runnable that hands one received message to the observers of a communication medium, then calls
 * finalize on itself. The CLI text is delivered when it is non-empty; otherwise the raw equipment
 * bytes are delivered.
 */
package br.com.brisaro.bootloader.model;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadTratarMensagemRecebida implements Runnable {

    private IMeioComunicacao meioDeComunicacao;
    private byte[] mensagemRecebidaEquipamento;
    private String mensagemRecebidaCLI = "";

    public ThreadTratarMensagemRecebida(IMeioComunicacao meioDeComunicacao, byte[] mensagemRecebidaEquipamento, String mensagemRecebidaCLI) {
        this.meioDeComunicacao = meioDeComunicacao;
        this.mensagemRecebidaEquipamento = mensagemRecebidaEquipamento;
        this.mensagemRecebidaCLI = mensagemRecebidaCLI;
    }

    @Override
    public void run() {
        // For example, "" delivers the byte array, while "ok" delivers the string and ignores the
        // bytes. A null CLI string throws here before anything is delivered.
        if (mensagemRecebidaCLI.isEmpty()) {
            meioDeComunicacao.notifyObservers(mensagemRecebidaEquipamento);
        } else {
            meioDeComunicacao.notifyObservers(mensagemRecebidaCLI);
        }
        try {
            finalize();
        } catch (Throwable ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            new GeradorLog(ex).salvarLog();
        }
    }

}
