package br.com.brisaro.bootloader.controller;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.comando.IComando;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread para controle da barra de progresso
 * 
 */
public class ThControleBarraProgressoCli implements Runnable {

    private final String linha;
    /**
     * Progress is estimated in 256-byte blocks, not read from the process.
     */
    private final int tamanhoBloco = 256; //Em bytes
    private final int totalBlocos;
    private final Process processo;
    private final StringBuilder saida;

    /**
     * Tempo de atraso, em ms, entre incrementos da barra de progresso,
     * definido conforme a taxa serial
     */
    private int atrasoEntrePassos;

    /**
     * Construtor principal da classe
     *
     * @param linha - Linha lida da saida do executável de upgrade
     * @param process - Processo executando
     * @param output - Saida acumulada do processo
     */
    public ThControleBarraProgressoCli(String linha, Process process, StringBuilder output) {

        this.linha = linha;
        this.processo = process;
        this.saida = output;
        this.definirAtraso();
        // Integer division drops the remainder, e.g. 1768 bytes gives 6 blocks. definirAtraso must
        // run first only for readability; it does not depend on the block count.
        this.totalBlocos = this.lerTamanho() / this.tamanhoBloco;
    }

    @Override
    public void run() {

        //Mensagem de implantação da Thread
        GeradorLog.debugConsole(Util.getClassName(this.getClass()) + " iniciada", false, this.getClass());

        float push = 0;// valor da barra de progresso

        /* Cada bloco é dividido em dois passos de incremento; em caso de erro a thread termina */
        int passo = 0;
        // 2 half-steps per block, plus one for a remainder of at least half a block, so 1768
        // bytes (6 blocks) runs up to 13 increments of about 7.24% each, reaching about 94%, and
        // 512 bytes runs 4 increments of 25%.
        final int totalPassos = totalBlocos * 2 + (lerTamanho() % tamanhoBloco >= tamanhoBloco / 2 ? 1 : 0);
        while (passo < totalPassos) {
            try {
                // Each half-step adds half a block as a percentage of the total, e.g. 256 * 100 /
                // 1768 / 2 ≈ 7.24.
                push += (tamanhoBloco * 100f / lerTamanho()) / 2;

                if (atualizarProgresso((int) push)) {
                    break;
                }

                passo++;
                Util.getUtil().delay(atrasoEntrePassos);

            } catch (Exception ex) {

                new GeradorLog(ex).salvarLog();

                Logger.getLogger(ThControleBarraProgressoCli.class.getName()).log(Level.SEVERE, null, ex);
                break;
            }
        }

        //Mensagem de finalização da Thread
        GeradorLog.debugConsole(Util.getClassName(this.getClass()) + " finalizada", false, this.getClass());
    }

    /**
     * Lê da linha de saída do programa o número de bytes a serem transferidos.
     * por exemplo: Writing FLASH memory: 1768 bytes.
     *
     * @return int que indica o tamanho em bytes a serem gravados
     */
    private int lerTamanho() {

        // Expects "label: N bytes" form: the text after the first colon, up to the first space, is
        // the byte count. Any other form throws during construction.
        return Integer.parseInt(linha.trim().split(":")[1].trim().split(" ")[0]);
    }

    /**
     * Incrementa a barra de progresso
     *
     * @param progresso - inteiro que indica o progresso da barra
     * @return true se o processo foi interrompido pelo usuário
     * @throws Exception se houve algum erro na hora de atualizar a barra de progresso  
     */
    private boolean atualizarProgresso(int progresso) throws Exception {

        ServiceLocator.getControleBarraDeProgresso(false).incrementarBarraDeStatus(progresso);

        // A hidden bar means the user cancelled; the external process is killed and the cancel is
        // written to its output.
        if (!ServiceLocator.getControleBarraDeProgresso(false).barraDeProgressoVisivel()) {

            saida.append(IComando.RESPOSTA_INTERRUPCAO_ATUALIZACAO).append("\n");

            processo.destroyForcibly();

            return true;
        }

        return false;
    }

    /**
     * Definir o tempo de atraso que será dado em relação a taxa de gravação do
     * dispositivo.
     */
    private void definirAtraso() {

        // The global serial rate takes precedence over the selected product's rate. If the global
        // rate is null, a product must already be selected.
        int taxa = !(UtilConstanteGlobal.taxaSerialGlobal == null) ? Integer.parseInt(UtilConstanteGlobal.taxaSerialGlobal) : Integer.parseInt(
            ControlePrincipal.getInstance().getProduto().getTaxa()
        );

        // Delays scale inversely with the rate, e.g. 9600 gives 310 ms and 115200 gives 31 ms;
        // unlisted rates use the 115200 value.
        switch (taxa) {
            case 1200 ->
                this.atrasoEntrePassos = 2480;
            case 2400 ->
                this.atrasoEntrePassos = 1240;
            case 4800 ->
                this.atrasoEntrePassos = 620;
            case 9600 ->
                this.atrasoEntrePassos = 310;
            case 14400 ->
                this.atrasoEntrePassos = 208;
            case 19200 ->
                this.atrasoEntrePassos = 160;
            case 38400 ->
                this.atrasoEntrePassos = 79;
            case 56000 ->
                this.atrasoEntrePassos = 58;
            case 57600 ->
                this.atrasoEntrePassos = 57;
            case 115200 ->
                this.atrasoEntrePassos = 31;
            case 230400 ->
                this.atrasoEntrePassos = 18;
            case 460800 ->
                this.atrasoEntrePassos = 12;
            default ->
                this.atrasoEntrePassos = 31;
        }

    }
}
