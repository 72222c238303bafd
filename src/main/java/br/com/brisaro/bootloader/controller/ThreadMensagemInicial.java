package br.com.brisaro.bootloader.controller;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;

import java.awt.Font;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Classe com a implementação da thread que anima a mensagem inicial
 */
public class ThreadMensagemInicial implements ControleIdioma, Runnable {

    private final JPanel painel;
    private ResourceBundle bundle;

    /**
     * Construtor principal da classe
     *
     * @param painel Painel a ser mostrada a mensagem inical. O mesmo será gerenciado pela thread 
     */
    public ThreadMensagemInicial(JPanel painel) {

        this.painel = painel;
        try {
            
            // A failure here leaves bundle null, and run then fails on its first getString.
            this.bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(this.getClass()) + this.getIdiomaDoSistema());
       
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            
            Logger.getLogger(ThreadMensagemInicial.class.getName()).log(Level.SEVERE, null, ex);
            
        } 
    }

    @Override
    public void run() {

        // Messages are upper-cased once and kept as char arrays for letter-by-letter typing.
        ArrayList<char[]> mensagens = new ArrayList<>();

        mensagens.add(this.bundle.getString("ThreadMensagemInicial.bem.vindo").toUpperCase().toCharArray());
        mensagens.add(this.bundle.getString("ThreadMensagemInicial.clique.atualize.seu.equipamento").toUpperCase().toCharArray());

        StringBuilder msgTempTela = new StringBuilder("");

        // Assumes the first component of the panel is a JLabel.
        JLabel msgTelaInicial = (JLabel) this.painel.getComponent(0);

        msgTelaInicial.setFont(new Font(null, Font.BOLD, 14));

        // Never ends: while the panel is hidden it polls every 2 s, and while shown it repeats the
        // animation.
        while (true) {
            if (this.painel.isVisible()) {

                this.animarTexto(mensagens, msgTelaInicial, msgTempTela);

            } else {
                this.aguardar(2000);
            }
        }
    }

    /**
     * Método responsável para realizar a animação do texto na label
     *
     * @param mensagens - ArrayList de mensagens que serão mostradas na label
     * @param msgTelaInicial - A JLabel em si, que é o componente do painel, a
     *                       qual será atualizada.
     * @param msgTempTela - Mensagem temporária que será enviada para ser
     * mostrada na label
     */
    private void animarTexto(ArrayList<char[]> mensagens, JLabel msgTelaInicial, StringBuilder msgTempTela) {

        for (char[] dadosMensagenArrayChar : mensagens) {
            for (char letra : dadosMensagenArrayChar) {

                msgTempTela.append(letra);
                // The label text is set on the Swing event thread, from a copy of the buffer.
                String texto = msgTempTela.toString();
                SwingUtilities.invokeLater(() -> msgTelaInicial.setText(texto));
                this.aguardar(120);
                // Hiding the panel stops the typing at once and clears the label.
                if (!this.painel.isVisible()) {
                    SwingUtilities.invokeLater(() -> msgTelaInicial.setText(""));
                    break;
                }
            }
            if (this.painel.isVisible()) {
                this.aguardar(2000);
            } else {
                SwingUtilities.invokeLater(() -> msgTelaInicial.setText(""));
                break;
            }
            // The buffer is cleared after each message, so the next message is typed from an empty
            // label.
            msgTempTela.delete(0, msgTempTela.length());
        }
        msgTempTela.delete(0, msgTempTela.length());
    }

    /**
     * Método responsável por fazer pausas na thread de chamada
     *
     * @param atraso Tempo de atraso para dar a pausa - Em milisegundos ms
     */
    private void aguardar(long atraso) {

        Util.getUtil().delay(atraso);

    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {

        return Util.getUtil().getSigla_idioma();

    }

}
