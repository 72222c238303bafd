/*
 * Feeds Intel HEX text through IntelHexAnalisador and collects every data record the parser
 * reports into one map keyed by absolute address. The tests check extended linear and segment
 * addressing and a 128-byte record. They also check that a bad checksum, a missing colon, a
 * missing or misplaced EOF and a wrong length are refused with an IntelHexException whose message
 * names the rule.
 */
package br.com.brisaro.protocoloBootloader.intelHex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Regras do analisador Intel HEX: endereço estendido e segmentado, checksum, EOF e tamanho do
 * registro.
 */
public class IntelHexAnalisadorTest {

    /**
     * Shared by every analisar call within one test, so records from earlier calls stay in it; the
     * last test relies on that.
     */
    private final Map<Long, byte[]> dados = new LinkedHashMap<>();

    private void analisar(String texto) throws Exception {
        IntelHexAnalisador analisador = new IntelHexAnalisador(new StringReader(texto));
        analisador.setOuvinteDeDados(new OuvinteDeDados() {
            @Override
            public void dado(long endereco, byte[] dado) {
                dados.put(endereco, dado);
            }

            @Override
            public void eof() {
            }
        });
        analisador.iniciarAnalise();
    }

    private void analisarComErro(String texto, String mensagem) {
        try {
            analisar(texto);
            fail("esperava " + mensagem);
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex instanceof IntelHexException && ex.getMessage().contains(mensagem));
        }
    }

    @Test
    public void enderecoLinearEstendidoDeslocaOsDadosSeguintesELinhasVaziasSaoIgnoradas() throws Exception {
        analisar(":020000040800F2\n\n:0400100001020304E2\n:00000001FF\n");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, dados.get(0x08000010L));
    }

    @Test
    public void enderecoDeSegmentoSomaAoDeslocamentoERegistroDe128BytesEAceito() throws Exception {
        // Segmento 0x1234 (base 0x12340) e deslocamento 0x0040 têm bits em comum.
        analisar(":020000021234B6\n:01004000AA15\n:00000001FF\n");
        // Segment 0x1234 gives base 0x12340, plus offset 0x40 is 0x12380; an OR would give
        // 0x12340, because bit 0x40 is already set in the base.
        assertArrayEquals(new byte[]{(byte) 0xAA}, dados.get(0x12380L));

        StringBuilder linha = new StringBuilder("80000000");
        // The checksum is the two's complement of the byte sum: length 0x80 plus 128 ones is
        // 0x100, and -0x100 & 0xFF gives 00.
        int soma = 0x80;
        for (int i = 0; i < 128; i++) {
            linha.append("01");
            soma += 1;
        }
        analisar(":020000040000FA\n:" + linha + String.format("%02X", -soma & 0xFF) + "\n:00000001FF\n");
        assertEquals(128, dados.get(0L).length);
    }

    @Test
    public void registrosInvalidosSaoRecusadosEOsAnterioresFicam() {
        analisarComErro(":0400100001020304E3\n:00000001FF\n", "Checksum");
        analisarComErro("0400100001020304E2\n", "Registro inválido");
        analisarComErro(":0400100001020304E2\n", "eof");
        analisarComErro(":00000001FF\n:0400100001020304E2\n", "após eof");
        analisarComErro(":0400100001020304E2\n:04000000010203F6\n", "Tamanho");
        // Each record accepted before a refused line sits at 0x10, so the map ends with that
        // single key, showing that earlier records are kept.
        assertEquals(1, dados.size());
    }
}
