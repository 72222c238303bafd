/*
 * Posts a device's model, serial number, hardware version, current firmware version, sender and
 * beta key to a firmware-update API and returns the reply. The constructor picks a client once
 * through Util.isDesktop(): a builder-made client with fixed pool and timeout settings, or an
 * ApiClientFactory proxy. getResultByPostInputBody repeats that check, so the answer must stay the
 * same or the needed client field is null. Each request and reply is stored in the Nuvem or
 * NuvemAndroid singleton for the later download.
 */
package br.com.brisaro.protocoloBootloader.nuvem;

import br.com.brisaro.aws.nuvem.BibliotecaAWSBootloader;
import br.com.brisaro.aws.nuvem.android.AtualizacaoautomaticaClient;
import br.com.brisaro.aws.nuvem.android.model.Output;
import br.com.brisaro.aws.nuvem.model.Input;
import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;
import br.com.brisaro.aws.nuvem.model.PostFirmwareResult;
import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.protocoloBootloader.util.Util;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.opensdk.config.ConnectionConfiguration;
import com.amazonaws.opensdk.config.TimeoutConfiguration;

public class AWSApiGateway {
    private final ApiVersion apiVersion;
    private AtualizacaoautomaticaClient sdkClientAndroid;
    private BibliotecaAWSBootloader sdkClientDesktop; 

    public AWSApiGateway(ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
        // Runs after apiVersion is assigned because initSdk reads its endpoint.
        this.initSdk();
    }
    
    /**
     * Inicializa o SDK de acordo com o sistema  
     */  
    private void initSdk(){
        if(Util.isDesktop()){
            // At most 100 pooled connections, with idle ones closed after 1 s.
            ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration()
                .maxConnections(100)
                .connectionMaxIdleMillis(1_000);

            // Values are milliseconds: 3 s per HTTP request, 2 s of socket silence, 10 s for the
            // whole execution.
            final TimeoutConfiguration timeoutConfiguration = new TimeoutConfiguration()
                .httpRequestTimeout(3_000)
                .totalExecutionTimeout(10_000)
                .socketTimeout(2_000);

            sdkClientDesktop = BibliotecaAWSBootloader.builder(apiVersion.getEndpoint())
                .connectionConfiguration(connectionConfiguration)
                .timeoutConfiguration(timeoutConfiguration)
                .build();
        }else{
            ApiClientFactory factory = new ApiClientFactory();  
            factory.endpoint(apiVersion.getEndpoint());
            sdkClientAndroid = factory.build(AtualizacaoautomaticaClient.class);
        }
    }
  
    /**
     * dados needs at least five entries in the order serial number, hardware version, current
     * firmware version, sender, beta key; fewer throws ArrayIndexOutOfBoundsException. The
     * returned Output type differs by platform, so callers must cast to the matching one.
     */
    public Object getResultByPostInputBody(byte[] modelo, String... dados) {
        if(Util.isDesktop()){
            final Input input = new Input().modelo(Util.getUtil().addZeroEsquerda(modelo)).numeroSerie(dados[0]).versaoHardware(dados[1]).versaoAtualFirmware(dados[2]).remetente(dados[3]).keyBeta(dados[4]);
            PostFirmwareRequest postFirmwareRequest = new PostFirmwareRequest().input(input);
            
            postFirmwareRequest.setApiKey(apiVersion.getApiKey());
            
            // Envia a requisição e obtém o resultado
            PostFirmwareResult postResult = sdkClientDesktop.postFirmware(postFirmwareRequest);
            // Literal backslash-n and backslash-r pairs in the notes become real line breaks, so
            // the four characters a\nb turn into two lines.
            postResult.getOutput().setNotas(postResult.getOutput().getNotas().replace("\\n", "\n").replace("\\r", "\r"));

            // Stored before returning so baixarArquivo can build the local file name from both.
            Nuvem.getNuvem().setDadosRecebidosNuvem(postResult.getOutput());
            Nuvem.getNuvem().setDadosEnviadosNuvem(input);
            return postResult.getOutput();
        }else{
            // Monta o corpo da requisição
            final br.com.brisaro.aws.nuvem.android.model.Input body =
            new br.com.brisaro.aws.nuvem.android.model.Input();

            body.setModelo(Util.getUtil().addZeroEsquerda(modelo));
            body.setNumeroSerie(dados[0]);
            body.setVersaoHardware(dados[1]);
            body.setVersaoAtualFirmware(dados[2]);
            body.setRemetente(dados[3]);
            body.setKeyBeta(dados[4]);
            
            // Envia a requisição à API
            Output output = sdkClientAndroid.firmwarePost(apiVersion.getApiKey(), body);
            output.setNotas(output.getNotas().replace("\\n", "\n").replace("\\r", "\r"));
            
            NuvemAndroid.getNuvem().setDadosRecebidosNuvem(output);
            NuvemAndroid.getNuvem().setDadosEnviadosNuvem(body);
            return output;
        }
    }

    public ApiVersion getApiVersion() {
        return apiVersion;
    }
}
