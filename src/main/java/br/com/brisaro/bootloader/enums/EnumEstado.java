/*
 * Defines the bootloader's outcome states, each with a type string ("erro" or "sucesso") and a
 * pair of user messages. Each constant starts from the two halves of a ';'-separated UtilMensagens
 * text. Its constructor then calls carregarMensagens, which looks up the same pair in the language
 * bundle and replaces the halves with the translated text. Enum constants are built only once,
 * when the class is first loaded, so the language is read at that moment and later language
 * changes do not alter these messages.
 */
package br.com.brisaro.bootloader.enums;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.controller.ControleIdioma;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enum para trabalhar com os estados possíveis do Bootloader
 */
public enum EnumEstado implements ControleIdioma {

    /**
     * Each UtilMensagens text must contain at least one ';'. Without it, split(";")[1] throws
     * ArrayIndexOutOfBoundsException during the enum's static initialization, which surfaces as
     * ExceptionInInitializerError and makes the whole enum unusable.
     */
    ERRO("erro", UtilMensagens.ERRO.split(";")[0], UtilMensagens.ERRO.split(";")[1]),
    ERRO_SERIAL("erro", UtilMensagens.ERRO_SERIAL.split(";")[0], UtilMensagens.ERRO_SERIAL.split(";")[1]),
    ERRO_CLI("erro", UtilMensagens.ERRO_CLI.split(";")[0], UtilMensagens.ERRO_CLI.split(";")[1]),
    ERRO_TIME_OUT("erro", UtilMensagens.ERRO_TIME_OUT.split(";")[0], UtilMensagens.ERRO_TIME_OUT.split(";")[1]),
    /**
     * This is the only constant typed "sucesso"; every other one uses "erro".
     */
    ESCREVEU_MEMORIA("sucesso", UtilMensagens.ESCREVEU_MEMORIA.split(";")[0], UtilMensagens.ESCREVEU_MEMORIA.split(";")[1]),
    ERRO_NOME_ARQUIVO("erro", UtilMensagens.ERRO_NOME_ARQUIVO.split(";")[0], UtilMensagens.ERRO_NOME_ARQUIVO.split(";")[1]),
    ERRO_ESCREVER_MEMORIA("erro", UtilMensagens.ERRO_ESCREVER_MEMORIA.split(";")[0], UtilMensagens.ERRO_ESCREVER_MEMORIA.split(";")[1]),
    ERRO_PORTA_COM_EM_USO("erro", UtilMensagens.ERRO_PORTA_COM_EM_USO.split(";")[0], UtilMensagens.ERRO_PORTA_COM_EM_USO.split(";")[1]),
    ATUALIZACAO_INTERROMPIDA("erro", UtilMensagens.ATUALIZACAO_INTERROMPIDA.split(";")[0], UtilMensagens.ATUALIZACAO_INTERROMPIDA.split(";")[1]),
    ERRO_ARQUIVO_INVALIDO("erro", UtilMensagens.ERRO_ARQUIVO_INVALIDO.split(";")[0], UtilMensagens.ERRO_ARQUIVO_INVALIDO.split(";")[1]),
    ERRO_ARQUIVO_VAZIO("erro", UtilMensagens.ERRO_ARQUIVO_VAZIO.split(";")[0], UtilMensagens.ERRO_ARQUIVO_VAZIO.split(";")[1]),
    ERRO_COM_UPGRADE("erro", UtilMensagens.ERRO_COM_UPGRADE.split(";")[0], UtilMensagens.ERRO_COM_UPGRADE.split(";")[1]),
    ERRO_SEM_UPGRADE("erro", UtilMensagens.ERRO_SEM_UPGRADE.split(";")[0], UtilMensagens.ERRO_SEM_UPGRADE.split(";")[1]);

    /**
     * These fields hold the default halves first and are then overwritten with the localized
     * halves by carregarMensagens.
     */
    private String mensagemEstado1;
    private String mensagemEstado2;
    private String tipoMensagem;

