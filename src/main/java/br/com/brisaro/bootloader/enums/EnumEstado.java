package br.com.brisaro.bootloader.enums;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControleIdioma;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enum para trabalhar com os estados possíveis do Bootloader
 */
public enum EnumEstado implements ControleIdioma {

    /**
     * Each constant carries one ';'-separated default text split into a title and a detail; the
     * full text must match a case label in carregarMensagens exactly, or the translation falls to
     * the default branch and these Portuguese texts stay.
     */
    ERRO("erro", "Houve um problema na atualização do dispositivo;Reinicie o equipamento e tente novamente".split(";")[0], "Houve um problema na atualização do dispositivo;Reinicie o equipamento e tente novamente".split(";")[1]),
    ERRO_SERIAL("erro", "Houve um problema na conexão serial;O equipamento não está respondendo".split(";")[0], "Houve um problema na conexão serial;O equipamento não está respondendo".split(";")[1]),
    ERRO_CLI("erro", "Não foi possível executar o programa:;C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe".split(";")[0], "Não foi possível executar o programa:;C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe".split(";")[1]),
    ERRO_TIME_OUT("erro", "Erro: Número de tentativas de conexão excedidas;Reinicie o equipamento e tente novamente".split(";")[0], "Erro: Número de tentativas de conexão excedidas;Reinicie o equipamento e tente novamente".split(";")[1]),
    ESCREVEU_MEMORIA("sucesso", "Dispositivo atualizado com sucesso;O equipamento foi atualizado com sucesso".split(";")[0], "Dispositivo atualizado com sucesso;O equipamento foi atualizado com sucesso".split(";")[1]),
    ERRO_NOME_ARQUIVO("erro", "Erro no nome do arquivo;Verifique se não há espaços e tente novamente".split(";")[0], "Erro no nome do arquivo;Verifique se não há espaços e tente novamente".split(";")[1]),
    ERRO_ESCREVER_MEMORIA("erro", "Erro ao gravar dados na memória;Verifique o equipamento e o arquivo".split(";")[0], "Erro ao gravar dados na memória;Verifique o equipamento e o arquivo".split(";")[1]),
    ERRO_PORTA_COM_EM_USO("erro", "Não foi possível abrir a porta serial;Talvez ela esteja em uso por outra aplicação".split(";")[0], "Não foi possível abrir a porta serial;Talvez ela esteja em uso por outra aplicação".split(";")[1]),
    ATUALIZACAO_INTERROMPIDA("erro", "Atualização interrompida pelo usuário;É possível que a memória tenha sido apagada".split(";")[0], "Atualização interrompida pelo usuário;É possível que a memória tenha sido apagada".split(";")[1]),
    ERRO_ARQUIVO_INVALIDO("erro", "Erro em arquivo;O arquivo inserido não é um arquivo válido".split(";")[0], "Erro em arquivo;O arquivo inserido não é um arquivo válido".split(";")[1]),
    ERRO_ARQUIVO_VAZIO("erro", "Erro em arquivo;O arquivo inserido está vazio".split(";")[0], "Erro em arquivo;O arquivo inserido está vazio".split(";")[1]),
    ERRO_COM_UPGRADE("erro", "Erro da proteção de memória. Selecione 'Placa Sem Proteção';desligue e ligue o equipamento e tente novamente".split(";")[0], "Erro da proteção de memória. Selecione 'Placa Sem Proteção';desligue e ligue o equipamento e tente novamente".split(";")[1]),
    /**
     * The split point here falls inside 'Placa Sem;Proteção', so the title ends at "Sem" and the
     * detail starts with "Proteção"; the case label for this constant keeps the same split, and
     * changing one without the other loses the translation.
     */
    ERRO_SEM_UPGRADE("erro", "Erro da proteção de memória. NÃO selecione 'Placa Sem;Proteção', desligue e ligue o equipamento e tente novamente".split(";")[0], "Erro da proteção de memória. NÃO selecione 'Placa Sem;Proteção', desligue e ligue o equipamento e tente novamente".split(";")[1]);

