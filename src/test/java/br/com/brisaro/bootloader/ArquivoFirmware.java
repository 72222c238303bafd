/*
 * Builds firmware files for the tests. Each call to bloco stores a block of random bytes under its
 * start address. hex() turns the blocks into Intel HEX text: one type 4 record per block, data
 * records of up to 16 bytes, then the end-of-file record. gravar packs that text as firmware.hex
 * into a 7z archive, together with any extra entries. gravadoEm reads back the flash image written
 * by the simulated device and compares it byte by byte with the same blocks.
 */
package br.com.brisaro.bootloader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/**
 * Arquivos de firmware de teste: um Intel HEX com blocos de bytes aleatórios, empacotado num 7z
 * sem senha como os arquivos .jfl.
 */
public class ArquivoFirmware {

    /**
     * LinkedHashMap keeps the blocks in call order, so hex() writes them in that order. Calling
     * bloco again with the same address replaces the data but keeps the block's first position.
     */
    public final Map<Long, byte[]> blocos = new LinkedHashMap<>();

    public ArquivoFirmware bloco(long endereco, int tamanho) {
        byte[] dados = new byte[tamanho];
        // The generator is seeded with the address, so the same address always gives the same
        // bytes from run to run.
        new Random(endereco).nextBytes(dados);
        blocos.put(endereco, dados);
        return this;
    }

    public String hex() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, byte[]> bloco : blocos.entrySet()) {
            long base = bloco.getKey();
            byte[] dados = bloco.getValue();
            // The type 4 record holds the upper 16 bits of the base address. For 0x08000000 its
            // data is 08 00, and its own address field is 0.
            sb.append(registro(4, 0, new byte[]{(byte) (base >> 24), (byte) (base >> 16)}));
            for (int i = 0; i < dados.length; i += 16) {
                // The last line of a block can be shorter: a 300-byte block gives 18 lines of 16
                // bytes and one line of 12.
                byte[] linha = java.util.Arrays.copyOfRange(dados, i, Math.min(i + 16, dados.length));
                // Only the low 16 bits of base + i go in the address field. For base 0x08000000
                // and i = 16 the field is 0010.
                sb.append(registro(0, (int) ((base + i) & 0xFFFF), linha));
            }
        }
        // End-of-file record: type 01 with no data; its checksum FF is what registro would compute
        // for it.
        return sb.append(":00000001FF\n").toString();
    }

    static String registro(int tipo, int endereco, byte[] dados) {
        // The checksum covers the byte count, both address bytes, the record type and every data
        // byte (added in the loop below).
        int soma = dados.length + (endereco >> 8) + (endereco & 0xFF) + tipo;
        StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", dados.length, endereco, tipo));
        for (byte b : dados) {
            sb.append(String.format("%02X", b));
            soma += b & 0xFF;
        }
        // The checksum is the two's complement of the low byte of the sum. For a sum of 0x01 it is
        // (-1) & 0xFF = 0xFF. %n ends the line with the platform separator.
        return sb.append(String.format("%02X%n", (-soma) & 0xFF)).toString();
    }

    /**
     * Grava o 7z com o .hex e os demais arquivos dados (nome, conteúdo).
     */
    public File gravar(File arquivo, Map<String, byte[]> outros) throws IOException {
        try (SevenZOutputFile saida = new SevenZOutputFile(arquivo)) {
            Map<String, byte[]> entradas = new LinkedHashMap<>();
            // The hex entry is added first. putAll runs after it, so an extra entry also named
            // firmware.hex would replace its content but keep the first position.
            entradas.put("firmware.hex", hex().getBytes(StandardCharsets.US_ASCII));
            entradas.putAll(outros);
            for (Map.Entry<String, byte[]> e : entradas.entrySet()) {
                SevenZArchiveEntry entrada = new SevenZArchiveEntry();
                entrada.setName(e.getKey());
                // The size is set before putArchiveEntry, and the whole content is then written in
                // one call.
                entrada.setSize(e.getValue().length);
                saida.putArchiveEntry(entrada);
                saida.write(e.getValue());
                saida.closeArchiveEntry();
            }
        }
        return arquivo;
    }

    /**
     * With an empty map the archive holds only firmware.hex.
     */
    public File gravar(File arquivo) throws IOException {
        return gravar(arquivo, new LinkedHashMap<>());
    }

    /**
     * Confere que a imagem gravada pelo dispositivo (a partir de inicio) tem os bytes dos blocos.
     */
    public boolean gravadoEm(File imagem, long inicio) throws IOException {
        byte[] flash = Files.readAllBytes(imagem.toPath());
        for (Map.Entry<Long, byte[]> bloco : blocos.entrySet()) {
            byte[] dados = bloco.getValue();
            for (int i = 0; i < dados.length; i++) {
                // The flash index is the block address minus inicio, plus the offset. A block at
                // 0x08000000 with inicio 0x08000000 starts at flash[0]. An image shorter than a
                // block's end throws instead of returning false.
                if (flash[(int) (bloco.getKey() - inicio) + i] != dados[i]) {
                    return false;
                }
            }
        }
        return true;
    }
}
