/*
 * Opens the desktop program's main window through the ControlePrincipal singleton and checks it
 * end to end. The frame must appear with the app name as its title, and the physical layer must
 * start on a serial medium. The first menu item must toggle the forced-bootloader flag, the
 * welcome label of the first panel must get text, and opening the port dialog must disable the
 * main frame. Both waits share one 20-second deadline, polled every 50 ms.
 */
package br.com.brisaro.bootloader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.meio.Serial;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A tela principal montada como o Bootloader.main a monta.
 */
public class PrincipalViewTest {

    @Test
    public void abreTelaPrincipalComPainelInicialMenuEPortaSerial() throws Exception {
        ControlePrincipal.getInstance().abreTelaPrincipal();
        // The window is built asynchronously, so the getter is polled until it returns a view
        // instead of being read once; the same deadline also bounds the label wait below.
        long limite = System.currentTimeMillis() + 20_000;
        while (ControlePrincipal.getInstance().getPrincipalView() == null && System.currentTimeMillis() < limite) {
            Thread.sleep(50);
        }
        PrincipalView tela = ControlePrincipal.getInstance().getPrincipalView();
        assertNotNull(tela);
        // An empty task passed to invokeAndWait returns only after every event already queued on
        // the Swing thread has run, so the visibility check sees the frame after it was shown.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(tela.isVisible());
        assertEquals(UtilConstanteGlobal.NOME_APP, tela.getTitle());
        assertTrue(CamadaFisica.getCamadaFisica().meioDeComunicacao instanceof Serial);

        JCheckBoxMenuItem forcar = (JCheckBoxMenuItem) tela.getJMenuBar().getMenu(0).getItem(0);
        assertFalse(tela.isCheckBoxMenuItemForcarBootloaderSelected());
        forcar.doClick();
        assertTrue(tela.isCheckBoxMenuItemForcarBootloaderSelected());
        // Puts the flag back to unselected, so the singleton's view is not left with a forced
        // bootloader.
        tela.setCheckBoxMenuItemForcarBootloader(false);

        // O painel inicial anima o texto de boas-vindas.
        JPanel painelInicial = (JPanel) tela.getContentPane().getComponent(0);
        JLabel mensagem = (JLabel) painelInicial.getComponent(0);
        // Polls until the label's animation has written some text, within the deadline already set
        // above.
        while (mensagem.getText().isEmpty() && System.currentTimeMillis() < limite) {
            Thread.sleep(50);
        }
        assertFalse(mensagem.getText().isEmpty());

        // O botão abre a seleção da porta e desabilita a tela principal.
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Runs on the Swing thread; the checked InterruptedException is rethrown unchecked
                // because the lambda given to invokeAndWait is a Runnable.
                tela.abrirPortaComView();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        });
        assertFalse(tela.isEnabled());
    }
}
