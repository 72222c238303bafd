/*
 * Stand-in (stubs/) for the product: plays its bootloader on the far end of a socat
 * pseudo-terminal pair. It is a device, so no real one is rebuilt here: it answers the frames the
 * desktop program and the protocol library send, keeps a flash image of the product's write range
 * (0xFF when erased) and saves it to a file after every write.
 *
 * Protocols: 7B and 7D (C1 identification, C2 erase, C3 page, C4 checksum, C5 play); PIC18
 * (55 55 ... 04 frames, DLE stuffing, CRC and byte encryption; identification, erase, page);
 * ST (the STM32 system bootloader: 7F, Get, Get ID, readout protect/unprotect, extended erase,
 * write memory, option bytes; 7D C1 frames too, for the ST_JFL_V2 identification).
 *
 * Start: stubs/dispositivo (which also makes the socat pair), or
 *   java -cp target/classes simulador.DispositivoSimulado --porta /tmp/dispositivo --protocolo 7D
 *        --modelo 0062 [--versao 120 --hw 10 --extra 3 --pagina 128 --inicio 0x0 --fim 0x1000
 *        --serie 1 --imagem flash.img --atraso 0 --nack-uma-vez --c1-curto --c1-sem-reservado --c4-errado --mudo
 *        --recusar-unprotect
 *        --recusar-paginas --tamanho-get 15 --estado-rdp stm32_rdp]
 * --estado-rdp names the readout protection file of stubs/stm32programmer, so that both play the
 * same board: readout unprotect writes 0 there, readout protect 1.
 */
