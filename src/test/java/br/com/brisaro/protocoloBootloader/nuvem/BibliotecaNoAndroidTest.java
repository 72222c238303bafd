/*
 * Runs the library inside Robolectric's Android environment against a one-file NuvemSimulada
 * catalog. It checks that the library takes its Android branch and that setAndroidContext moves
 * the working folder and the hex file path into the app's external files folder. It then checks
 * that buscarAtualizacao reports the 1.3.0 update through the listener, and that NuvemAndroid
 * downloads the firmware from the URL the query returned into that folder, byte for byte. The
 * server is stopped in finally even when an assertion fails.
 */
package br.com.brisaro.protocoloBootloader.nuvem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.protocoloBootloader.OuvinteRegistrador;
import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.enums.Remetente;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import simulador.NuvemSimulada;

/**
 * A biblioteca num app Android (Robolectric): ramo Android, pasta do app, consulta pelo cliente
 * Android e download pelo NuvemAndroid.
 */
@RunWith(RobolectricTestRunner.class)
public class BibliotecaNoAndroidTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void appConsultaANuvemEBaixaOFirmwareNaSuaPasta() throws Exception {
        File catalogo = pasta.newFolder("catalogo");
        File arquivo = new ArquivoFirmware().bloco(0x0, 300).gravar(new File(catalogo, "0062_RRC-100_1.3.0.7z"));
        NuvemSimulada nuvem = new NuvemSimulada(catalogo, "segredo", "/prod");
        System.setProperty("api.producao.endpoint", "http://127.0.0.1:" + nuvem.iniciar(0) + "/prod");
        System.setProperty("api.producao.chave", "segredo");
        try {
            // Under Robolectric the library's isDesktop check answers false, so its Android code
            // paths are the ones used.
            assertFalse(Util.isDesktop());
            Context contexto = RuntimeEnvironment.getApplication();
            ProtocoloBootloader protocolo = new ProtocoloBootloader(ApiVersion.PRODUCAO, new byte[]{0, 0x62}, "1.2", "123", "1.0",
                    Remetente.PROG_MOBILE, "");
            // Must come before Util's paths are read: the checks below expect them to follow the
            // context's external files folder.
            protocolo.setAndroidContext(contexto);
            String pastaDoApp = contexto.getExternalFilesDir(null).getAbsolutePath();
            assertEquals(pastaDoApp, Util.CAMINHO_ARQUIVOS_ANDROID);
            assertEquals(pastaDoApp + "/update_properties.hex", Util.ARQUIVO_HEX);

            OuvinteRegistrador ouvinte = new OuvinteRegistrador();
            protocolo.registrarBootloaderListener(ouvinte);
            protocolo.buscarAtualizacao();
            assertEquals("[RRC-100|1.2|1.3.0|true|1|30|Versão 1.3.0\nCorreções]", ouvinte.eventos.toString());

            // Reuses the URL that the NuvemAndroid singleton kept from the query just made, so it
            // must run after buscarAtualizacao.
            File baixado = NuvemAndroid.getNuvem().baixarArquivo(NuvemAndroid.getNuvem().getDadosRecebidosNuvem().getUrl());
            assertEquals(pastaDoApp, baixado.getParent());
            assertArrayEquals(Files.readAllBytes(arquivo.toPath()), Files.readAllBytes(baixado.toPath()));
        } finally {
            nuvem.parar();
        }
    }
}
