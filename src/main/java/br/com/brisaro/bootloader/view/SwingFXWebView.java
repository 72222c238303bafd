package br.com.brisaro.bootloader.view;

import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilPacotes;

import com.sun.javafx.application.PlatformImpl;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwingFXWebView extends JPanel {
    
   
    
    // JavaFX stage
    private Stage stage;
    
    private WebView webView;
    
    // Panel to JavaFX content
    private JFXPanel fxPanel;
    
    // Button to reload current web page
    private javax.swing.JButton  reloadButton;
    
    // Web engine
    private WebEngine webEngine;
    
    // URL to the web page
    private final String url;
        
    public SwingFXWebView(String url, JFrame parent) {
        this.url = url;
        // The parent stays disabled until this window's close button is pressed; only
        // windowClosing re-enables it.
        parent.setEnabled(false);
        // Init components
        initComponents();
        // The frame is built and shown later on the Swing event thread, after this constructor has
        // returned.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame();
            frame.getContentPane().add(this);
            frame.setMinimumSize(new java.awt.Dimension(640, 480));
            // Closing disposes of the frame; each opening builds a new one.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setLocationRelativeTo(parent);
            frame.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(PrincipalView.class.getResource(UtilPacotes.getUtilPacotes().getPathFiguras()+"ICONE.png")));
            frame.setTitle(UtilConstanteGlobal.NOME_APP);
            frame.setResizable(true);
            frame.setVisible(true);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
                public void windowClosing(java.awt.event.WindowEvent windowEvent) {
                    parent.setEnabled(true);
                }
            }
        );
        });


    }

    private void initComponents(){
        // Create panel
        fxPanel = new JFXPanel();
        // Create JavaFX scene
        initWebView();
        // Layout components
        setLayout(new BorderLayout());
        // Add JavaFX scene panel
        add(fxPanel, BorderLayout.CENTER);
        // Create and add reload button
        reloadButton = new javax.swing.JButton();
        reloadButton.addActionListener((event) -> {
            // JavaFX code is run on the JavaFX thread
            Platform.runLater(webEngine::reload);
        });
        javax.swing.ImageIcon icon = new javax.swing.ImageIcon(getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras()+"arrow-clockwise.png"));
        reloadButton.setIcon(icon);
        add(reloadButton, BorderLayout.SOUTH);

    }

    private void initWebView(){
        // JavaFX is started here before any Stage or WebView is created; those must be built on
        // the JavaFX thread, which runs this lambda. It keeps running when a closed help frame is
        // disposed, so the next help page can still be shown.
        Platform.setImplicitExit(false);
        PlatformImpl.startup(() -> {
        try {
            // Create stage
            stage = new Stage();
            stage.setTitle("Help");
            stage.setResizable(true);
            // Create root component
            StackPane root = new StackPane();
            // Create scene

            Scene scene = new Scene(root,80,20);
            // Set scene to stage
            stage.setScene(scene);
            // Create web view
            webView = new WebView();
            // Create web engine
            webEngine = webView.getEngine();
            // Load default url
            webEngine.load(new File(url).toURI().toURL().toString());
             // Add web view to root component
             root.getChildren().add(webView);
              // Attach scene to JFXPanel
            fxPanel.setScene(scene);
        } catch (MalformedURLException ex) {
            // A bad path is only logged, leaving the panel empty and webEngine null.
            Logger.getLogger(SwingFXWebView.class.getName()).log(Level.SEVERE, null, ex);
        }
        });

    }

}