    EnumEstado(String estado, String mensagemUm, String mensagemDois) {
        this.tipoMensagem = estado;
        this.mensagemEstado1 = mensagemUm;
        this.mensagemEstado2 = mensagemDois;
        // This call must come after both message fields are set, because carregarMensagens
        // rebuilds its lookup key from them.
        carregarMensagens();
    }

    public String getMensagemEstado1() {
        return mensagemEstado1;
    }

    public String getMensagemEstado2() {
        return mensagemEstado2;
    }

    public String getTipoMensagem() {
        return tipoMensagem;
    }

    /**
     * Caraga as mensagens do arquivo de idiomas
     */
    private void carregarMensagens() {
        // Rebuilds the original UtilMensagens text to choose the switch case. It equals the
        // constant only when the constant has exactly one ';'. For example, "a;b" gives back
        // "a;b", but "a;b;c" gives "a;b" and falls through to the default branch.
        String msg = mensagemEstado1 + ";" + mensagemEstado2;
        try {
            // The bundle name is the base returned by Util.getInternacionalizacao followed by the
            // language code, so a bundle must exist for each language. A missing bundle throws
            // MissingResourceException, which is caught below.
            ResourceBundle bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + this.getIdiomaDoSistema());

            // A String switch needs compile-time constant labels, so each UtilMensagens value used
            // here must be a constant expression. Two constants with equal text would not compile,
            // because their case labels would be duplicates.
            switch (msg) {
                case UtilMensagens.ERRO:
                    // Each bundle value must also contain a ';'. If the second split fails after
                    // the first assignment, mensagemEstado1 stays translated while mensagemEstado2
                    // keeps its default text.
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro").split(";")[1];
                    break;

                case UtilMensagens.ERRO_SERIAL:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.serial").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.serial").split(";")[1];
                    break;

                case UtilMensagens.ERRO_CLI:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.cli").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.cli").split(";")[1];
                    break;

                case UtilMensagens.ERRO_TIME_OUT:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.timeout").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.timeout").split(";")[1];
                    break;

                case UtilMensagens.ESCREVEU_MEMORIA:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.escreveu.memoria").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.escreveu.memoria").split(";")[1];
                    break;
                case UtilMensagens.ERRO_NOME_ARQUIVO:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.nome.arquivo").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.nome.arquivo").split(";")[1];
                    break;
                case UtilMensagens.ERRO_ESCREVER_MEMORIA:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.gravar.dados").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.gravar.dados").split(";")[1];
                    break;
                case UtilMensagens.ERRO_PORTA_COM_EM_USO:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.porta.em.uso").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.porta.em.uso").split(";")[1];
                    break;
                case UtilMensagens.ATUALIZACAO_INTERROMPIDA:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.atualizacao.interrompida").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.atualizacao.interrompida").split(";")[1];
                    break;
                case UtilMensagens.ERRO_ARQUIVO_VAZIO:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.arquivo.vazio").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.arquivo.vazio").split(";")[1];
                    break;
                case UtilMensagens.ERRO_ARQUIVO_INVALIDO:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.arquivo.invalido").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.arquivo.invalido").split(";")[1];
                    break;
                case UtilMensagens.ERRO_COM_UPGRADE:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.sem.protecao").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.sem.protecao").split(";")[1];
                    break;
                case UtilMensagens.ERRO_SEM_UPGRADE:
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.com.protecao").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.com.protecao").split(";")[1];
                    break;
                default:
                    // When no case matches, the default messages are kept and only logged.
                    GeradorLog.debugConsole("Nenhum bundle configurado\n" + this.mensagemEstado1 + "\n" + this.mensagemEstado2, true, this.getClass());
                    break;

            }
        } catch (Exception ex) {
            // Any failure, such as a missing key or bundle, is saved through GeradorLog and logged
            // through the JDK logger instead of being rethrown. The constant is still created with
            // whatever messages were set so far.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(EnumEstado.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Retorna o idioma configurado no sisitema.
     *
     * @return sigla do idioma
     * @throws Exception
     */
    @Override
    public String getIdiomaDoSistema() throws Exception {
        // Called from the constructor, so it runs once per constant at class initialization.
        return Util.getUtil().getSigla_idioma();
    }
}
