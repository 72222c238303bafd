package br.com.brisaro.protocoloBootloader.util;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Classe que possui alguns métodos úteis. Além disso possui constantes
 * referente ao caminho do computador e do arquivo .hex.
 *
 */
public class Util {

    /**
     * Instancia unica da classe Util.
     */
    private static Util uniqueInstance_Util;
    
    /**
     * Informação sobre o sistema operacional do computador.
     */
    public static final String SISTEMA_OPERACIONAL = System.getProperty("os.name");

    /**
     * Caminho dos arquivos no Android.
     */
    public static String CAMINHO_ARQUIVOS_ANDROID;

    /**
     * Nome e caminho do arquivo .hex
     */
    public static String ARQUIVO_HEX;

    /**
     * Nome da classe do tipo Pic Genérico, ela acaba "miscigenando" todos os
     * produtos genéricos,ou seja, ao qual não possuem expesificidades no
     * comando.
     */
    public static final String NOME_CLASSE_GENERICO = "Generico";

    /**
     * Nome da classe do tipo ST.
     */
    public static final String NOME_CLASSE_ST = "ST";

    /**
     * Nome da classe do tipo STV2.
     */
    public static final String NOME_CLASSE_STV2 = "STV2";

    /**
     * Nome da classe do tipo Pic18.
     */
    public static final String NOME_CLASSE_PIC18 = "Pic18";

    /**
     * true quando a biblioteca roda num computador; false no Android, decidido uma vez pelo
     * runtime do Android, que só responde nele.
     */
    private static final boolean DESKTOP;

    static {
        boolean ehAndroid;
        try {
            ehAndroid = android.os.Build.VERSION.SDK_INT > 0;
        } catch (Throwable t) {
            ehAndroid = false;
        }
        DESKTOP = !ehAndroid;

        if (DESKTOP) {
            CAMINHO_ARQUIVOS_ANDROID = "";
            ARQUIVO_HEX = "update_properties.hex";
        } else {
            /* para produtos androids */
            File pastaDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            CAMINHO_ARQUIVOS_ANDROID = (pastaDownloads.getAbsolutePath());
            ARQUIVO_HEX = CAMINHO_ARQUIVOS_ANDROID + "/update_properties.hex";
        }
    }

    /**
     * @return true no computador, false no Android.
     */
    public static boolean isDesktop() {
        return DESKTOP;
    }

    /**
     * Retorna a instancia única da classe Util.
     *
     * @return Util.
     */
    public static Util getUtil() {
        synchronized (Util.class) {
            if (uniqueInstance_Util == null) {
                uniqueInstance_Util = new Util();
            }
        }
        return uniqueInstance_Util;
    }

    /**
     * Converte de byte unsigned para int unsigned.
     */
    public int readUnsignedByte(byte valor) {
        return valor & 0xFF;
    }

    /**
     * Método que converte um numero long em array de 4 bytes. Usa
     * a classe ByteBuffer. Ele converte apenas os 4 ultimos
     * bytes.
     *
     * @param valor long.
     * @return array de byte.
     */
    public byte[] converterLongEmArrayDeBytes(Long valor) {
        byte[] aux = ByteBuffer.allocate(8).putLong(valor).array();
        byte[] vetorBytes = new byte[aux.length / 2];

        System.arraycopy(aux, aux.length / 2, vetorBytes, 0, aux.length / 2);

        return vetorBytes;
    }

    /**
     * Converte inteiros de ate 2 bytes.
     *
     * @param valor .
     * @return 2 bytes.
     */
    public byte[] converterIntEmArrayDeBytes(int valor) {
        byte[] aux = ByteBuffer.allocate(4).putInt(valor).array();
        byte[] vetorBytes = new byte[aux.length / 2];

        System.arraycopy(aux, aux.length / 2, vetorBytes, 0, aux.length / 2);

        return vetorBytes;
    }

