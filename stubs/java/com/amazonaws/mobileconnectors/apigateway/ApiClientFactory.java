/*
 * Stand-in (stubs/) for the Android API Gateway client SDK, which no registry serves. Builds a
 * proxy of an annotated client interface: each @Operation method sends its HTTP method to
 * endpoint + path with HttpURLConnection, header parameters as headers and the other argument as
 * Gson JSON; a 2xx body is read back with Gson, a status of 300 or more throws.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {

    private final Gson gson = new Gson();
    private String endpoint;

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> cliente) {
        Service servico = cliente.getAnnotation(Service.class);
        final String base = endpoint != null ? endpoint : (servico != null ? servico.endpoint() : "");
        return (T) Proxy.newProxyInstance(cliente.getClassLoader(), new Class<?>[]{cliente},
                (proxy, metodo, args) -> {
                    Operation operacao = metodo.getAnnotation(Operation.class);
                    if (operacao == null) {
                        // Methods without @Operation throw here in this stub, while the SDK's
                        // client handler also serves its generic execute(ApiRequest) call.
                        throw new UnsupportedOperationException(metodo.getName());
                    }
                    return enviar(base, operacao, metodo, args);
                });
    }

    private Object enviar(String base, Operation operacao, Method metodo, Object[] args) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(base + operacao.path()).openConnection();
        conexao.setRequestMethod(operacao.method());
        conexao.setConnectTimeout(10_000);
        conexao.setReadTimeout(10_000);
        String corpo = null;
        java.lang.annotation.Annotation[][] anotacoes = metodo.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter parametro = null;
            for (java.lang.annotation.Annotation a : anotacoes[i]) {
                if (a instanceof Parameter) {
                    parametro = (Parameter) a;
                }
            }
            if (parametro != null && "header".equals(parametro.location())) {
                if (args[i] != null) {
                    conexao.setRequestProperty(parametro.name(), String.valueOf(args[i]));
                }
            } else {
                // In this stub, any argument not marked as a header, path and query ones included,
                // becomes the JSON body, and a later one overwrites an earlier one; the SDK places
                // path and query parameters in the URL.
                corpo = gson.toJson(args[i]);
            }
        }
        if (corpo != null) {
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conexao.getResponseCode();
        InputStream in = status < 300 ? conexao.getInputStream() : conexao.getErrorStream();
        String resposta = ler(in);
        if (status >= 300) {
            // This stub throws a plain RuntimeException, where the SDK throws its own
            // ApiClientException.
            throw new RuntimeException("HTTP " + status + ": " + resposta);
        }
        return gson.fromJson(resposta, metodo.getGenericReturnType());
    }

    private static String ler(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream entrada = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entrada.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
