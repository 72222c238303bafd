/*
 * Keeps one shared handle on the main window's Abrir, Comunicar and Atualizar buttons and on the
 * panel holding the unprotected-board checkbox, so dialogs and protocol callbacks can switch
 * buttons without a reference to the window. setBotoes must run before any other method, because
 * every method dereferences the stored fields. Enabling paints a button dark gray; disabling
 * paints it gray and installs a Metal UI whose disabled text is white.
 */
package br.com.brisaro.bootloader.view;

import java.awt.Color;

public class ControlaBotoes {

    private javax.swing.JButton botaoAbrir;
    private javax.swing.JButton botaoComunicar;
    private javax.swing.JButton botaoAtualizar;
    private javax.swing.JPanel painelPlacaSemProtecao;

    private static ControlaBotoes instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ControlaBotoes getInstance() {
        if (ControlaBotoes.instance == null) {
            synchronized (ControlaBotoes.class) {
                ControlaBotoes.instance = new ControlaBotoes();
            }
        }
        return ControlaBotoes.instance;
    }

    public void setBotoes(javax.swing.JButton jButtonAbrir, javax.swing.JButton jButtonComunicar, javax.swing.JButton jButtonAtualizar, javax.swing.JPanel jPanelPlacaSemProtecao) {
        this.painelPlacaSemProtecao = jPanelPlacaSemProtecao;
        this.botaoAbrir = jButtonAbrir;
        this.botaoComunicar = jButtonComunicar;
        this.botaoAtualizar = jButtonAtualizar;
    }

    /**
     * After a disable, the button keeps the custom Metal UI even when enabled again; only its
     * background and foreground are set back.
     */
    public void habilitarJButtonAbrir(boolean habilitar) {
        if (habilitar) {
            this.botaoAbrir.setEnabled(habilitar);
            this.botaoAbrir.setBackground(new java.awt.Color(45, 45, 45));
        } else {
            this.botaoAbrir.setEnabled(habilitar);
            this.botaoAbrir.setBackground(Color.GRAY);
            this.botaoAbrir.setUI(criarUiBotao(Color.WHITE));
        }
        this.botaoAbrir.setForeground(new java.awt.Color(255, 255, 255));
    }

    public void habilitarJButtonComunicar(boolean habilitar) {
        if (habilitar) {
            this.botaoComunicar.setEnabled(habilitar);
            this.botaoComunicar.setBackground(new java.awt.Color(45, 45, 45));
        } else {
            this.botaoComunicar.setEnabled(habilitar);
            this.botaoComunicar.setBackground(Color.GRAY);
            this.botaoComunicar.setUI(criarUiBotao(Color.WHITE));
        }
        this.botaoComunicar.setForeground(Color.WHITE);
    }

    public void habilitarJButtonAtualizar(boolean habilitar) {
        if (habilitar) {
            this.botaoAtualizar.setEnabled(habilitar);            
            this.botaoAtualizar.setBackground(new java.awt.Color(45, 45, 45));
        } else {
            this.botaoAtualizar.setEnabled(habilitar);
            this.botaoAtualizar.setBackground(Color.GRAY);
            this.botaoAtualizar.setUI(criarUiBotao(Color.WHITE));
        }
        this.botaoAtualizar.setForeground(new java.awt.Color(255, 255, 255));
    }

    public boolean isJButtonAbrirHabilitado() {
        return this.botaoAbrir.isEnabled();
    }

    public boolean isJButtonComunicarHabilitado() {
        return this.botaoComunicar.isEnabled();
    }

    public boolean isJButtonAtualizarHabilitado() {
        return this.botaoAtualizar.isEnabled();
    }

    /**
     * The checkbox must be the panel's first component, at index 0, or the cast fails; this
     * returns true when that box is not selected.
     */
    public boolean isJCheckBoxUpgradeNaoSelecionado() {
        return !((javax.swing.JCheckBox) this.painelPlacaSemProtecao.getComponent(0)).isSelected();
    }

    public void setJCheckBoxPlacaSemProtecaoVisivel(boolean visivel) {
        this.painelPlacaSemProtecao.setVisible(visivel);
    }

    public void selecionaJCheckBoxUpgrade(boolean select) {
        ((javax.swing.JCheckBox) this.painelPlacaSemProtecao.getComponent(0)).setSelected(select);
    }

    /**
     * Each call builds a new UI whose getDisabledTextColor returns the given colour, so disabled
     * text is drawn in it instead of the look-and-feel default.
     */
    private javax.swing.plaf.ButtonUI criarUiBotao(final Color color) {
        return new javax.swing.plaf.metal.MetalButtonUI() {
            @Override
            protected Color getDisabledTextColor() {
                return color;
            }
        };
    }

}