    /**
     * Converte o array de bytes em long.
     *
     * @param bytes .
     * @return .
     */
    public Long converterArrayDeBytesParaLong(byte[] bytes) {
        Long value = 0L;
        for (int i = 0; i < bytes.length; i++) {
            value = (value << 8) + (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * Converte o array de bytes (HIGH-low) em um número decimal.
     *
     * @param dados .
     * @return String com o número em formato decimal.
     */
    public String converteArrayDeBytesParaDecimal(byte[] dados) {
        long numSerial = 0;
        int cont = dados.length - 1;
        for (int i = 0; i < dados.length; i++) {
            long base = ((long) java.lang.Math.pow(256, i));
            long dado = Byte.toUnsignedInt(dados[cont]);
            numSerial += dado * base;

            cont--;
        }

        return Long.toString(numSerial);
    }

    /**
     * Transforma um conjunto de arrays de bytes em um array somente.
     *
     * @param listBytes - lista de arrays de bytes a ser transformada.
     * @return array de bytes.
     */
    public byte[] converterListBytesEmBytes(List<byte[]> listBytes) {

        int index = 0;
        int tamanhoTotal = 0;
        tamanhoTotal = listBytes.stream().map(bytes-> bytes.length)
                .reduce(tamanhoTotal, Integer::sum);

        byte[] resultado = new byte[tamanhoTotal];

        for (byte[] bytes :  listBytes) {
            for (byte umByte : bytes) {
                resultado[index] = umByte;
                index++;
            }
        }

        return resultado;
    }

    /**
     * Arredondamento para cima.
     *
     * @param valor .
     * @return .
     */
    public int roundToUp(double valor) {
        return (float) (valor - (int) valor) == 0.0F ? (int) valor : ((int) valor) + 1;
    }

    /**
     * Delay, deve ser chamada com Thread.
     *
     * @param tempo em ms.
     */
    public void delay(long tempo) {
        try {
            Thread.sleep(tempo);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Converte o conjunto de 4 bytes em decimal, deve ser passado os bytes na
     * sequencia HIGH-low, primeiro os mais significativos e depois os menos
     * significativos.
     *
     * @param dados array de bytes
     * @return String com o número em formato decimal.
     */
    public String converterBytesParaNumSerial(byte[] dados) {
        long numSerial = 0;
        int cont = 3;
        for (int i = 0; i < dados.length; i++) {
            long base = ((long) java.lang.Math.pow(256, i));  //O valor primeiro é elevado ao segundo
            long dado = Byte.toUnsignedInt(dados[cont]);
            numSerial += dado * base;

            cont--;
        }

        return Long.toString(numSerial);
    }

    /**
     * Converte o array de bytes em Hex.
     *
     * @param bytes com os bytes em hexadecimal.
     * @return string com os dados em hexadecimal.
     */
    public String converterArrayBytesEmHex(byte[] bytes) {
        StringBuilder stringBuilderHex = new StringBuilder();
        for (byte b : bytes) {
            stringBuilderHex.append(String.format("%02X ", b));
        }
        return stringBuilderHex.toString();
    }

    /**
     * Faz a comparação de duas versões de firmwares, a versão vinda da nuvem e
     * a versão atual do dispositivo. Elas devem estar no formato "X.X" ou os
     * três primeiros digitos.
     *
     * @param versaoCentralConectada .
     * @param versaoMinima .
     * @return se a versão da central é compatível com versão minima da central
     * informada.
     */
    public boolean validarVersaoMinimaCentral(String versaoCentralConectada, String versaoMinima) {

        float versaoCentralConectadaFloat = Float.parseFloat(versaoCentralConectada.substring(0, 3));
        float versaoMinimaFloat = Float.parseFloat(versaoMinima.substring(0, 3));

        return versaoCentralConectadaFloat >= versaoMinimaFloat;
    }

    /**
     * Converte os dados em hex, adicionando um 0 na frente dos bytes que
     * resultam em apenas um dígito, de forma que todo byte tenha 2 dígitos.
     *
     * @param dados bytes recebidos do produto para serem adicionados o zero a
     * esquerda.
     * @return String com todos os bytes em Hex juntos.
     */
    public String addZeroEsquerda(byte[] dados) {
        String dadosHex = "";
        for (byte b : dados) {
            String aux = Integer.toHexString(Byte.toUnsignedInt(b)).toUpperCase();

            if (aux.length() == 1) {
                aux = "0" + aux;
            }

            dadosHex = dadosHex + aux;
        }
        return dadosHex;
    }

    /**
     * Converte o array de bytes em inteiro.
     *
     * @param by .
     * @return .
     */
    public int converterArrayDeBytesParaInt(byte[] by) {
        int value = 0;
        for (int i = 0; i < by.length; i++) {
            value = (value << 8) + (by[i] & 0xff);
        }
        return value;
    }

    public static void setCaminhoAndroid(String caminho) {
        CAMINHO_ARQUIVOS_ANDROID = caminho;
        ARQUIVO_HEX = CAMINHO_ARQUIVOS_ANDROID + "/update_properties.hex";
    }

}//fim da classe Util
