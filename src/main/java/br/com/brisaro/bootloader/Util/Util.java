package br.com.brisaro.bootloader.Util;

import java.awt.Image;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Métodos úteis do Bootloader: idioma, conversões de bytes e imagens.
 */
public class Util {

    private static Util uniqueInstance_Util;

    private Util() {
    }

    /**
     * Retorna a instância única da classe Util.
     *
     * @return Util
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
     * Base do pacote de internacionalização de uma classe, sem a sigla do idioma.
     *
     * @param classe Classe dona do pacote
     * @return caminho do pacote
     */
    public static String getInternacionalizacao(Class<?> classe) {
        return UtilPacotes.getUtilPacotes().getPathInternacionalizacao() + classe.getSimpleName();
    }

    /**
     * @param classe Classe
     * @return nome simples da classe
     */
    public static String getClassName(Class<?> classe) {
        return classe.getSimpleName();
    }

    /**
     * Sigla do idioma do sistema: "_pt", "_es" ou "_en" para os demais.
     *
     * @return sigla do idioma
     */
    public String getSigla_idioma() {
        switch (Locale.getDefault().getLanguage()) {
            case "pt":
                return "_pt";
            case "es":
                return "_es";
            default:
                return "_en";
        }
    }

    /**
     * Converte de byte unsigned para int unsigned.
     */
    public int readUnsignedByte(byte valor) {
        return valor & 0xFF;
    }

    /**
     * Converte os 4 últimos bytes de um long em array de bytes.
     *
     * @param valor long
     * @return array de 4 bytes
     */
    public byte[] converterLongEmArrayDeBytes(long valor) {
        byte[] aux = ByteBuffer.allocate(8).putLong(valor).array();
        byte[] vetorBytes = new byte[aux.length / 2];

        System.arraycopy(aux, aux.length / 2, vetorBytes, 0, aux.length / 2);

        return vetorBytes;
    }

    /**
     * Converte inteiros de até 2 bytes.
     *
     * @param valor inteiro
     * @return 2 bytes
     */
    public byte[] converterIntEmArrayDeBytes(int valor) {
        byte[] aux = ByteBuffer.allocate(4).putInt(valor).array();
        byte[] vetorBytes = new byte[aux.length / 2];

        System.arraycopy(aux, aux.length / 2, vetorBytes, 0, aux.length / 2);

        return vetorBytes;
    }

    /**
     * Converte o array de bytes em long.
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
     * Converte o array de bytes em Hex.
     */
    public String converterArrayBytesEmHex(byte[] bytes) {
        StringBuilder stringBuilderHex = new StringBuilder();
        for (byte b : bytes) {
            stringBuilderHex.append(String.format("%02X ", b));
        }
        return stringBuilderHex.toString();
    }

    /**
     * Converte o array de bytes em texto ASCII.
     */
    public String converterArrayBytesEmASCII(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Converte um byte escrito em hexadecimal, como "A6", em byte.
     */
    public byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex.trim(), 16);
    }

    /**
     * Arredondamento para cima.
     */
    public int roundToUp(double valor) {
        return (float) (valor - (int) valor) == 0.0F ? (int) valor : ((int) valor) + 1;
    }

    /**
     * Delay, deve ser chamada com Thread.
     *
     * @param tempo em ms
     */
    public void delay(long tempo) {
        try {
            Thread.sleep(tempo);
        } catch (InterruptedException ex) {

        }
    }

    /**
     * Redimensiona a imagem para a largura e altura dadas.
     */
    public ImageIcon redimensionarImagem(ImageIcon imagem, int largura, int altura) {
        return new ImageIcon(imagem.getImage().getScaledInstance(largura, altura, Image.SCALE_SMOOTH));
    }
}
