/*
 * Writes the eight fields of an Output into a JSON payload. It uses the same names and the same
 * Boolean, Integer and String types that OutputJsonUnmarshaller reads. One shared instance and
 * eight descriptors are built once at class load and reused by every call.
 */
package br.com.brisaro.aws.nuvem.model.transform;

import br.com.brisaro.aws.nuvem.model.Output;

import com.amazonaws.SdkClientException;
import com.amazonaws.protocol.MarshallLocation;
import com.amazonaws.protocol.MarshallingInfo;
import com.amazonaws.protocol.MarshallingType;
import com.amazonaws.protocol.ProtocolMarshaller;

/**
 * Escreve os campos de {@link Output} em JSON com os nomes da API.
 */
public class OutputMarshaller {

    private static final MarshallingInfo<Boolean> ATUALIZAR = campo(MarshallingType.BOOLEAN, "atualizar");
    private static final MarshallingInfo<String> CHECKSUM_ARQUIVO = campo(MarshallingType.STRING, "checksum_arquivo");
    private static final MarshallingInfo<Integer> CRITICIDADE = campo(MarshallingType.INTEGER, "criticidade");
    private static final MarshallingInfo<String> NOME_PRODUTO = campo(MarshallingType.STRING, "nome_produto");
    private static final MarshallingInfo<String> NOTAS = campo(MarshallingType.STRING, "notas");
    private static final MarshallingInfo<String> NOVA_VERSAO_FIRMWARE = campo(MarshallingType.STRING, "nova_versao_firmware");
    private static final MarshallingInfo<Integer> TEMPO = campo(MarshallingType.INTEGER, "tempo");
    private static final MarshallingInfo<String> URL = campo(MarshallingType.STRING, "url");

    private static final OutputMarshaller instance = new OutputMarshaller();

    public static OutputMarshaller getInstance() {
        return instance;
    }

    /**
     * Generic so that each descriptor keeps its value type: BOOLEAN gives MarshallingInfo<Boolean>
     * and INTEGER gives MarshallingInfo<Integer>. Every field is placed in the payload under the
     * exact name given.
     */
    private static <T> MarshallingInfo<T> campo(MarshallingType<T> tipo, String nome) {
        return MarshallingInfo.builder(tipo).marshallLocation(MarshallLocation.PAYLOAD)
                .marshallLocationName(nome).build();
    }

    /**
     * A null Output is rejected before anything is written. Any exception while writing is wrapped
     * in SdkClientException with its message and cause. Fields are written in the alphabetical
     * order of their JSON names; the reader matches by name, so this order does not affect reading
     * back.
     */
    public void marshall(Output output, ProtocolMarshaller protocolMarshaller) {
        if (output == null) {
            throw new SdkClientException("Invalid argument passed to marshall(...)");
        }
        try {
            protocolMarshaller.marshall(output.getAtualizar(), ATUALIZAR);
            protocolMarshaller.marshall(output.getChecksumArquivo(), CHECKSUM_ARQUIVO);
            protocolMarshaller.marshall(output.getCriticidade(), CRITICIDADE);
            protocolMarshaller.marshall(output.getNomeProduto(), NOME_PRODUTO);
            protocolMarshaller.marshall(output.getNotas(), NOTAS);
            protocolMarshaller.marshall(output.getNovaVersaoFirmware(), NOVA_VERSAO_FIRMWARE);
            protocolMarshaller.marshall(output.getTempo(), TEMPO);
            protocolMarshaller.marshall(output.getUrl(), URL);
        } catch (Exception e) {
            throw new SdkClientException("Unable to marshall request to JSON: " + e.getMessage(), e);
        }
    }
}