package simulador;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispositivoSimulado {

    /** Modelos cuja faixa de gravação não inclui o endereço final. */
    private static final List<Integer> MODELOS_FAIXA_ABERTA = Arrays.asList(
            0x57, 0x5C, 0x5F, 0x61, 0x62, 0x66, 0x67, 0x68, 0x6A, 0x6B, 0x6C, 0x6E, 0x6F, 0x70, 0x71,
            0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7B, 0xA0, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5,
            0xA7, 0xD5, 0xD6);

    private final Map<String, String> opcoes;
    private final String protocolo;
    private final int modelo;
    private final long inicio;
    private final long fim;
    private final byte[] flash;
    private final ByteArrayOutputStream recebidos = new ByteArrayOutputStream();
    private OutputStream saida;
    private boolean nackPendente;

    public DispositivoSimulado(Map<String, String> opcoes) {
        this.opcoes = opcoes;
        this.protocolo = opcao("protocolo", "7D").toUpperCase();
        this.modelo = Integer.parseInt(opcao("modelo", "0062"), 16);
        this.inicio = Long.decode(opcao("inicio", "0x0"));
        this.fim = Long.decode(opcao("fim", "0x1000"));
        boolean faixaAberta = (modelo >> 8) == 0 && MODELOS_FAIXA_ABERTA.contains(modelo & 0xFF);
        this.flash = new byte[(int) (fim - inicio + (faixaAberta ? 0 : 1))];
        Arrays.fill(flash, (byte) 0xFF);
        this.nackPendente = opcoes.containsKey("nack-uma-vez");
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opcoes = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String chave = args[i].replaceFirst("^--", "");
            boolean temValor = i + 1 < args.length && !args[i + 1].startsWith("--");
            opcoes.put(chave, temValor ? args[++i] : "");
        }
        new DispositivoSimulado(opcoes).executar();
    }

    private String opcao(String chave, String padrao) {
        return opcoes.getOrDefault(chave, padrao);
    }

    /**
     * Lê a porta até ela ser fechada, respondendo a cada quadro completo.
     */
    public void executar() throws IOException {
        String porta = opcao("porta", "/tmp/dispositivo");
        salvarFlash();
        try (InputStream entrada = new FileInputStream(porta); OutputStream out = new FileOutputStream(porta)) {
            this.saida = out;
            System.out.println("Dispositivo " + protocolo + " modelo " + opcao("modelo", "0062") + " em " + porta);
            byte[] bloco = new byte[4096];
            int lidos;
            while ((lidos = entrada.read(bloco)) >= 0) {
                recebidos.write(bloco, 0, lidos);
                tratarRecebidos();
            }
        }
    }

    private void tratarRecebidos() throws IOException {
        byte[] dados = recebidos.toByteArray();
        int pos = protocolo.equals("PIC18") ? tratarPic18(dados) : tratarQuadros(dados);
        byte[] resto = Arrays.copyOfRange(dados, pos, dados.length);
        recebidos.reset();
        recebidos.write(resto);
    }

    /**
     * Trata os quadros 7B/7D completos (e, no ST, os comandos do bootloader da STM32); devolve
     * quantos bytes foram consumidos.
     */
    private int tratarQuadros(byte[] dados) throws IOException {
        int pos = 0;
        while (pos < dados.length) {
            int cabecalho = protocolo.equals("7B") ? 0x7B : 0x7D;
            if (protocolo.equals("ST") && (etapaST != null || (dados[pos] & 0xFF) != cabecalho)) {
                int consumidos = tratarST(dados, pos);
                if (consumidos == 0) {
                    break;
                }
                pos += consumidos;
                continue;
            }
            if ((dados[pos] & 0xFF) != cabecalho) {
                pos++;
                continue;
            }
            int tamanhoCampo = cabecalho == 0x7B ? 1 : 2;
            if (pos + tamanhoCampo >= dados.length) {
                break;
            }
            int tamanho = cabecalho == 0x7B ? dados[pos + 1] & 0xFF
                    : ((dados[pos + 1] & 0xFF) << 8) | (dados[pos + 2] & 0xFF);
            if (tamanho < tamanhoCampo + 3) {
                pos++;
                continue;
            }
            if (pos + tamanho > dados.length) {
                break;
            }
            byte[] quadro = Arrays.copyOfRange(dados, pos, pos + tamanho);
            pos += tamanho;
            if (xor(quadro, 0, quadro.length) != 0) {
                System.out.println("Quadro com checksum errado descartado");
                continue;
            }
            byte sequencial = quadro[1 + tamanhoCampo];
            byte[] comando = Arrays.copyOfRange(quadro, 2 + tamanhoCampo, quadro.length - 1);
            byte[] resposta = responderComando(comando);
            if (resposta != null) {
                enviarQuadro(cabecalho, sequencial, resposta);
            }
        }
        return pos;
    }

    // ---------------------------------------------------------------- PIC18

    private static byte trocarNibbles(byte b) {
        return (byte) (((b & 0xFF) >> 4) | ((b & 0x0F) << 4));
    }

    /** Byte no fio: troca os nibbles do byte girado um bit à direita. */
    static byte criptografar(byte b) {
        int girado = ((b & 0xFF) >> 1) | ((b & 1) << 7);
        return trocarNibbles((byte) girado);
    }

    static byte descriptografar(byte b) {
        int v = trocarNibbles(b) & 0xFF;
        return (byte) (((v << 1) | (v >> 7)) & 0xFF);
    }

    /**
     * Procura quadros 55 55 ... 04 (com DLE 05 antes de 05, 55 e 04) nos bytes criptografados.
     */
    private int tratarPic18(byte[] recebido) throws IOException {
        int pos = 0;
        while (true) {
            int inicioQuadro = -1;
            for (int i = pos; i + 1 < recebido.length; i++) {
                if (descriptografar(recebido[i]) == 0x55 && descriptografar(recebido[i + 1]) == 0x55) {
                    inicioQuadro = i;
                    break;
                }
            }
            if (inicioQuadro < 0) {
                return pos;
            }
            ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
            int i = inicioQuadro + 2;
            boolean completo = false;
            while (i < recebido.length) {
                byte b = descriptografar(recebido[i++]);
                if (b == 0x05) {
                    if (i >= recebido.length) {
                        break;
                    }
                    conteudo.write(descriptografar(recebido[i++]));
                } else if (b == 0x04) {
                    completo = true;
                    break;
                } else {
                    conteudo.write(b);
                }
            }
            if (!completo) {
                return inicioQuadro;
            }
            pos = i;
            byte[] quadro = conteudo.toByteArray();
            byte[] comando = Arrays.copyOf(quadro, quadro.length - 1);
            if (crcPic18(comando) != quadro[quadro.length - 1]) {
                System.out.println("Quadro PIC18 com CRC errado descartado");
                continue;
            }
            byte[] resposta = responderPic18(comando);
            if (resposta != null) {
                enviarPic18(resposta);
            }
        }
    }

    static byte crcPic18(byte[] dados) {
        int soma = 0;
        for (byte b : dados) {
            soma += b;
        }
        return (byte) ((~soma + 1) & 0xFF);
    }

    private byte[] responderPic18(byte[] comando) throws IOException {
        System.out.printf("Comando PIC18 %02X (%d bytes)%n", comando[0], comando.length);
        switch (comando[0]) {
            case 0x01:
                byte[] identificacao = new byte[32];
                String versao = opcao("versao", "120");
                identificacao[0] = (byte) (versao.charAt(0) - '0');
                identificacao[1] = (byte) modelo;
                identificacao[2] = (byte) (versao.charAt(2) - '0');
                identificacao[3] = (byte) (versao.charAt(1) - '0');
                identificacao[15] = (byte) 0xFF;
                return identificacao;
            case 0x03:
                Arrays.fill(flash, (byte) 0xFF);
                salvarFlash();
                return new byte[]{0x03};
            case 0x02:
                if (opcoes.containsKey("recusar-paginas")) {
                    return new byte[]{0x00};
                }
                long endereco = (comando[1] & 0xFF) | ((comando[2] & 0xFF) << 8) | ((comando[3] & 0xFF) << 16);
                gravar(endereco, Arrays.copyOfRange(comando, 6, comando.length));
                return new byte[]{0x02};
            default:
                return null;
        }
    }

    private void enviarPic18(byte[] dados) throws IOException {
        if (opcoes.containsKey("mudo")) {
            return;
        }
        ByteArrayOutputStream quadro = new ByteArrayOutputStream();
        quadro.write(0x55);
        quadro.write(0x55);
        byte[] comCrc = Arrays.copyOf(dados, dados.length + 1);
        comCrc[dados.length] = crcPic18(dados);
        for (byte b : comCrc) {
            if (b == 0x05 || b == 0x55 || b == 0x04) {
                quadro.write(0x05);
            }
            quadro.write(b);
        }
        quadro.write(0x04);
        byte[] fio = quadro.toByteArray();
        for (int i = 0; i < fio.length; i++) {
            fio[i] = criptografar(fio[i]);
        }
        escrever(fio);
    }

    // ---------------------------------------------------------------- ST (STM32)

    private static final byte ACK = 0x79;
    private static final byte NACK = 0x1F;

    /** O que o bootloader da STM32 espera a seguir: null = um comando. */
    private String etapaST;
    private long enderecoST;

    /**
     * Trata um comando (ou a parte seguinte de um comando) a partir de pos; devolve quantos bytes
     * consumiu, 0 se faltam bytes.
     */
    private int tratarST(byte[] dados, int pos) throws IOException {
        int disponiveis = dados.length - pos;
        if (etapaST == null) {
            int codigo = dados[pos] & 0xFF;
            // Every 0x7F gets ACK in this stub, also after the first; the STM32 system bootloader
            // uses only the first 0x7F to set its baud rate and answers a later one with NACK.
            if (codigo == 0x7F) {
                System.out.println("Comando ST 7F");
                enviarST(ACK);
                return 1;
            }
            if (disponiveis < 2) {
                return 0;
            }
            if ((dados[pos + 1] & 0xFF) != (~codigo & 0xFF)) {
                // A code not followed by its complement is skipped here with no answer, while the
                // STM32 bootloader answers NACK.
                return 1;
            }
            System.out.printf("Comando ST %02X%n", codigo);
            switch (codigo) {
                case 0x00:
                    byte[] comandos = {0x31, 0x00, 0x01, 0x02, 0x11, 0x21, 0x31, 0x44, 0x63, 0x73, (byte) 0x82, (byte) 0x92};
                    int tamanho = Integer.parseInt(opcao("tamanho-get", "15"));
                    byte[] get = new byte[tamanho];
                    get[0] = ACK;
                    get[1] = (byte) (tamanho - 4);
                    System.arraycopy(comandos, comandos.length - (tamanho - 3), get, 2, tamanho - 3);
                    get[tamanho - 1] = ACK;
                    enviarST(get);
                    break;
                case 0x02:
                    enviarST(ACK, (byte) 0x01, (byte) 0x04, (byte) 0x60, ACK);
                    break;
                case 0x31:
                    // Write memory is accepted in this stub whatever level gravarNivelRdp last
                    // wrote; the STM32 bootloader answers NACK to it while readout protection is
                    // active.
                    if (nackPendente) {
                        nackPendente = false;
                        enviarST(NACK);
                        break;
                    }
                    etapaST = "endereco";
                    enviarST(ACK);
                    break;
                case 0x44:
                    etapaST = "apagar";
                    enviarST(ACK);
                    break;
                case 0x92:
                    if (opcoes.containsKey("recusar-unprotect")) {
                        enviarST(NACK);
                        break;
                    }
                    Arrays.fill(flash, (byte) 0xFF);
                    salvarFlash();
                    gravarNivelRdp("0");
                    enviarST(ACK);
                    // Neither readout unprotect here nor readout protect below is followed by a
                    // reset, so later commands are taken at once; the STM32 bootloader resets
                    // after each and must be started again with 0x7F.
                    esperar(150);
                    enviarST(ACK);
                    break;
                case 0x82:
                    gravarNivelRdp("1");
                    enviarST(ACK);
                    esperar(150);
                    enviarST(ACK);
                    break;
                default:
                    enviarST(NACK);
                    break;
            }
            return 2;
        }
        switch (etapaST) {
            case "endereco":
                if (disponiveis < 5) {
                    return 0;
                }
                enderecoST = ((dados[pos] & 0xFFL) << 24) | ((dados[pos + 1] & 0xFF) << 16) | ((dados[pos + 2] & 0xFF) << 8) | (dados[pos + 3] & 0xFF);
                etapaST = "dados";
                // A wrong address checksum gives NACK here but still moves on to the data stage,
                // while the STM32 bootloader ends the command there.
                enviarST(xor(dados, pos, pos + 5) == 0 ? ACK : NACK);
                return 5;
            case "dados":
                int quantidade = (dados[pos] & 0xFF) + 1;
                if (disponiveis < quantidade + 2) {
                    return 0;
                }
                etapaST = null;
                // Data are written before the checksum is checked, so a bad checksum gets NACK
                // with the bytes already in flash; the STM32 bootloader writes nothing then.
                gravar(enderecoST, Arrays.copyOfRange(dados, pos + 1, pos + 1 + quantidade));
                enviarST(xor(dados, pos, pos + quantidade + 2) == 0 ? ACK : NACK);
                return quantidade + 2;
            default:
                if (disponiveis < 2) {
                    return 0;
                }
                // A count of 0xFFFF, which the STM32 bootloader takes as a mass erase followed by
                // a single checksum byte, is read here as 65536 page numbers, so this stub keeps
                // waiting for bytes that never come.
                int paginas = (((dados[pos] & 0xFF) << 8) | (dados[pos + 1] & 0xFF)) + 1;
                int total = 2 + 2 * paginas + 1;
                if (disponiveis < total) {
                    return 0;
                }
                etapaST = null;
                int tamanhoPagina = Integer.parseInt(opcao("pagina", "256"));
                for (int p = 0; p < paginas; p++) {
                    int pagina = ((dados[pos + 2 + 2 * p] & 0xFF) << 8) | (dados[pos + 3 + 2 * p] & 0xFF);
                    int de = Math.min(pagina * tamanhoPagina, flash.length);
                    Arrays.fill(flash, de, Math.min(de + tamanhoPagina, flash.length), (byte) 0xFF);
                }
                salvarFlash();
                enviarST(xor(dados, pos, pos + total) == 0 ? ACK : NACK);
                return total;
        }
    }

    private void gravarNivelRdp(String nivel) throws IOException {
        if (opcoes.containsKey("estado-rdp")) {
            Files.write(Paths.get(opcoes.get("estado-rdp")), nivel.getBytes(StandardCharsets.US_ASCII));
        }
    }

    private void enviarST(byte... resposta) throws IOException {
        if (!opcoes.containsKey("mudo")) {
            escrever(resposta);
        }
    }

    private static void esperar(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Responde a um comando C1..C5; devolve os dados da resposta, começando pelo comando.
     */
    byte[] responderComando(byte[] comando) throws IOException {
        int codigo = comando[0] & 0xFF;
        System.out.printf("Comando %02X (%d bytes)%n", codigo, comando.length);
        switch (codigo) {
            case 0xC1:
                return identificacao();
            case 0xC2:
                Arrays.fill(flash, (byte) 0xFF);
                salvarFlash();
                return new byte[]{(byte) 0xC2, 1};
            case 0xC3:
                if (nackPendente) {
                    nackPendente = false;
                    return new byte[]{(byte) 0xC3, 0};
                }
                long endereco = ((comando[1] & 0xFFL) << 24) | ((comando[2] & 0xFF) << 16) | ((comando[3] & 0xFF) << 8) | (comando[4] & 0xFF);
                gravar(endereco, Arrays.copyOfRange(comando, 5, comando.length));
                return new byte[]{(byte) 0xC3, 1};
            case 0xC4:
                byte checksum = xor(flash, 0, flash.length);
                return new byte[]{(byte) 0xC4, opcoes.containsKey("c4-errado") ? (byte) ~checksum : checksum};
            case 0xC5:
                return new byte[]{(byte) 0xC5, 1};
            default:
                return null;
        }
    }

    private byte[] identificacao() {
        ByteArrayOutputStream c1 = new ByteArrayOutputStream();
        c1.write(0xC1);
        c1.write(modelo >> 8);
        c1.write(modelo);
        c1.writeBytes(opcao("versao", "120").getBytes(StandardCharsets.US_ASCII));
        c1.writeBytes(opcao("hw", "10").getBytes(StandardCharsets.US_ASCII));
        c1.write(Integer.parseInt(opcao("extra", "3")));
        c1.write(Integer.parseInt(opcao("bytes-por-endereco", "1")));
        int pagina = Integer.parseInt(opcao("pagina", protocolo.equals("7B") ? "64" : protocolo.equals("ST") ? "256" : "128"));
        c1.write(pagina >> 8);
        c1.write(pagina);
        c1.writeBytes(bytes4(inicio));
        c1.writeBytes(bytes4(fim));
        c1.write(0);
        c1.writeBytes(bytes4(Long.parseLong(opcao("serie", "1"))));
        c1.write(0);
        byte[] resposta = c1.toByteArray();
        if (opcoes.containsKey("c1-sem-reservado")) {
            return Arrays.copyOf(resposta, resposta.length - 1);
        }
        return opcoes.containsKey("c1-curto") ? Arrays.copyOf(resposta, 12) : resposta;
    }

    private void gravar(long endereco, byte[] dados) throws IOException {
        for (int i = 0; i < dados.length; i++) {
            long posicao = endereco + i - inicio;
            if (posicao >= 0 && posicao < flash.length) {
                flash[(int) posicao] = dados[i];
            }
        }
        salvarFlash();
    }

    private void enviarQuadro(int cabecalho, byte sequencial, byte[] dados) throws IOException {
        if (opcoes.containsKey("mudo")) {
            return;
        }
        int cabecalhoTamanho = cabecalho == 0x7B ? 2 : 3;
        byte[] quadro = new byte[cabecalhoTamanho + 2 + dados.length];
        quadro[0] = (byte) cabecalho;
        if (cabecalho == 0x7B) {
            quadro[1] = (byte) quadro.length;
        } else {
            quadro[1] = (byte) (quadro.length >> 8);
            quadro[2] = (byte) quadro.length;
        }
        quadro[cabecalhoTamanho] = sequencial;
        System.arraycopy(dados, 0, quadro, cabecalhoTamanho + 1, dados.length);
        quadro[quadro.length - 1] = xor(quadro, 0, quadro.length - 1);
        escrever(quadro);
    }

    private void escrever(byte[] dados) throws IOException {
        esperar(Long.parseLong(opcao("atraso", "0")));
        saida.write(dados);
        saida.flush();
    }

    private void salvarFlash() throws IOException {
        Files.write(Paths.get(opcao("imagem", "flash.img")), flash);
    }

    private static byte[] bytes4(long valor) {
        return new byte[]{(byte) (valor >> 24), (byte) (valor >> 16), (byte) (valor >> 8), (byte) valor};
    }

    static byte xor(byte[] dados, int de, int ate) {
        byte x = 0;
        for (int i = de; i < ate; i++) {
            x ^= dados[i];
        }
        return x;
    }
}
