/*
 * Records each callback of the library as one string in eventos, in arrival order, so tests can
 * compare the whole sequence: a data update becomes its seven fields joined by '|', then
 * 'sucesso', 'erro' plus the enum name, or 'exceção' plus the message; command bytes and page
 * progress are ignored.
 */
package br.com.brisaro.protocoloBootloader;

import br.com.brisaro.protocoloBootloader.enums.Erro;

import java.util.ArrayList;
import java.util.List;

/**
 * Ouvinte de um chamador da biblioteca que só registra o que ela informa.
 */
public class OuvinteRegistrador implements BootloaderListener {

    public final List<String> eventos = new ArrayList<>();

    @Override
    public void atualizarDados(String nome, String atual, String nova, Boolean atualizar, Integer criticidade, Integer tempo, String notas) {
        eventos.add(nome + "|" + atual + "|" + nova + "|" + atualizar + "|" + criticidade + "|" + tempo + "|" + notas);
    }

    @Override
    public void enviarComando(byte[] dado) {
    }

    @Override
    public void statusEnvioDePagina(long atual, long maximo) {
    }

    @Override
    public void sucesso() {
        eventos.add("sucesso");
    }

    @Override
    public void erro(Erro erro) {
        eventos.add("erro " + erro.name());
    }

    @Override
    public void exception(Throwable exception) {
        eventos.add("exceção " + exception.getMessage());
    }
}
