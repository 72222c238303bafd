/*
 * Stand-in (stubs/) for the update cloud (API Gateway + firmware storage), an HTTP server on
 * loopback that computes its answers from a catalogue folder of plain 7z firmware archives named
 * <MODELO>_<nome>_<X.Y.Z>.7z (for example 0062_RRC-100_1.3.0.7z, one *.hex inside each):
 *   POST <estagio>/firmware  403 without the right x-api-key header, 400 without modelo or
 *                            versao_atual_firmware, 404 for a model not in the catalogue, else 200
 *                            with the highest version of that model, atualizar = it is newer than
 *                            versao_atual_firmware (numerically, per component), the archive's url
 *                            and its MD5 in checksum_arquivo;
 *   GET  /arquivos/<file>    the archive.
 * Start: stubs/nuvem --porta 8123 --estagio /prod --catalogo pasta --chave segredo
 * (--md5-errado true answers a wrong checksum_arquivo, for tests)
 * (the program then takes -Dapi.producao.endpoint=http://127.0.0.1:8123/prod
 * -Dapi.producao.chave=segredo).
 */
package simulador;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class NuvemSimulada {

    private final File catalogo;
    private final String chave;
    private final String estagio;
    private HttpServer servidor;
    /** Responde um checksum_arquivo errado. */
    public boolean md5Errado;

    public NuvemSimulada(File catalogo, String chave, String estagio) {
        this.catalogo = catalogo;
        this.chave = chave;
        this.estagio = estagio;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opcoes = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opcoes.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        NuvemSimulada nuvem = new NuvemSimulada(new File(opcoes.getOrDefault("catalogo", "catalogo")),
                opcoes.getOrDefault("chave", "segredo"), opcoes.getOrDefault("estagio", "/prod"));
        nuvem.md5Errado = Boolean.parseBoolean(opcoes.get("md5-errado"));
        int porta = nuvem.iniciar(Integer.parseInt(opcoes.getOrDefault("porta", "8123")));
        System.out.println("Nuvem em http://127.0.0.1:" + porta + nuvem.estagio + " (catálogo " + nuvem.catalogo + ")");
    }

    /**
     * Inicia o servidor em 127.0.0.1; devolve a porta (0 escolhe uma livre).
     */
    public int iniciar(int porta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext(estagio + "/firmware", this::firmware);
        servidor.createContext("/arquivos/", this::arquivo);
        servidor.start();
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void firmware(HttpExchange troca) throws IOException {
        if (!"POST".equals(troca.getRequestMethod())) {
            responder(troca, 405, "{\"message\":\"Method Not Allowed\"}");
            return;
        }
        if (!chave.equals(troca.getRequestHeaders().getFirst("x-api-key"))) {
            responder(troca, 403, "{\"message\":\"Forbidden\"}");
            return;
        }
        JsonObject pedido;
        try {
            pedido = new Gson().fromJson(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException ex) {
            pedido = null;
        }
        if (pedido == null || !pedido.has("modelo") || !pedido.has("versao_atual_firmware")) {
            responder(troca, 400, "{\"message\":\"modelo e versao_atual_firmware são obrigatórios\"}");
            return;
        }
        String modelo = pedido.get("modelo").getAsString();
        File maisNovo = null;
        String[] partesMaisNovo = null;
        File[] arquivos = catalogo.listFiles((pasta, nome) -> nome.endsWith(".7z"));
        for (File arquivo : arquivos == null ? new File[0] : arquivos) {
            String[] partes = arquivo.getName().substring(0, arquivo.getName().length() - 3).split("_");
            if (partes.length >= 3 && partes[0].equalsIgnoreCase(modelo)
                    && (maisNovo == null || comparar(partes[partes.length - 1], partesMaisNovo[partesMaisNovo.length - 1]) > 0)) {
                maisNovo = arquivo;
                partesMaisNovo = partes;
            }
        }
        if (maisNovo == null) {
            responder(troca, 404, "{\"message\":\"Modelo " + modelo + " não encontrado\"}");
            return;
        }
        String versao = partesMaisNovo[partesMaisNovo.length - 1];
        JsonObject resposta = new JsonObject();
        resposta.addProperty("nome_produto", String.join(" ", java.util.Arrays.copyOfRange(partesMaisNovo, 1, partesMaisNovo.length - 1)));
        resposta.addProperty("nova_versao_firmware", versao);
        resposta.addProperty("atualizar", comparar(versao, pedido.get("versao_atual_firmware").getAsString()) > 0);
        resposta.addProperty("criticidade", 1);
        resposta.addProperty("tempo", 30);
        resposta.addProperty("url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/arquivos/" + maisNovo.getName());
        resposta.addProperty("checksum_arquivo", md5Errado ? "00000000000000000000000000000000" : md5(maisNovo));
        // As quebras de linha das notas vão escapadas no texto, como a nuvem as manda.
        resposta.addProperty("notas", "Versão " + versao + "\\nCorreções");
        responder(troca, 200, resposta.toString());
    }

    private void arquivo(HttpExchange troca) throws IOException {
        File arquivo = new File(catalogo, troca.getRequestURI().getPath().substring("/arquivos/".length()));
        if (!arquivo.isFile() || !arquivo.getParentFile().equals(catalogo)) {
            responder(troca, 404, "");
            return;
        }
        byte[] conteudo = Files.readAllBytes(arquivo.toPath());
        troca.sendResponseHeaders(200, conteudo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(conteudo);
        }
    }

    /**
     * Compara versões "X.Y.Z" componente a componente, como números.
     */
    static int comparar(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static String md5(File arquivo) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivo.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }

    private static void responder(HttpExchange troca, int status, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
