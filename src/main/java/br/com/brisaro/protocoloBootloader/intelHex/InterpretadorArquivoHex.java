package br.com.brisaro.protocoloBootloader.intelHex;

import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * Interpreta o arquivo .hex baixado: extrai-o do arquivo compactado, confere o MD5, lê os
 * registros e monta a imagem que será gravada no produto.
 */
public class InterpretadorArquivoHex {

    /**
     * Modelos cuja faixa de gravação não inclui o endereço final.
     */
    private static final List<Integer> MODELOS_FAIXA_ABERTA = Arrays.asList(
            0x57, 0x5C, 0x5F, 0x61, 0x62, 0x66, 0x67, 0x68, 0x6A, 0x6B, 0x6C, 0x6E, 0x6F, 0x70, 0x71,
            0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7B, 0xA0, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5,
            0xA7, 0xD5, 0xD6);

    private Map<Long, byte[]> dadosPorEndereco = new LinkedHashMap<>();
    private ArrayList<Byte> dadosArquivoHex = new ArrayList<>();
    private String caminhoArquivo;

    public InterpretadorArquivoHex() {
    }

    /**
     * Extrai o último .hex do arquivo compactado baixado para {@link Util#ARQUIVO_HEX}.
     *
     * @param caminho arquivo baixado
     * @return true se um .hex foi extraído
     */
    public boolean descriptografarArquivo(String caminho) {
        this.caminhoArquivo = caminho;
        boolean extraiu = false;
        try (SevenZFile arquivo = SevenZFile.builder().setFile(new File(caminho)).get()) {
            SevenZArchiveEntry entrada;
            while ((entrada = arquivo.getNextEntry()) != null) {
                if (entrada.getName().contains(".hex")) {
                    try (OutputStream saida = new FileOutputStream(Util.ARQUIVO_HEX)) {
                        arquivo.getInputStream(entrada).transferTo(saida);
                    }
                    extraiu = true;
                }
            }
        } catch (IOException ex) {
            Logs.getLog().saveLog(ex);
            return false;
        }
        return extraiu;
    }

    /**
     * Compara o MD5 do arquivo baixado com o informado pela nuvem.
     *
     * @param checksumNuvem MD5 em hexadecimal
     * @return true se forem iguais
     */
    public boolean calcularMD5(String checksumNuvem) {
        if (checksumNuvem == null || caminhoArquivo == null) {
            return false;
        }
        try (InputStream entrada = new FileInputStream(caminhoArquivo)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bloco = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(bloco)) > 0) {
                md5.update(bloco, 0, lidos);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(checksumNuvem);
        } catch (IOException | NoSuchAlgorithmException ex) {
            Logs.getLog().saveLog(ex);
            return false;
        }
    }

    /**
     * Lê os registros do arquivo .hex; os erros vão para o log e os registros lidos até ali ficam.
     *
     * @param arquivoHex caminho do arquivo .hex
     */
    public void interpretarArquivoHex(String arquivoHex) {
        try (InputStream entrada = new FileInputStream(arquivoHex)) {
            IntelHexAnalisador analisador = new IntelHexAnalisador(entrada);
            analisador.setOuvinteDeDados(new OuvinteDeDados() {
                @Override
                public void dado(long endereco, byte[] dado) {
                    dadosPorEndereco.put(endereco, dado);
                }

                @Override
                public void eof() {
                }
            });
            analisador.iniciarAnalise();
        } catch (IntelHexException | IOException ex) {
            Logs.getLog().saveLog(ex);
        }
    }

    /**
     * Ordena os registros pelo endereço.
     */
    public void ordenarDados() {
        dadosPorEndereco = new TreeMap<>(dadosPorEndereco);
    }

    /**
     * Monta a imagem (0xFF onde não há dado) da faixa de gravação a partir do endereço inicial.
     *
     * @param endInicial endereço inicial
     * @param endFinal endereço final
     * @return true se algum byte do arquivo caiu na faixa
     */
    public boolean organizarDadosParaEnvio(byte[] endInicial, byte[] endFinal) {
        long inicio = Util.getUtil().converterArrayDeBytesParaLong(endInicial);
        long fim = Util.getUtil().converterArrayDeBytesParaLong(endFinal);
        byte[] idProduto = BootloaderDados.getDados().getControleProduto().getIdProduto();
        if (!(idProduto[0] == 0 && MODELOS_FAIXA_ABERTA.contains(idProduto[1] & 0xFF))) {
            fim++;
        }
        ArrayList<Byte> imagem = new ArrayList<>();
        for (long i = inicio; i < fim; i++) {
            imagem.add((byte) 0xFF);
        }
        boolean dadosValidos = false;
        for (Map.Entry<Long, byte[]> registro : dadosPorEndereco.entrySet()) {
            byte[] valores = registro.getValue();
            for (int i = 0; i < valores.length; i++) {
                long endereco = registro.getKey() + i;
                if (endereco >= inicio && endereco < fim) {
                    imagem.set((int) (endereco - inicio), valores[i]);
                    dadosValidos = true;
                }
            }
        }
        this.dadosArquivoHex = imagem;
        return dadosValidos;
    }

    /**
     * @return a imagem montada por {@link #organizarDadosParaEnvio(byte[], byte[])}
     */
    public ArrayList<Byte> getDadosArquivoHex() {
        return dadosArquivoHex;
    }
}
