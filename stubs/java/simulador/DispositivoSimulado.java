/*
 * Stand-in (stubs/) for the product: plays its bootloader on the far end of a socat
 * pseudo-terminal pair. It is a device, so no real one is rebuilt here: it answers the frames the
 * desktop program and the protocol library send, keeps a flash image of the product's write range
 * (0xFF when erased) and saves it to a file after every write.
 *
 * Protocols: 7B and 7D (C1 identification, C2 erase, C3 page, C4 checksum, C5 play).
 *
 * Start: stubs/dispositivo (which also makes the socat pair), or
 *   java -cp target/classes simulador.DispositivoSimulado --porta /tmp/dispositivo --protocolo 7D
 *        --modelo 0062 [--versao 120 --hw 10 --extra 3 --pagina 128 --inicio 0x0 --fim 0x1000
 *        --serie 1 --imagem flash.bin --atraso 0 --nack-uma-vez --c1-curto --c4-errado --mudo]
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
        int pos = 0;
        while (pos < dados.length) {
            int cabecalho = protocolo.equals("7B") ? 0x7B : 0x7D;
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
        byte[] resto = Arrays.copyOfRange(dados, pos, dados.length);
        recebidos.reset();
        recebidos.write(resto);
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
        int pagina = Integer.parseInt(opcao("pagina", protocolo.equals("7B") ? "64" : "128"));
        c1.write(pagina >> 8);
        c1.write(pagina);
        c1.writeBytes(bytes4(inicio));
        c1.writeBytes(bytes4(fim));
        c1.write(0);
        c1.writeBytes(bytes4(Long.parseLong(opcao("serie", "1"))));
        c1.write(0);
        byte[] resposta = c1.toByteArray();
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
        long atraso = Long.parseLong(opcao("atraso", "0"));
        if (atraso > 0) {
            try {
                Thread.sleep(atraso);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        saida.write(dados);
        saida.flush();
    }

    private void salvarFlash() throws IOException {
        Files.write(Paths.get(opcao("imagem", "flash.bin")), flash);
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
