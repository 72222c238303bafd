/*
 * Turns a two- or three-byte version into text for display. Each byte is normally read as an ASCII
 * character, giving "major.minor" plus "b" and the third character when there is one. A byte whose
 * hex text is matched in the A to F table is shown by that table's number instead.
 */
package br.com.brisaro.bootloader.controller.dadosProduto;

public abstract class ControleService {
    /**
     * Formata o array de bytes com a versão do produto para valor em String.
     * Depois de transformar o valor Hexadecimal para decimal, se tiver o
     * correspondente em ASCII, o valor será trocado
     */
    protected String formatarVersao(byte[] ver) {
        // Each entry's letter is compared with the byte's hex text. For example, byte 0x0B gives
        // "B", which matches "B=11" and becomes "11"; byte 0x01 gives "1" and matches nothing.
        String regex[] = {"A=10", "B=11", "C=12", "D=13", "E=14", "F=15"};

        String result = null;
        String inicial1, inicial2, inicial3 = null;
        inicial1 = Integer.toHexString(ver[0]).toUpperCase();
        inicial2 = Integer.toHexString(ver[1]).toUpperCase();
        // At least two bytes are required, or ver[1] throws ArrayIndexOutOfBoundsException. A
        // third byte is read only when the length is exactly 3.
        if (ver.length == 3) {
            inicial3 = Integer.toHexString(ver[2]).toUpperCase();
        }

        boolean encontrouPrimeiroValor, encontrouSegundoValor, encontrouTerceiroValor;
        encontrouPrimeiroValor = false;
        encontrouSegundoValor = false;
        encontrouTerceiroValor = false;

        for (String regex1 : regex) {
            if (!encontrouPrimeiroValor) {
                if (regex1.startsWith(inicial1 + "=")) {
                    inicial1 = regex1.split("=")[1];
                    encontrouPrimeiroValor = true;
                }
            }

            if (!encontrouSegundoValor) {
                if (regex1.startsWith(inicial2 + "=")) {
                    inicial2 = regex1.split("=")[1];
                    encontrouSegundoValor = true;
                }
            }

            if (inicial3 != null) {
                if (!encontrouTerceiroValor) {
                    if (regex1.startsWith(inicial3 + "=")) {
                        inicial3 = regex1.split("=")[1];
                        encontrouTerceiroValor = true;
                    }
                }
            }

        }

        //Ve se tem letras da tabela ascii para ser transformado equivalente
        result = ((char) Byte.toUnsignedInt(ver[0]) + ".") + ((char) Byte.toUnsignedInt(ver[1]));

        if (ver.length == 3) {
            if (Byte.toUnsignedInt(ver[2]) != 0x30) {
                // A third byte of ASCII '0' (0x30) is left out. For example, {0x32, 0x35, 0x31}
                // gives "2.5b1", while {0x32, 0x35, 0x30} gives "2.5".
                result = result + ("b" + (char) Byte.toUnsignedInt(ver[2]));
            }
        }

        // Bytes not matched in the table are taken back from the ASCII text. For example, {0x0B,
        // 0x32} gives "11" and "2", so the result is "11.2".
        if (encontrouPrimeiroValor || encontrouSegundoValor || encontrouTerceiroValor) {
            String[] valores = new String[3];
            if (encontrouPrimeiroValor) {
                valores[0] = inicial1;
            } else {
                valores[0] = result.split("\\.")[0];
            }

            if (encontrouSegundoValor) {
                valores[1] = inicial2;
            } else {
                valores[1] = result.split("\\.")[1].split("b")[0];
            }

            if (encontrouTerceiroValor) {
                valores[2] = inicial3;
            } else if (ver.length == 3) {
                if (ver[2] != 0x30) {
                    valores[2] = (result.split("\\.")[1]).split("b")[1];
                }
            }

            if (valores[2] == null) {
                return valores[0] + "." + valores[1];
            } else {
                return valores[0] + "." + valores[1] + "b" + valores[2];
            }

        } else {
            return result;
        }
    }

}
