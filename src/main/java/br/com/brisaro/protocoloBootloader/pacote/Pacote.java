package br.com.brisaro.protocoloBootloader.pacote;

import br.com.brisaro.protocoloBootloader.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa um pacote. Para montar um pacote é necessário passar o
 * array de dados que se deseja enviar. A classe adiciona os bytes
 * adicionais ao pacote são eles: "CABECALHO", "TAMANHO DO PACOTE",
 * "NUMERO SEQUENCIAL" e "CHECKSUM". Pacote de dados: 1 - CABECALHO (1 byte) o
 * cabeçalho indica que é o início do pacote. 2 - TAMANHO DO PACOTE (2 bytes)
 * informa o tamanho total do pacote montado, ele segue a sequencia HIGH-LOW
 * byte. 3 - NUMERO SEQUENCIAL (1 byte) o número sequencial é incrementado a
 * cada pacote, voltando a 0 após 255. 4 - DADOS (X bytes) são os dados
 * enviados pelo computador. 5 - CHECKSUM (1 byte) XOR de todos os bytes do
 * pacote, utilizado para verificar a integridade da mensagem.
 */
public class Pacote {

    /**
     * Byte CABECALHO do pacote.
     */
    public static final byte CABECALHO = (byte) 0x7D;

    /**
     * Número sequencial do pacote.
     */
    private int numeroSequencial;

    /**
     * Valor repetido usado como valor inicial do checksum.
     */
    byte checksumRepetido;

    /**
     * Construtor.
     */
    public Pacote() {
        this.checksumRepetido = (byte) 0x01;
        this.numeroSequencial = 0;
    }

    /**
     * Adiciona os bytes adicionais ao pacote. São adicionados 4 bytes
     * adicionais antes dos dados: cabeçalho, tamanho do pacote (2 bytes) e
     * numero sequencial. E um byte no final correspondente ao CRC.
     *
     * @param dados com o pacote a ser montado.
     * @return o pacote montado.
     */
    public byte[] empacotar(byte[] dados) {

        byte[] auxDados = new byte[dados.length + 5];  /* aloca o pacote montado */
        /* tamanho do pacote montado(cabeçalho + dados + tamanho total(2bytes) + numero sequencial + CRC) */
        byte[] tamanhoTotal = Util.getUtil().converterIntEmArrayDeBytes(auxDados.length);
        int i;
        try {
            auxDados[0] = CABECALHO;
            auxDados[1] = tamanhoTotal[0];
            auxDados[2] = tamanhoTotal[1];
            auxDados[3] = incrementarByte();  /* incrementa numero sequencial */
            for (i = 4; i <= dados.length + 3; i++) {  /* copia os dados*/
                auxDados[i] = dados[i - 4];
            }

            auxDados[i] = calcularCRC(auxDados, checksumRepetido, checksumRepetido, checksumRepetido, checksumRepetido); // calcula CRC
            return auxDados;
        } catch (Exception ex) {
            return auxDados;
        }
    }

    /**
     * Incrementa o número sequencial, caso chegue em 255 volta para 0.
     *
     * @return o novo número sequencial.
     */
    private byte incrementarByte() {
        if (numeroSequencial == 255) {
            numeroSequencial = 0;
        } else {
            numeroSequencial++;
        }
        return (byte) numeroSequencial;
    }

    /**
     * Retira os bytes adicionais do pacote. Ele analisa o pacote e verifica
     * o cabeçalho, o tamanho do pacote e os dados e verifica CRC. caso esteja
     * correto, adiciona os dados a lista e busca o próximo pacote.
     *
     * @param mensagem com o pacote.
     * @return os dados do pacote.
     */
    public List<byte[]> desempacotar(byte[] mensagem) {
        int finalDoArray = 0;
        List<byte[]> listDados = new ArrayList<>();
        byte checksum = 0;
        try {

            for (int i = 0; i < mensagem.length; i++) {
                if (i + 1 >= mensagem.length) {
                    return listDados;
                }

                byte[] tamanhoDoPacoteByteAux = {mensagem[i + 1], mensagem[i + 2]};
                int tamanhoDoPacote = Integer.parseInt(Util.getUtil().converteArrayDeBytesParaDecimal(tamanhoDoPacoteByteAux));
                if (!(i + (tamanhoDoPacote) <= mensagem.length)) {
                    return listDados;
                }

                byte cabecalho = (mensagem[i++]);
                int posicaoDoTamanhoDosDados = i + 1;

                byte[] tamanhoTotalDeUmPacote = {mensagem[i], mensagem[i + 1]};
                i += 2;
                byte[] auxMensagem = new byte[tamanhoDoPacote - 4];
                for (; i <= (posicaoDoTamanhoDosDados) + (tamanhoDoPacote) - 3; i++) {
                    /* último byte da mensagem */
                    if (i == (posicaoDoTamanhoDosDados) + (tamanhoDoPacote) - 3) {
                        checksum = (mensagem[i]);
                        break;
                    }
                    auxMensagem[i - finalDoArray - 3] = mensagem[i];
                }

                if (verificarValidadeDePacote(auxMensagem, cabecalho, tamanhoTotalDeUmPacote[0], tamanhoTotalDeUmPacote[1], checksum)) { // verifica validade por meio do CRC 
                    listDados.add(auxMensagem);
                } else {
                    return listDados;
                }

                finalDoArray = finalDoArray + (i - finalDoArray) + 1;
            }
            return listDados;
        } catch (Exception ex) {
            return listDados;
        }

    }

    /**
     * Calcula o CRC do pacote, utilizado no computador e no produto para fins
     * de comparação. Então o algoritmo é exatamente o mesmo adotado pelo
     * produto.
     *
     * @param mensagem pacote com os dados para calcular CRC.
     * @param valorInicial1 byte1.
     * @param valorInicial2 byte2.
     * @param valorInicial3 byte3.
     * @param valorInicial4 byte4.
     * @return o CRC calculado.
     */
    private byte calcularCRC(byte[] mensagem, byte valorInicial1, byte valorInicial2, byte valorInicial3, byte valorInicial4) {
        int checksum = valorInicial1 ^ valorInicial2 ^ valorInicial3 ^ valorInicial4;
        for (int i = 0; i < mensagem.length; i++) { // mensagem,length é o tamanho da mensagem até a posicao do CRC na mensagem recebida
            checksum ^= mensagem[i];
            checksum &= 0xff;
        }
        return (byte) checksum;
    }

    /**
     * Verifica se o CRC do pacote é valido.
     *
     * @param mensagem pacote com os dados para calcular CRC.
     * @param valorInicial1 byte1.
     * @param valorInicial2 byte2.
     * @param valorInicial3 byte3.
     * @param valorInicial4 byte4.
     */
    private boolean verificarValidadeDePacote(byte[] mensagem, byte valorInicial1, byte valorInicial2, byte valorInicial3, byte valorInicial4) {
        return (calcularCRC(mensagem, valorInicial1, valorInicial2, valorInicial3, valorInicial4) == 0);
    }

}
