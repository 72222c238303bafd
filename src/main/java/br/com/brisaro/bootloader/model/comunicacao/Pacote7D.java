/*
 * Frames data as header 0x7D, a two-byte total length, a sequence number, the data and a final XOR
 * check byte. It also splits received arrays back into payloads of sequence plus data. The length
 * bytes come from Util's conversions, so their byte order is whatever those helpers use.
 * Validation relies on a whole valid frame XORing to zero.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class Pacote7D implements IPacote {

    public static final byte CABECALHO = (byte) 0x7D;

    int numeroSequencial;

    byte checksumRepetido = 1;

    public Pacote7D() {
        numeroSequencial = 0;
    }

    @Override
    public byte[] empacotar(byte[] dados) {
        // Five bytes of overhead: header, two length bytes, sequence and check byte, with the
        // length counting the whole frame. Example: 3 data bytes give an 8-byte frame.
        byte[] vetor = new byte[dados.length + 5];
        byte[] tamanhoArray = Util.getUtil().converterIntEmArrayDeBytes(vetor.length);
        try {

            vetor[0] = CABECALHO;
            vetor[1] = tamanhoArray[0];
            vetor[2] = tamanhoArray[1];
            vetor[3] = incrementarByte();

            int j = 4;
            for (; j <= dados.length + 3; j++) {
                vetor[j] = dados[j - 4];
            }
            // vetor[j] is still 0 during the calculation, so the check byte is the XOR of all
            // bytes before it.
            vetor[j] = calcularCRC(vetor, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        } catch (Exception e) {
            new GeradorLog(e).salvarLog();
        }
        return vetor;
    }

    @Override
    public byte incrementarByte() {
        // Same cycle as Pacote7B: 1..255, then 0.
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

        // Fewer than 5 bytes cannot hold even an empty frame.
        if (respostaArray.length < 5) {
            return listaRespostas;
        }
        byte crc = 0;
        try {

            for (int i = 0; i < respostaArray.length && i + 1 < respostaArray.length; i++) {

                byte[] tamanhoArray = { respostaArray[i + 1], respostaArray[i + 2] };
                // The length is parsed from the decimal text Util produces for the two length
                // bytes.
                int tamanho = Integer.parseInt(Util.getUtil().converteArrayDeBytesParaDecimal(tamanhoArray));

                if (i + tamanho > respostaArray.length) {
                    return listaRespostas;
                }

                byte cabecalhoByte = respostaArray[i];
                i++;

                int auxValor1 = i + 1;
                // These are the two length bytes at i and i+1; they join the check so the whole
                // frame is XORed, while the sequence number lands in resposta[0].
                byte[] sequencial = { respostaArray[i], respostaArray[i + 1] };
                i += 2;

                // Payload is frame length minus header, two length bytes and check byte. Example:
                // tamanho 7 gives 3 bytes from indices 3 to 5, with the check byte at index 6.
                byte[] resposta = new byte[tamanho - 4];

                for (; i <= auxValor1 + tamanho - 3; i++) {
                    if (i == (auxValor1 + tamanho - 3)) {
                        crc = respostaArray[i];
                        break;
                    } else {
                        resposta[i - inicioDoQuadro - 3] = respostaArray[i];
                    }
                }
                // The first frame that fails ends parsing; only the payloads before it are
                // returned.
                if (verificarValidadeDePacote(resposta, cabecalhoByte, sequencial[0], sequencial[1], crc)) {
                    listaRespostas.add(resposta);
                    inicioDoQuadro = inicioDoQuadro + (i - inicioDoQuadro) + 1;
                } else {
                    return listaRespostas;
                }
            }
            return listaRespostas;
        } catch (Exception e) {
            // Any exception ends parsing and returns the payloads already collected.
            new GeradorLog(e).salvarLog();
            return listaRespostas;

        }
    }

    private byte calcularCRC(byte[] vetorDados, byte valor1, byte valor2, byte valor3, byte valor4) {
        int crc = 0 ^ valor1 ^ valor2 ^ valor3 ^ valor4;
        for (int i = 0; i < vetorDados.length; i++) {
            crc = (crc ^ vetorDados[i]) & 0xff;
        }
        return (byte) crc;
    }

    private boolean verificarValidadeDePacote(byte[] resposta, byte cabecalhoByte, byte sequencial1, byte sequencial2, byte crc) {
        return (calcularCRC(resposta, cabecalhoByte, sequencial1, sequencial2, crc)) == 0;
    }
}