    private String mensagemEstado1;
    private String mensagemEstado2;
    private String tipoMensagem;

    /**
     * The Portuguese defaults are stored before the lookup, so if the bundle cannot be read the
     * constant still holds usable texts.
     */
    EnumEstado(String estado, String mensagemUm, String mensagemDois) {
        this.tipoMensagem = estado;
        this.mensagemEstado1 = mensagemUm;
        this.mensagemEstado2 = mensagemDois;
        // Runs once per constant when the enum class is first loaded, so the language chosen at
        // that moment is fixed for the life of the JVM; a later change of language is not
        // reflected.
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
        // Rejoining with ';' rebuilds the exact text the constant was declared with, which is the
        // key used by the switch below.
        String msg = mensagemEstado1 + ";" + mensagemEstado2;
        try {
            // The bundle name is the package path from Util plus the language code, so every
            // supported language needs its own properties file with all the keys below.
            ResourceBundle bundle = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + this.getIdiomaDoSistema());

            // ERRO_ARQUIVO_INVALIDO and ERRO_ARQUIVO_VAZIO share the title "Erro em arquivo", so
            // only the detail part tells them apart here.
            switch (msg) {
                case "Houve um problema na atualização do dispositivo;Reinicie o equipamento e tente novamente":
                    // Each bundle value must also contain a ';'; without one, split gives a single
                    // element, index 1 throws, and the catch below logs it with the title already
                    // replaced but the detail left in Portuguese.
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro").split(";")[1];
                    break;

                case "Houve um problema na conexão serial;O equipamento não está respondendo":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.serial").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.serial").split(";")[1];
                    break;

                case "Não foi possível executar o programa:;C:\\STProgrammer\\bin\\STM32_Programmer_CLI.exe":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.cli").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.cli").split(";")[1];
                    break;

                case "Erro: Número de tentativas de conexão excedidas;Reinicie o equipamento e tente novamente":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.timeout").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.timeout").split(";")[1];
                    break;

                case "Dispositivo atualizado com sucesso;O equipamento foi atualizado com sucesso":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.escreveu.memoria").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.escreveu.memoria").split(";")[1];
                    break;
                case "Erro no nome do arquivo;Verifique se não há espaços e tente novamente":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.nome.arquivo").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.nome.arquivo").split(";")[1];
                    break;
                case "Erro ao gravar dados na memória;Verifique o equipamento e o arquivo":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.gravar.dados").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.gravar.dados").split(";")[1];
                    break;
                case "Não foi possível abrir a porta serial;Talvez ela esteja em uso por outra aplicação":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.porta.em.uso").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.porta.em.uso").split(";")[1];
                    break;
                case "Atualização interrompida pelo usuário;É possível que a memória tenha sido apagada":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.atualizacao.interrompida").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.atualizacao.interrompida").split(";")[1];
                    break;
                case "Erro em arquivo;O arquivo inserido está vazio":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.arquivo.vazio").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.arquivo.vazio").split(";")[1];
                    break;
                case "Erro em arquivo;O arquivo inserido não é um arquivo válido":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.arquivo.invalido").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.arquivo.invalido").split(";")[1];
                    break;
                case "Erro da proteção de memória. Selecione 'Placa Sem Proteção';desligue e ligue o equipamento e tente novamente":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.sem.protecao").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.sem.protecao").split(";")[1];
                    break;
                case "Erro da proteção de memória. NÃO selecione 'Placa Sem;Proteção', desligue e ligue o equipamento e tente novamente":
                    this.mensagemEstado1 = bundle.getString("EnumEstado.erro.com.protecao").split(";")[0];
                    this.mensagemEstado2 = bundle.getString("EnumEstado.erro.com.protecao").split(";")[1];
                    break;
                // Reached when a constant's text has no matching case; the constant then keeps its
                // Portuguese texts.
                default:
                    GeradorLog.debugConsole("Nenhum bundle configurado\n" + this.mensagemEstado1 + "\n" + this.mensagemEstado2, true, this.getClass());
                    break;

            }
        } catch (Exception ex) {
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
        return Util.getUtil().getSigla_idioma();
    }
}
