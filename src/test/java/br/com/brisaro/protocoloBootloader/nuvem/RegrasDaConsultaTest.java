/*
 * Checks the rules of the cloud query without a server. It covers the private inserirZeroNaVersao
 * padding, called by reflection, and the minimum-version check. It also covers the 9 to 14
 * character rule for the beta key kept in the BootloaderDados singleton, the HTTP request the API
 * Gateway marshaller builds from a PostFirmwareRequest, and the refusal of a production endpoint
 * with no configuration.
 */
package br.com.brisaro.protocoloBootloader.nuvem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.aws.nuvem.model.Input;
import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;
import br.com.brisaro.aws.nuvem.model.transform.PostFirmwareRequestProtocolMarshaller;
import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import com.amazonaws.Request;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.opensdk.protect.protocol.ApiGatewayProtocolFactoryImpl;
import com.amazonaws.protocol.json.JsonClientMetadata;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Regras da consulta à nuvem: versões, chave beta, a requisição montada e a configuração da API.
 */
public class RegrasDaConsultaTest {

    @Test
    public void versoesGanhamZerosEVersaoMinimaComparaOsTresPrimeirosDigitos() throws Exception {
        // The method is private and static, hence setAccessible and invoke with a null target; it
        // pads to three parts, so 1.2 becomes 1.2.0 and 2 becomes 2.0.0.
        Method inserirZero = ProtocoloBootloader.class.getDeclaredMethod("inserirZeroNaVersao", String.class);
        inserirZero.setAccessible(true);
        assertEquals("1.2.0", inserirZero.invoke(null, "1.2"));
        assertEquals("2.0.0", inserirZero.invoke(null, "2"));
        assertEquals("1.2.3", inserirZero.invoke(null, "1.2.3"));
        // A beta suffix doesn't make 1.2b1 fail the 1.2 minimum, while 1.1 falls short of it.
        assertTrue(Util.getUtil().validarVersaoMinimaCentral("1.2b1", "1.2"));
        assertFalse(Util.getUtil().validarVersaoMinimaCentral("1.1", "1.2"));
    }

    @Test
    public void chaveBetaSoValeComNoveACatorzeCaracteres() {
        // A key out of range is stored as an empty string rather than kept; 8 and 15 characters
        // fall just outside 9 to 14.
        BootloaderDados.getDados().setKeyBeta("12345678");
        assertEquals("", BootloaderDados.getDados().getKeyBeta());
        BootloaderDados.getDados().setKeyBeta("123456789");
        assertEquals("123456789", BootloaderDados.getDados().getKeyBeta());
        BootloaderDados.getDados().setKeyBeta("123456789012345");
        assertEquals("", BootloaderDados.getDados().getKeyBeta());
    }

    @Test
    public void requisicaoLevaAChaveNoCabecalhoEOsCamposComNomesDaApi() throws Exception {
        PostFirmwareRequest pedido = new PostFirmwareRequest().apiKey("segredo").input(new Input().modelo("0062")
                .numeroSerie("123").versaoHardware("1.0").versaoAtualFirmware("1.2.0").remetente("prog_desk").keyBeta(""));
        // Marshalls offline with a protocol factory, so the request can be inspected without being
        // sent.
        Request<PostFirmwareRequest> requisicao = new PostFirmwareRequestProtocolMarshaller(
                new ApiGatewayProtocolFactoryImpl(new JsonClientMetadata().withProtocolVersion("1.1"))).marshall(pedido);
        assertEquals(HttpMethodName.POST, requisicao.getHttpMethod());
        assertEquals("/firmware", requisicao.getResourcePath());
        // The API key travels in the x-api-key header, not in the body.
        assertEquals("segredo", requisicao.getHeaders().get("x-api-key"));
        // JsonObject keeps the order in which the fields were written, so the expected string also
        // fixes the field order and the snake_case API names.
        JsonObject corpo = new Gson().fromJson(new InputStreamReader(requisicao.getContent(), StandardCharsets.UTF_8), JsonObject.class);
        assertEquals("{\"key_beta\":\"\",\"modelo\":\"0062\",\"numero_serie\":\"123\",\"remetente\":\"prog_desk\","
                + "\"versao_atual_firmware\":\"1.2.0\",\"versao_hardware\":\"1.0\"}", corpo.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void enderecoDaApiSemConfiguracaoEhRecusado() {
        // Clears a property that other tests in the same JVM may have set; with no endpoint
        // configured, getEndpoint must throw IllegalStateException.
        System.clearProperty("api.producao.endpoint");
        ApiVersion.PRODUCAO.getEndpoint();
    }
}
