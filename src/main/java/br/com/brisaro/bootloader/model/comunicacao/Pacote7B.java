/*
 * Frames outgoing data as header 0x7B, one total-length byte, a sequence number, the data and a
 * final XOR check byte. It also splits received arrays back into payloads made of the sequence
 * byte followed by the data. The check byte is the XOR of every byte before it, so a whole valid
 * frame XORs to zero, which desempacotar tests.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class Pacote7B implements IPacote {

    public static final byte CABECALHO = (byte) 0x7B;

    /**
     * Last sequence number issued; counts 1..255, then 0.
     */
    int numeroSequencial;

    byte checksumRepetido = 1;

    public Pacote7B() {
        numeroSequencial = 0;
    }

    @Override
    public byte[] empacotar(byte[] dados) {
        byte[] vetor = new byte[dados.length + 4];
        try {

            vetor[0] = CABECALHO;
            vetor[1] = (byte) vetor.length;
            vetor[2] = incrementarByte();

            int j = 3;
            for (; j <= dados.length + 2; j++) {
                vetor[j] = dados[j - 3];
            }
            // The check slot is still 0 during the XOR, so it gets the XOR of the bytes before it.
            // Example: data {01} on the first call gives 7B 05 01 01 and check byte 7B^05^01^01 =
            // 7E.
            vetor[j] = calcularCRC(vetor, (byte) 0, (byte) 0, (byte) 0);
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
        }
        return vetor;
    }

    @Override
    public byte incrementarByte() {
        // Example: after 255 the next value is 0; 255 itself is returned as byte -1.
        if (numeroSequencial == 255) {
            numeroSequencial = 0;
        } else {
            numeroSequencial++;
        }
        return (byte) numeroSequencial;
    }

    @Override
    public List<byte[]> desempacotar(byte[] respostaArray) {
        int inicioDoQuadro = 0;
        List<byte[]> listaRespostas = new ArrayList<>();
        byte crc = 0;
        try {

            // One frame per iteration; the check byte's index plus the loop's i++ lands on the
            // next frame's header.
            for (int i = 0; i < respostaArray.length && i + 1 < respostaArray.length; i++) {
                int tamanho = Util.getUtil().readUnsignedByte(respostaArray[i + 1]);

                // A frame claiming more bytes than remain ends parsing with the payloads already
                // found.
                if (i + tamanho > respostaArray.length) {
                    return listaRespostas;
                }

                byte cabecalhoByte = respostaArray[i];
                // After this step i indexes the length byte, so sequencial holds the length byte
                // and the sequence number goes into resposta[0].
                i++;

                int auxValor1 = i;
                byte sequencial = respostaArray[i];
                i++;
                // Payload is frame length minus header, length and check bytes. Example: tamanho 5
                // gives 2 bytes from indices 2 and 3, with the check byte at index 4.
                byte[] resposta = new byte[tamanho - 3];

                for (; i <= auxValor1 + tamanho - 2; i++) {
                    if (i == (auxValor1 + tamanho - 2)) {
                        crc = respostaArray[i];
                        break;
                    } else {
                        resposta[i - inicioDoQuadro - 2] = respostaArray[i];
                    }
                }
                // Header, length byte, check byte and payload together XOR the whole frame; the
                // first frame that fails ends parsing.
                if (verificarValidadeDePacote(resposta, cabecalhoByte, sequencial, crc)) {
                    listaRespostas.add(resposta);
                    inicioDoQuadro = inicioDoQuadro + (i - inicioDoQuadro) + 1;
                } else {
                    return listaRespostas;
                }
            }
            return listaRespostas;
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
            return listaRespostas;

        }
    }

    private byte calcularCRC(byte[] vetorDados, byte valor1, byte valor2, byte valor3) {
        int crc = 0 ^ valor1 ^ valor2 ^ valor3;
        for (int i = 0; i < vetorDados.length; i++) {
            crc = (crc ^ vetorDados[i]) & 0xff;
        }
        return (byte) crc;
    }

    private boolean verificarValidadeDePacote(byte[] resposta, byte cabecalhoByte, byte sequencial, byte crc) {
        return (calcularCRC(resposta, cabecalhoByte, sequencial, crc)) == 0;
    }
}
