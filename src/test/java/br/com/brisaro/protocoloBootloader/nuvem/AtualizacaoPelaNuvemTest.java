package br.com.brisaro.protocoloBootloader.nuvem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.protocoloBootloader.OuvinteRegistrador;
import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.enums.Erro;
import br.com.brisaro.protocoloBootloader.enums.Remetente;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simulador.NuvemSimulada;

/**
 * A biblioteca no modo de atualização, como um chamador a usa: consulta à nuvem (substituta em
 * 127.0.0.1) pelo cliente do computador, e a atualização inteira pelo exemplo do README.
 */
public class AtualizacaoPelaNuvemTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private NuvemSimulada nuvem;
    private String endpoint;
    private ArquivoFirmware firmware;
    private final OuvinteRegistrador ouvinte = new OuvinteRegistrador();

    @Before
    public void iniciarNuvem() throws Exception {
        File catalogo = pasta.newFolder("catalogo");
        // Two versions sit in the catalog, so the query must pick the newer one, 1.3.0; only the
        // 700-byte one is kept in firmware for the final image check.
        firmware = new ArquivoFirmware().bloco(0x0, 700);
        firmware.gravar(new File(catalogo, "0062_RRC-100_1.3.0.7z"));
        new ArquivoFirmware().bloco(0x0, 16).gravar(new File(catalogo, "0062_RRC-100_1.2.9.7z"));
        nuvem = new NuvemSimulada(catalogo, "segredo", "/prod");
        // Port 0 lets the server take any free port; the number iniciar returns goes into the
        // endpoint URL.
        endpoint = "http://127.0.0.1:" + nuvem.iniciar(0) + "/prod";
        // The library reads endpoint and key from these properties; the README run gets the same
        // values as -D options, since a child JVM doesn't share them.
        System.setProperty("api.producao.endpoint", endpoint);
        System.setProperty("api.producao.chave", "segredo");
    }

    @After
    public void pararNuvem() {
        nuvem.parar();
    }

    private ProtocoloBootloader protocolo(int modelo) throws Exception {
        // The two model bytes {0, modelo} stand for the model code of the catalog names, e.g. 0x62
        // for 0062, with 1.2 as the current firmware.
        ProtocoloBootloader protocolo = new ProtocoloBootloader(ApiVersion.PRODUCAO, new byte[]{0, (byte) modelo}, "1.2", "123",
                "1.0", Remetente.PROG_DESKTOP, "");
        protocolo.registrarBootloaderListener(ouvinte);
        return protocolo;
    }

    @Test
    public void consultaDaNuvemTrazAVersaoMaisNovaDoCatalogo() throws Exception {
        protocolo(0x62).buscarAtualizacao();
        // The seven fields are the name, current 1.2, new 1.3.0, the update flag, criticality 1,
        // time 30 and the notes, all as the simulated cloud sends them.
        assertEquals("[RRC-100|1.2|1.3.0|true|1|30|Versão 1.3.0\nCorreções]", ouvinte.eventos.toString());
    }

    @Test
    public void chaveErradaEModeloForaDoCatalogoChegamAoOuvinte() throws Exception {
        // A wrong key must end in a 403 and an unknown model (0x61) in a 404, each delivered to
        // the listener as an exception rather than thrown; the key is restored before the second
        // call, so only the model differs.
        System.setProperty("api.producao.chave", "errada");
        protocolo(0x62).buscarAtualizacao();
        System.setProperty("api.producao.chave", "segredo");
        protocolo(0x61).buscarAtualizacao();
        assertEquals(2, ouvinte.eventos.size());
        assertTrue(ouvinte.eventos.get(0), ouvinte.eventos.get(0).startsWith("exceção") && ouvinte.eventos.get(0).contains("403"));
        assertTrue(ouvinte.eventos.get(1), ouvinte.eventos.get(1).startsWith("exceção") && ouvinte.eventos.get(1).contains("404"));
    }

    private String rodarExemploDoReadme() throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.img");
        // The simulated device speaks protocol 7D as model 0062, with a flash range 0x0 to 0x1000
        // saved to flash.img; the returned port path is handed to the example.
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(),
                UsuarioSimulado.opcoes("protocolo", "7D", "modelo", "0062", "inicio", "0x0", "fim", "0x1000", "imagem", imagem.getPath()));
        String readme = new String(Files.readAllBytes(new File("../README.md").toPath()), StandardCharsets.UTF_8);
        // Takes the text between the first ```java fence and the next ```, that is the README's
        // first Java block; +7 skips the seven characters of ```java.
        String codigo = readme.substring(readme.indexOf("```java") + 7, readme.indexOf("```", readme.indexOf("```java") + 7));
        File exemplo = new File(pasta.newFolder("exemplo"), "Exemplo.java");
        Files.write(exemplo.toPath(), codigo.getBytes(StandardCharsets.UTF_8));
        // Deletes update_properties.hex from the working directory, so a file left by an earlier
        // run can't stand in for this run's download.
        new File("update_properties.hex").delete();
        // The child JVM runs the example source file directly, with the test's class path; its
        // arguments are the port, model 0062 and current version 1.2.
        Process processo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dapi.producao.endpoint=" + endpoint, "-Dapi.producao.chave=segredo", exemplo.getPath(), porta, "0062", "1.2")
                .redirectErrorStream(true).start();
        // Output (with stderr merged) is read to the end of the stream before waitFor, so the
        // child can't block on a full pipe; the 60 s wait only follows.
        String saida = new String(processo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        processo.waitFor(60, TimeUnit.SECONDS);
        return saida;
    }

    @Test
    public void exemploDoReadmeBaixaEGravaOFirmwareDaNuvem() throws Exception {
        String saida = rodarExemploDoReadme();
        assertTrue(saida, saida.contains("Atualização: RRC-100 1.2 -> 1.3.0 atualizar=true"));
        assertTrue(saida, saida.contains("\nsucesso"));
        assertTrue(firmware.gravadoEm(new File(pasta.getRoot(), "flash.img"), 0));
    }

    @Test
    public void md5ErradoDaErroDepoisDasTentativas() throws Exception {
        // The simulated cloud reports an MD5 that doesn't match the file, so every download is
        // rejected until the library gives up with ARQUIVO_BAIXADO_INCORRETAMENTE.
        nuvem.md5Errado = true;
        String saida = rodarExemploDoReadme();
        assertTrue(saida, saida.contains("erro: " + Erro.ARQUIVO_BAIXADO_INCORRETAMENTE.getMensagem("pt")));
    }
}
