package br.com.brisaro.bootloader.Log;

import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.arquivo.ManipuladorDeArquivos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Gera os logs do Bootloader: pilhas de erro, saída de programas externos e mensagens no console.
 */
public class GeradorLog {

    private static final String PASTA_LOGS = "logs";

    private static Boolean exibeInfoConsole;

    private final Throwable erro;

    /**
     * @param erro Erro que será salvo
     */
    public GeradorLog(Throwable erro) {
        this.erro = erro;
    }

    /**
     * Salva a pilha do erro em logs/erro_&lt;data&gt;.xml.
     */
    public void salvarLog() {
        StringWriter pilha = new StringWriter();
        this.erro.printStackTrace(new PrintWriter(pilha));
        File pasta = new File(PASTA_LOGS);
        pasta.mkdirs();
        ManipuladorDeArquivos.getManipulador().salvaErroStackTrace(
                new File(pasta, "erro_" + dataHora()),
                pilha.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escreve no console: erros em System.err; informações em System.out, só quando
     * EXIBE_INFO_CONSOLE=true em propriedades.properties.
     *
     * @param mensagem Mensagem, pode ser null
     * @param erro true para mensagem de erro
     * @param origem Classe de origem, pode ser null
     */
    public static void debugConsole(String mensagem, boolean erro, Class<?> origem) {
        String linha = (origem == null ? "" : "[" + origem.getSimpleName() + "] ") + mensagem;
        if (erro) {
            System.err.println(linha);
        } else if (isExibeInfoConsole()) {
            System.out.println(linha);
        }
    }

    /**
     * Guarda em logs/cli_&lt;data&gt;.log a saída de um programa externo.
     *
     * @param saida Saída padrão do programa
     * @param erro Saída de erro do programa
     */
    public static void writeLogCommandLine(StringBuilder saida, StringBuilder erro) {
        File pasta = new File(PASTA_LOGS);
        pasta.mkdirs();
        try {
            Files.write(new File(pasta, "cli_" + dataHora() + ".log").toPath(),
                    (saida + System.lineSeparator() + erro).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    private static String dataHora() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    private static synchronized boolean isExibeInfoConsole() {
        if (exibeInfoConsole == null) {
            Properties propriedades = new Properties();
            try (FileInputStream in = new FileInputStream("propriedades.properties")) {
                propriedades.load(in);
            } catch (IOException ex) {
                // Sem arquivo de propriedades, as informações não são exibidas.
            }
            exibeInfoConsole = Boolean.parseBoolean(propriedades.getProperty(ArquivoProperties.EXIBE_INFO_CONSOLE));
        }
        return exibeInfoConsole;
    }
}
