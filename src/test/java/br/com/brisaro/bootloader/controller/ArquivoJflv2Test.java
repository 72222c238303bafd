/*
 * Updates generic products end to end from .jflv2 files. The atualizar helper starts a simulated
 * device with the protocol, model "00" + id, address range and image file. It packs the firmware
 * with produto.json, a PNG and an HTML page into a 7z, then opens it, presses Comunicar and
 * Atualizar, and checks that the product is GENERICO and that the image holds the blocks. One test
 * covers an Atmel chip; the other covers ST_JFL_V2 and checks the ConfigST values taken from the
 * JSON.
 */
package br.com.brisaro.bootloader.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.protocoloBootloader.enums.ConfigST;
import br.com.brisaro.protocoloBootloader.enums.VetorOptionBytes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Arquivos .jflv2: o produto genérico vem do dados.json e a atualização segue pelo chip que ele
 * nomeia.
 */
public class ArquivoJflv2Test {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Kept in a field so the tests can read versaoAposComunicar after atualizar returns.
     */
    private UsuarioSimulado usuario;

    /**
     * Builds produto.json as a string, varying id, chip, baud rate, parity and end address. The ST
     * fields are fixed: G0Serie, 256-byte pages. ArquivoJflv2InvalidoTest also uses it.
     */
    public static String dadosJson(String id, String chip, String taxa, String paridade, String fim) {
        return "{\"versao_arquivo_json\":\"1\",\"nome\":\"Produto Novo\",\"id\":[\"00\",\"" + id + "\"],"
                + "\"versao_minima\":\"1.0\",\"versao_firmware\":\"2.1\",\"versao_hardware\":\"1.0\","
                + "\"taxa\":\"" + taxa + "\",\"paridade\":\"" + paridade + "\",\"databit\":\"8\",\"stopbit\":\"1\","
                + "\"flowcontrol\":\"off\",\"chip\":\"" + chip + "\",\"endI\":\"0x08000000\",\"endF\":\"" + fim + "\","
                + "\"st_serie\":\"G0Serie\",\"tam_pagina_st\":256,\"tam_get_response_st\":15,"
                + "\"tam_get_id_response_st\":5,\"mandar_conectar_duas_vezes\":false}";
    }

    private String atualizar(String protocolo, String id, String json, ArquivoFirmware firmware, long inicio, String fim) throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.img");
        // The model is "00" + id, such as "00C8". The start address is passed in decimal:
        // 0x08000000 becomes "134217728".
        Map<String, String> opcoes = UsuarioSimulado.opcoes("protocolo", protocolo, "modelo", "00" + id, "inicio", Long.toString(inicio),
                "fim", fim, "imagem", imagem.getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);
        Map<String, byte[]> outros = new LinkedHashMap<>();
        outros.put("produto.json", json.getBytes(StandardCharsets.UTF_8));
        // The PNG is read from the test classpath.
        outros.put("produto.png", ArquivoJflv2Test.class.getResourceAsStream("/figuras/NO_DEVICE.png").readAllBytes());
        outros.put("ajuda.html", "<html><body><h1>Ajuda</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        File jflv2 = firmware.gravar(new File(pasta.getRoot(), "produto.jflv2"), outros);

        usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        // true makes atualizar press Comunicar before Atualizar.
        String mensagem = usuario.atualizar(jflv2, true);
        assertEquals(EnumEquipamentos.GENERICO, ControlePrincipal.getInstance().getProduto());
        // The image is compared from inicio, the same start address given to the device.
        assertTrue(firmware.gravadoEm(imagem, inicio));
        return mensagem;
    }

    @Test
    public void produtoAtmelDoDadosJsonAtualizaPelaBibliotecaGenerico() throws Exception {
        // 300 bytes at 0x08000000 give 19 data records, all under one type 4 record.
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 300);
        String mensagem = atualizar("7D", "C8", dadosJson("C8", "atmel", "115200", "NONE", "0x08000FFF"), firmware, 0x08000000, "0x08000FFF");
        // The final message is both texts of ESCREVEU_MEMORIA joined by "|".
        assertEquals(EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1() + "|" + EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado2(), mensagem);
        // O dispositivo simulado responde a versão 1.2; o dados.json traz a 2.1.
        assertTrue(usuario.versaoAposComunicar, usuario.versaoAposComunicar.matches(".* 1\\.2 .* 2\\.1"));
        assertEquals(EnumTipoChip.ATMEL, EnumEquipamentos.GENERICO.getTipoChip());
        assertArrayEquals(new byte[]{0x00, (byte) 0xC8}, EnumEquipamentos.GENERICO.getCodigoModelo());
    }

    @Test
    public void produtoStJflV2DoDadosJsonAtualizaComAConfigSTDoArquivo() throws Exception {
        // 600 bytes give 38 data records, the last holding 8 bytes.
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 600);
        String mensagem = atualizar("ST", "D0", dadosJson("D0", "ST_JFL_V2", "230400", "EVEN", "0x0801FFFF"), firmware, 0x08000000, "0x0801FFFF");
        assertEquals(EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1() + "|" + EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado2(), mensagem);
        // tam_pagina_st 256 is 0x0100, stored high byte first as {1, 0}.
        assertArrayEquals(new byte[]{1, 0}, ConfigST.GENERICO.getTamanhoPagina());
        // endF 0x0801FFFF appears as its four bytes, high byte first: 08 01 FF FF.
        assertArrayEquals(new byte[]{8, 1, (byte) 0xFF, (byte) 0xFF}, ConfigST.GENERICO.getEnderecoFinal());
        // The option bytes follow st_serie G0Serie from the JSON.
        assertEquals(VetorOptionBytes.G0Serie, ConfigST.GENERICO.getValorOptionBytes());
    }
}
