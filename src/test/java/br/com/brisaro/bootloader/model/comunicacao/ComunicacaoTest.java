/*
 * Checks the 7B and 7D frame formats, and that Comunicacao passes a reply on only when it matches
 * the frame just sent. Replies are fed straight into update. A proxy implementing the
 * command-manager interface records every byte array that reaches processarMensagem.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.CamadaFisica;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.bootloader.model.comunicacao.meio.Serial;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Quadros 7B e 7D: checksum e casamento da resposta pelo sequencial e pelo comando enviados.
 */
public class ComunicacaoTest {

    @Test
    public void quadros7Be7DLevamTamanhoSequencialEXorEConferemOChecksum() {
        byte[] quadro7B = new Pacote7B().empacotar(new byte[]{(byte) 0xC1, 0, 0, 0, 0, 0, 0, 0, 0});
        // A 7B frame holds the marker, the total length 0x0D = 13, sequence 1 and the payload. It
        // ends with the XOR of every earlier byte: 7B^0D^01^C1 = B6.
        assertArrayEquals(new byte[]{0x7B, 0x0D, 0x01, (byte) 0xC1, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xB6}, quadro7B);
        byte[] quadro7D = new Pacote7D().empacotar(new byte[]{(byte) 0xC2});
        // A 7D frame carries a two-byte length (0x0006) before the sequence, and its checksum is
        // 7D^00^06^01^C2 = B8.
        assertArrayEquals(new byte[]{0x7D, 0x00, 0x06, 0x01, (byte) 0xC2, (byte) 0xB8}, quadro7D);

        byte[] resposta = {0x7B, 0x06, 0x02, (byte) 0xC2, 0x01, (byte) 0xBC};
        // Unpacking keeps the sequence, command and data, and drops the marker, length and
        // checksum.
        assertArrayEquals(new byte[]{0x02, (byte) 0xC2, 0x01}, new Pacote7B().desempacotar(resposta).get(0));
        resposta[4] = 0x00;
        // Changing a data byte breaks the XOR, so the frame yields nothing.
        assertEquals(0, new Pacote7B().desempacotar(resposta).size());
    }

    @Test
    public void respostaSoETratadaComOSequencialEOComandoEnviados() throws Exception {
        // Sets the product in the shared singleton before the exchange. The replies below are
        // built as 7B frames.
        ControlePrincipal.getInstance().setProduto(EnumEquipamentos.LZ_530_SF);
        List<byte[]> tratadas = new ArrayList<>();
        IGerenciadorDeComandos gerenciador = (IGerenciadorDeComandos) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGerenciadorDeComandos.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("processarMensagem") && args[0] instanceof byte[]) {
                        tratadas.add((byte[]) args[0]);
                    }
                    return null;
                });
        // The physical layer is set up with the serial medium before Comunicacao takes it over.
        CamadaFisica.getCamadaFisica().atualizarCamadaFisica(Serial.verificarProcessador());
        Comunicacao comunicacao = new Comunicacao(gerenciador, CamadaFisica.getCamadaFisica().meioDeComunicacao);
        // This send uses sequence 1 and command C2, and the replies below are matched against
        // both.
        comunicacao.enviarDados(new byte[]{(byte) 0xC2});

        comunicacao.update(quadro(0x02, 0xC2));
        comunicacao.update(quadro(0x01, 0xC3));
        // A wrong sequence and a wrong command are both dropped.
        assertEquals(0, tratadas.size());
        comunicacao.update(quadro(0x01, 0xC2));
        comunicacao.update(quadro(0x01, 0xC2));
        comunicacao.encerrarComunicacao();
        // Of two identical matching replies, only the first is handled.
        assertEquals(1, tratadas.size());
        assertArrayEquals(new byte[]{0x01, (byte) 0xC2, 0x01}, tratadas.get(0));
    }

    /**
     * Builds a valid 7B reply with one data byte. Byte 5 ends up as the XOR of bytes 0 to 4.
     */
    private static byte[] quadro(int sequencial, int comando) {
        byte[] quadro = {0x7B, 0x06, (byte) sequencial, (byte) comando, 0x01, 0};
        for (int i = 0; i < 5; i++) {
            quadro[5] ^= quadro[i];
        }
        return quadro;
    }
}
