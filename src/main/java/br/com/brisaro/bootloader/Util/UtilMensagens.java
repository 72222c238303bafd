/*
 * Central helper for user-facing dialogs. A lazily created shared instance builds Mensagem dialogs
 * with an error or OK icon and the application name, or asks a localized two-button question
 * through JOptionPane. Icon paths come from UtilPacotes, and the button language comes from
 * getIdiomaDoSistema. Exceptions raised while building the Mensagem dialogs are written to the log
 * through GeradorLog instead of being thrown. Each constant holds a headline and a detail part
 * joined by a semicolon.
 */
package br.com.brisaro.bootloader.Util;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.view.Mensagem;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class UtilMensagens implements ControleIdioma
{
    /**
     * Shared instance, created on the first getUtil call and reused afterwards.
     */
    private static UtilMensagens instance;

    public static UtilMensagens getUtil()
    {
        // The outer null check skips the lock once the instance exists; the inner check, made
        // under the class lock, stops two threads that both saw null from each creating an
        // instance.
        if (instance == null)
        {
            synchronized (UtilMensagens.class)
            {
                if (instance == null)
                {
                    instance = new UtilMensagens();
                }
            }
        }
        return instance;
    }

    //<editor-fold defaultstate="collapsed" desc="MENSAGENS">
    public static final String ERRO = "Houve um problema na atualização do dispositivo" + ";" + "Reinicie o equipamento e tente novamente";
    /**
     * Like ERRO above, each constant concatenates a headline and a hint with ';' between them, so
     * both parts travel in one string.
     */
    public static final String ERRO_SERIAL = "Houve um problema na conexão serial" + ";" + "O equipamento não está respondendo";
    public static final String ERRO_CLI = "Não foi possível executar o programa:" + ";" + "C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe";
    public static final String ERRO_TIME_OUT = "Erro: Número de tentativas de conexão excedidas" + ";" + "Reinicie o equipamento e tente novamente";
    public static final String ESCREVEU_MEMORIA = "Dispositivo atualizado com sucesso" + ";" + "O equipamento foi atualizado com sucesso";
    public static final String ERRO_NOME_ARQUIVO = "Erro no nome do arquivo" + ";" + "Verifique se não há espaços e tente novamente";
    public static final String ERRO_ESCREVER_MEMORIA = "Erro ao gravar dados na memória" + ";" + "Verifique o equipamento e o arquivo";
    public static final String ERRO_PORTA_COM_EM_USO = "Não foi possível abrir a porta serial" + ";" + "Talvez ela esteja em uso por outra aplicação";
    public static final String ATUALIZACAO_INTERROMPIDA = "Atualização interrompida pelo usuário" + ";" + "É possível que a memória tenha sido apagada";
    public static final String ERRO_ARQUIVO_INVALIDO = "Erro em arquivo" + ";" + "O arquivo inserido não é um arquivo válido";
    public static final String ERRO_ARQUIVO_VAZIO = "Erro em arquivo" + ";" + "O arquivo inserido está vazio";
    public static final String ERRO_COM_UPGRADE = "Erro da proteção de memória. Selecione 'Placa Sem Proteção';" + "desligue e ligue o equipamento e tente novamente";
    public static final String ERRO_SEM_UPGRADE = "Erro da proteção de memória. NÃO selecione 'Placa Sem;" + "Proteção', desligue e ligue o equipamento e tente novamente";
    // </editor-fold>

    /**
     * Mensagem de informação ou de erro, exibida em uma thread própria.
     */
    public void mostraMensagem(String msg1, String msg2, String msg3, JDialog parent, boolean erro)
    {
        try
        {
            Mensagem mensagem = new Mensagem(parent, true);
            // The icon is the only difference between the error and success paths: Error_64x64.png
            // or OK_64x64.png under the figures path. The three text lines and the NOME_APP title
            // are passed through unchanged.
            if (erro) mensagem.mostraMensagem(UtilPacotes.getUtilPacotes().getPathFiguras() + "Error_64x64.png", msg1, msg2, msg3, UtilConstanteGlobal.NOME_APP);
            else mensagem.mostraMensagem(UtilPacotes.getUtilPacotes().getPathFiguras() + "OK_64x64.png", msg1, msg2, msg3, UtilConstanteGlobal.NOME_APP);
            Thread t1 = new Thread(mensagem);
            if (t1.getState() == Thread.State.NEW)
            {
                t1.setName("thrdMensagem");
                // As a daemon, this message thread does not keep the JVM running once the other
                // threads end.
                t1.setDaemon(true);
                t1.start();
            }
            else if (t1.getState() == Thread.State.TERMINATED)
            {
                Thread novaThred = new Thread(mensagem);
                novaThred.setName("thrdMensagem");
                novaThred.setDaemon(true);
                novaThred.start();
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from building the dialog, ends here in the log, so the
            // caller gets no sign that the message was not shown.
            new GeradorLog(e).salvarLog();
        }
    }

    /**
     * Mensagem de informação ou de erro, exibida em uma thread própria.
     */
    public void mostraMensagem(String msg1, String msg2, String msg3, JFrame parent, boolean erro)
    {
        try
        {
            // Same flow as the JDialog overload; only the owner type differs.
            Mensagem mensagem = new Mensagem(parent, true);
            if (erro) mensagem.mostraMensagem(UtilPacotes.getUtilPacotes().getPathFiguras() + "Error_64x64.png", msg1, msg2, msg3, UtilConstanteGlobal.NOME_APP);
            else mensagem.mostraMensagem(UtilPacotes.getUtilPacotes().getPathFiguras() + "OK_64x64.png", msg1, msg2, msg3, UtilConstanteGlobal.NOME_APP);
            Thread t1 = new Thread(mensagem);
            if (t1.getState() == Thread.State.NEW)
            {
                t1.setName("thrdMensagem");
                t1.setDaemon(true);
                t1.start();
            }
            else if (t1.getState() == Thread.State.TERMINATED)
            {
                Thread novaThred = new Thread(mensagem);
                novaThred.setName("thrdMensagem");
                novaThred.setDaemon(true);
                novaThred.start();
            }
        }
        catch (Exception e)
        {
            new GeradorLog(e).salvarLog();
        }
    }

    /**
     * Mensagem de informação ou de erro que aguarda o retorno do usuário.
     */
    public void mostraMensagemEAguardaFeedBackDeUsuario(String msg1, String msg2, JFrame parent, boolean erro)
    {
        try
        {
            // Unlike mostraMensagem, no thread is started: the Mensagem call runs on the caller's
            // thread and this method returns after it. There is also no third text line.
            Mensagem mensagem = new Mensagem(parent, true);
            if (erro) mensagem.mostraMensagemEAguardaFeedBackDeUsuario(UtilPacotes.getUtilPacotes().getPathFiguras() + "Error_64x64.png", msg1, msg2, UtilConstanteGlobal.NOME_APP);
            else mensagem.mostraMensagemEAguardaFeedBackDeUsuario(UtilPacotes.getUtilPacotes().getPathFiguras() + "OK_64x64.png", msg1, msg2, UtilConstanteGlobal.NOME_APP);
        }
        catch (Exception e)
        {
            new GeradorLog(e).salvarLog();
        }
    }

    /**
     * Mostra as linhas de mensagem e pergunta "Sim/ Não" ao usuário.
     *
     * @param parent
     * @param mensagem
     * @param titulo
     * @param opcao JOptionPane.YES_NO_OPTION, OK_CANCEL_OPTION ou
     * YES_NO_CANCEL_OPTION
     * @param destacaMensagens é um vetor com o número da linha que será
     * destacada (começando a contar do zero)
     * @return true se o usuário escolheu a primeira opção
     */
    public boolean mostrarMensagemDeEscolhaDoUsuario(JFrame parent, String[] mensagem, String titulo, int opcao, Integer[] destacaMensagens)
    {
        // Builds one string with each line followed by '\n', and JOptionPane shows each
        // newline-separated piece as its own line, which lets formatarDestaque bold a single line.
        // Example: lines {"A","B"} with destaque {1} give "A\n<html><b>B</b></html>\n".
        String auxMensagem = "";
        int auxCont = 0;
        for (String strAux : mensagem)
        {
            String finalStr = formatarDestaque(auxCont, strAux, destacaMensagens);
            auxMensagem = auxMensagem + finalStr + "\n";
            auxCont++;
        }
        // The three accepted option types all lead to the same two-button dialog. Any other value
        // is logged and answered with false.
        switch (opcao)
        {
            case JOptionPane.YES_NO_OPTION:
            case JOptionPane.YES_NO_CANCEL_OPTION:
            case JOptionPane.OK_CANCEL_OPTION:
            {
                Object[] options = new Object[]
                {
                    "Sim", "Não"
                }; // 0=Sim, 1=Não
                // '_pt' and '_es' get their own labels; every other code, including an unknown
                // one, gets English.
                switch (this.getIdiomaDoSistema())
                {
                    case "_pt":
                        options[0] = "Sim";
                        options[1] = "Não";
                        break;
                    case "_es":
                        options[0] = "Sí";
                        options[1] = "No";
                        break;
                    default: //ENGLISH
                        options[0] = "Yes";
                        options[1] = "No";
                        break;
                }
                // DEFAULT_OPTION with a custom options array makes showOptionDialog return the
                // index of the clicked button, or CLOSED_OPTION (-1) if the window is closed.
                // options[0] is preselected.
                int n = JOptionPane.showOptionDialog(parent,
                        auxMensagem,
                        titulo,
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        new ImageIcon(this.getClass().getResource(UtilPacotes.getUtilPacotes().getPathFiguras() + "question_64x64.png")),
                        options,
                        options[0]);
                // OK_OPTION is 0, the index of the first button. Clicking Sim/Sí/Yes gives true,
                // while the second button (1) or closing the window (-1) gives false.
                return n == JOptionPane.OK_OPTION;
            }
            default:
            {
                GeradorLog.debugConsole("Opção não existente: " + opcao, true, this.getClass());
                GeradorLog.debugConsole("Opções válidas: JOptionPane.YES_NO_OPTION (0), JOptionPane.OK_CANCEL_OPTION (2), JOptionPane.YES_NO_CANCEL_OPTION (1)", true, this.getClass());
                return false;
            }
        }

    }

    /**
     * Wraps the line in <html><b>...</b></html> when its zero-based index is listed in
     * destacaMensagens. A null array or no match returns the line unchanged, and a repeated index
     * has no extra effect because the first match returns.
     */
    private String formatarDestaque(int auxRow, String auxStr, Integer[] destacaMensagens)
    {
        if (destacaMensagens != null)
        {
            for (Integer numLinha : destacaMensagens)
            {
                if (auxRow == numLinha)
                {
                    String auxOutput = "<html><b>";
                    auxOutput = auxOutput + auxStr + "</b></html>";
                    return auxOutput;
                }
            }
        }
        return auxStr;
    }

    @Override
    public String getIdiomaDoSistema()
    {
        // Delegates to Util's shared instance, so the language is read again each time a question
        // is shown.
        return Util.getUtil().getSigla_idioma();
    }
}
