package br.com.brisaro.bootloader.controller;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.view.BarraDeProgresso;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Owns a single BarraDeProgresso dialog and moves most of the updates to it onto the Swing event
 * thread.
 */
public class ControleBarraDeProgresso {

    private BarraDeProgresso barraDeProgresso;
    JFrame frame;

    /**
     * Disposes of any previous dialog before building a new one. If parent is null, the last frame is
     * reused. If no frame was ever set, frame stays null and requestFocus throws, which the catch
     * below logs.
     */
    public void configurarBarraDeProgresso(Frame parent, boolean modal) {
        try {
            if (barraDeProgresso != null) {
                BarraDeProgresso anterior = barraDeProgresso;
                SwingUtilities.invokeLater(() -> {
                    anterior.dispose();
                });
            }
            if (parent != null) {
                frame = (JFrame) parent;
            }
            barraDeProgresso = new BarraDeProgresso(frame, modal, this);
            barraDeProgresso.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.requestFocus();
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog(); //grava no log
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    ///atualiza o maximo valor da barra de progresso
    public void setMaximoValorDaBarra(Integer max) {
        // Throws on the event thread if configurarBarraDeProgresso was never called, because
        // barraDeProgresso is still null.
        SwingUtilities.invokeLater(() -> {
            barraDeProgresso.setMaximoValorDaBarra(max);
        });
    }

    //incremento na barra
    public void incrementarBarraDeStatus(Integer valor) {
        // The visibility check runs on the event thread, so increments sent while the dialog is
        // hidden are dropped.
        SwingUtilities.invokeLater(() -> {
            if (barraDeProgressoVisivel()) {
                this.barraDeProgresso.incrementarBarraDeStatus(valor);
            }
        });
    }

    //troca mensagem que tá do lado da barra
    public void atualizarMensagem(String msg) {
        this.barraDeProgresso.atualizarMensagem(msg);
    }

    //habilita ou não o botão da barra de progresso
    public void habilitarBotao(boolean enable) {
        this.barraDeProgresso.habilitarBotao(enable);
    }

    //deixa a barra indeterminada ou determinada
    public void barraIndeterminada(boolean indeterminada) {
        barraDeProgresso.barraIndeterminada(indeterminada);
    }

    //zera a barra e o percentual
    public void zerarBarra() {
        barraDeProgresso.zerarBarra();
    }

    //habilita ou não o percentual atualizado
    public void habilitarMostrarPercentual(boolean mostrarPercentual) {
        barraDeProgresso.habilitarMostrarPercentual(mostrarPercentual);
    }

    /**
     * Does nothing until configurarBarraDeProgresso has created the dialog. On hide, only
     * setVisible(false) runs, so the previous settings stay. Exceptions thrown inside the lambda
     * happen later on the event thread, so this catch never sees them.
     */
    public void mostrarBarraDeProgresso(String msg, boolean Indeterminada, int maximoValorDaBarra, boolean mostrarPercentual, boolean enableBotao, boolean visible) {
        try {
            if (barraDeProgresso != null) {
                SwingUtilities.invokeLater(() -> {
                    if (visible) {
                        // Reset happens before the new maximum and mode are applied, so the bar
                        // starts from zero.
                        zerarBarra();
                        barraDeProgresso.atualizarMensagem(msg);
                        barraDeProgresso.barraIndeterminada(Indeterminada);
                        barraDeProgresso.setMaximoValorDaBarra(maximoValorDaBarra);
                        barraDeProgresso.setModal(visible);
                        barraDeProgresso.habilitarMostrarPercentual(mostrarPercentual);
                        barraDeProgresso.habilitarBotao(enableBotao);
                    }
                    barraDeProgresso.setVisible(visible);
                });
            }
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog(); //grava no log
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean barraDeProgressoVisivel() {
        if (barraDeProgresso != null) {
            return barraDeProgresso.isVisible();
        } else {
            return false;
        }
    }

    public void cancelaComando(boolean fecharSerial) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        ServiceLocator.getGerenciadorDeComandos().cancelar(fecharSerial, false);
    }

    public void fechaBarraProgresso() {
        barraDeProgresso.setVisible(false);
    }
}
