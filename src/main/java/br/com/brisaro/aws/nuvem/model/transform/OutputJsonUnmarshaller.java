/*
 * Builds an Output by walking JSON tokens from the context. Each known field is read one level
 * below the starting depth, and reading stops when the object that began at that depth closes.
 * Unknown fields are passed over token by token. A JSON null yields null rather than an empty
 * Output.
 */
package br.com.brisaro.aws.nuvem.model.transform;

import br.com.brisaro.aws.nuvem.model.Output;

import com.amazonaws.transform.JsonUnmarshallerContext;
import com.amazonaws.transform.SimpleTypeJsonUnmarshallers.BooleanJsonUnmarshaller;
import com.amazonaws.transform.SimpleTypeJsonUnmarshallers.IntegerJsonUnmarshaller;
import com.amazonaws.transform.SimpleTypeJsonUnmarshallers.StringJsonUnmarshaller;
import com.amazonaws.transform.Unmarshaller;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Lê o objeto JSON da saída da API pelos nomes dos campos.
 */
public class OutputJsonUnmarshaller implements Unmarshaller<Output, JsonUnmarshallerContext> {

    @Override
    public Output unmarshall(JsonUnmarshallerContext context) throws Exception {
        Output output = new Output();
        // The depth and parent element at entry are kept so the loop can tell the end of this
        // object from the end of a nested one.
        int profundidade = context.getCurrentDepth();
        String elementoPai = context.getCurrentParentElement();
        // Fields of this object sit one level deeper than the start. For example, starting at
        // depth 0, "url" is matched at depth 1, while a key of the same name deeper down does not
        // match.
        int alvo = profundidade + 1;

        // If no token has been read yet, the first one is pulled, so the null check and the loop
        // start on real input.
        JsonToken token = context.getCurrentToken();
        if (token == null) {
            token = context.nextToken();
        }
        if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        while (token != null) {
            // Each matching branch first moves from the field name to its value, then lets the
            // typed unmarshaller read that value. Names not listed fall through and are skipped by
            // the nextToken at the end of the loop.
            if (token == JsonToken.FIELD_NAME || token == JsonToken.START_OBJECT) {
                if (context.testExpression("nome_produto", alvo)) {
                    context.nextToken();
                    output.setNomeProduto(StringJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("nova_versao_firmware", alvo)) {
                    context.nextToken();
                    output.setNovaVersaoFirmware(StringJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("atualizar", alvo)) {
                    context.nextToken();
                    output.setAtualizar(BooleanJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("criticidade", alvo)) {
                    context.nextToken();
                    output.setCriticidade(IntegerJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("tempo", alvo)) {
                    context.nextToken();
                    output.setTempo(IntegerJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("url", alvo)) {
                    context.nextToken();
                    output.setUrl(StringJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("checksum_arquivo", alvo)) {
                    context.nextToken();
                    output.setChecksumArquivo(StringJsonUnmarshaller.getInstance().unmarshall(context));
                } else if (context.testExpression("notas", alvo)) {
                    context.nextToken();
                    output.setNotas(StringJsonUnmarshaller.getInstance().unmarshall(context));
                }
            } else if (token == JsonToken.END_ARRAY || token == JsonToken.END_OBJECT) {
                // The loop stops only on a closing token that brings the depth back to the entry
                // level or above, with the last parent equal to the one recorded at entry or null.
                // Closings of deeper arrays or objects keep it going.
                if ((context.getLastParsedParentElement() == null || context.getLastParsedParentElement().equals(elementoPai))
                        && context.getCurrentDepth() <= profundidade) {
                    break;
                }
            }
            token = context.nextToken();
        }
        return output;
    }
}
