/*
 * Shows a small message dialog with an icon, up to three text lines and an OK button, all placed
 * with absolute bounds on a null layout. mostraMensagem only sets the content.
 * mostraMensagemEAguardaFeedBackDeUsuario sets it and shows the dialog on the event thread, and
 * run lets a Thread show it. OK restores the text lines' visibility and disposes the dialog.
 */
package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Util.UtilPacotes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Mensagem extends JDialog implements Runnable {

   private JButton botaoOk;
   private JLabel icone;
   private JLabel texto1;
   private JLabel texto2;
   private JLabel texto3;
   private JPanel painel;

   /**
    * inicializarComponentes must run before inicializarTexto3, which adds texto3 to the panel
    * created there. The later setLocationRelativeTo(owner) overrides the centering done inside
    * inicializarComponentes.
    */
   public Mensagem(Dialog owner, boolean modal) {
      super(owner, modal);
      inicializarComponentes();
      inicializarTexto3();
      super.setLocationRelativeTo(owner);
      super.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
   }

   public Mensagem(Frame owner, boolean modal) {
      super(owner, modal);
      inicializarComponentes();
      inicializarTexto3();
      super.setLocationRelativeTo(owner);
      super.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "ICONE.png")));
   }

   private void inicializarComponentes() {
      painel = new JPanel();
      icone = new JLabel();
      texto1 = new JLabel();
      texto2 = new JLabel();
      botaoOk = new JButton();

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setResizable(false);
      // With a null layout every component needs explicit bounds. The panel covers 460 by 150, and
      // the OK button sits at 370, 110 in a 474 by 191 window.
      getContentPane().setLayout(null);

      painel.setLayout(null);

      icone.setIcon(new ImageIcon(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "Error_64x64.png"))); 
      painel.add(icone);
      icone.setBounds(15, 35, 64, 64);

      texto1.setBackground(new Color(255, 248, 220));
      texto1.setFont(new Font("Arial", Font.BOLD, 11)); 
      texto1.setText("texto1");
      painel.add(texto1);
      texto1.setBounds(90, 50, 360, 13);

      texto2.setBackground(new Color(255, 248, 220));
      texto2.setFont(new Font("Arial", Font.BOLD, 11)); 
      texto2.setText("texto 2");
      painel.add(texto2);
      texto2.setBounds(90, 70, 360, 13);

      getContentPane().add(painel);
      painel.setBounds(0, 0, 460, 150);

      botaoOk.setText("OK"); 
      botaoOk.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseClicked(MouseEvent evt) {
            aoClicarBotao(evt);
         }
      });
      botaoOk.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent evt) {
            aoAcionarBotao(evt);
         }
      });
      getContentPane().add(botaoOk);
      botaoOk.setBounds(370, 110, 80, 23);

      setSize(new Dimension(474, 191));
      setLocationRelativeTo(null);

   }

   private void aoClicarBotao(MouseEvent evt) {
   }

   private void aoAcionarBotao(ActionEvent evt) {
      // Making texto2 and texto3 visible again undoes the hiding done by the show methods before
      // the dialog is disposed.
      texto2.setVisible(true);
      texto3.setVisible(true);
      dispose();
   }

   /**
    * Sets the content without showing the dialog, so the caller still has to make it visible. txt2
    * must not be null because its length is read. An empty txt2 hides lines two and three and
    * moves texto1 down 10 pixels, from y 50 to 60. A txt3 that is null or empty hides only line
    * three. The icon path is resolved as a classpath resource.
    */
   public void mostraMensagem(String caminhoIcone, String txt1, String txt2, String txt3, String titulo) {
      icone.setIcon(new ImageIcon(getClass().getResource(caminhoIcone)));
      texto1.setText(txt1);

      if (txt2.length() == 0) {
         texto2.setVisible(false);
         texto3.setVisible(false);
         texto1.setBounds(texto1.getX(), texto1.getY() + 10, texto1.getWidth(), texto1.getHeight());
      } else {
         texto2.setText(txt2);

         if (txt3 != null) {
            if (!txt3.isEmpty()) {
               this.texto3.setText(txt3);
            } else {
               this.texto3.setVisible(false);
            }

         } else {
            this.texto3.setVisible(false);
         }
      }

      setTitle(titulo);
   }

   /**
    * Every change is queued on the EDT, so this method can be called from any thread; texto3 is
    * hidden, since there is no third line.
    */
   public void mostraMensagemEAguardaFeedBackDeUsuario(final String caminhoIcone, final String txt1, final String txt2, final String titulo) {

      // All the work, including setVisible(true), runs in one queued task, so the content is in
      // place before the dialog appears.
      SwingUtilities.invokeLater(() -> {
         icone.setIcon(new ImageIcon(getClass().getResource(caminhoIcone)));
         texto1.setText(txt1);
         texto3.setVisible(false);

         if (txt2.length() == 0) {
            texto2.setVisible(false);
            texto1.setBounds(texto1.getX(), texto1.getY() + 10, texto1.getWidth(), texto1.getHeight());
         } else {
            texto2.setText(txt2);
         }

         setTitle(titulo);
         setVisible(true);
      });
   }

   @Override
   public void run() {
      // Queuing setVisible on the event thread lets a Thread running this object display the
      // dialog without touching Swing from that thread.
      SwingUtilities.invokeLater(() -> {
         setVisible(true);
      });
   }

   private void inicializarTexto3() {
      texto3 = new JLabel();
      texto3.setBackground(new java.awt.Color(255, 248, 220));
      // Style 1 equals Font.BOLD, matching the other lines. At y 90 this line sits 20 pixels under
      // texto2.
      texto3.setFont(new java.awt.Font("Arial", 1, 11)); 
      texto3.setText("texto 3");
      painel.add(texto3);
      texto3.setBounds(90, 90, 360, 14);
   }
}
