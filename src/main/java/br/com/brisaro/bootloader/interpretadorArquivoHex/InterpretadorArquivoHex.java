/*
 * Loads an Intel HEX file into in-memory records keyed by address and builds the byte image that
 * is sent to the device. interpretarArquivoHex fills dadosPorEndereco and enderecos through an
 * IntelHexAnalisador listener. ordenarDados rebuilds the map in ascending address order.
 * organizarDadosParaEnvio copies record bytes into a buffer that covers the selected product's
 * write range and stores it in ControlePrincipal, and retirarOuInserirDLE reads that stored buffer
 * back and rewrites certain byte values. verificarEnderecosDoArquivoHexParaST checks record
 * addresses against the product's range, and the map and the address list must be kept in step
 * because ordenarDados looks up each listed address in the map.
 */
package br.com.brisaro.bootloader.interpretadorArquivoHex;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.arquivo.Arquivo;
import br.com.brisaro.bootloader.controller.ControleIdioma;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.protocoloBootloader.intelHex.IntelHexAnalisador;
import br.com.brisaro.protocoloBootloader.intelHex.IntelHexException;
import br.com.brisaro.protocoloBootloader.intelHex.OuvinteDeDados;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Esta classe é responsável por interpretar o arquivo hex.
 * Ela manipula e seleciona somente os dados que estão dentro da faixa de
 * endereços de gravação do equipamento.
 */
public class InterpretadorArquivoHex implements ControleIdioma {

    /**
     * Becomes true in organizarDadosParaEnvio only when at least one record byte lands inside the
     * write range; false until that method runs.
     */
    private boolean dadosValidos = false;
    /**
     * Keys are ByteBuffers wrapping the address bytes, because ByteBuffer equality compares
     * content while byte[] compares identity. The LinkedHashMap keeps insertion order, which
     * ordenarDados uses to impose address order, and a second record at the same address replaces
     * the first.
     */
    private Map<ByteBuffer, byte[]> dadosPorEndereco;
    /**
     * Every data record address in file order, duplicates included, kept alongside the map so it
     * can be sorted.
     */
    private ArrayList<Long> enderecos = new ArrayList<>();
    
    private ResourceBundle mensagens;

    public InterpretadorArquivoHex() {
        try {
            dadosPorEndereco = new LinkedHashMap<>();
            // The bundle name is a class-based prefix plus the language code; if loading fails,
            // the error is logged and mensagens stays null.
            mensagens = ResourceBundle.getBundle(Util.getInternacionalizacao(getClass()) + getIdiomaDoSistema());
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(InterpretadorArquivoHex.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Método que interpreta o arquivo HEX e cria dados internos com os dados do
     * arquivo para uso futuro;
     *
     * @param arquivoHex O arquivo a ser interpretado
     */
    public void interpretarArquivoHex(String arquivoHex) {
        InputStream arquivoHexLido = null;
        try {
            arquivoHexLido = new FileInputStream(arquivoHex);
            IntelHexAnalisador analisador = new IntelHexAnalisador(arquivoHexLido);
            // The listener writes straight into this object's map and list, so repeated calls add
            // to what earlier files left there.
            analisador.setOuvinteDeDados(new OuvinteDeDados() {

                @Override
                public void dado(long addr, byte[] valores) {
                    enderecos.add(addr);
                    // The key must be built with this same long-to-bytes conversion, or later
                    // lookups in ordenarDados would not match.
                    ByteBuffer buffer = ByteBuffer.wrap(Util.getUtil().converterLongEmArrayDeBytes(addr));
                    dadosPorEndereco.put(buffer, valores);
                }

                @Override
                public void eof() {
                    GeradorLog.debugConsole("Arquivo " + arquivoHex + " lido com sucesso", false, getClass());
                }
            });
            // Parse errors are logged, not rethrown; records from lines before a bad line stay in
            // the map, and the file error flag stops the update.
            analisador.iniciarAnalise();
        } catch (IntelHexException | IOException ex) {
            UtilConstanteGlobal.isErrorAddr = true;
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing happens in finally, so the stream is released on success and on failure.
            try {
                if (arquivoHexLido != null) {
                    arquivoHexLido.close();
                }
            } catch (IOException ex) {
                new GeradorLog(ex).salvarLog();
                Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Verifica se os dados na estrutura do arquivo HEX estão dentro da faixa de
     * endereço do equipamento selecionado pelo usuário. Ao validar se o
     * conjunto de bytes lidos do arquivo HEX são compatíveis com o equipamento
     * através do verificador, este metódo joga todos os bytes dentro de um array
     * de bytes que será enviado para a memória flash do equipamento
     * 
     * @return os dados validos
     */
    public boolean organizarDadosParaEnvio() {
        GeradorLog.debugConsole("Organizando dados para o envio", false, getClass());
        IControleProduto controleProduto = ControlePrincipal.getInstance().getControleProduto();
        // The write range comes from the selected product as byte arrays converted to long.
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(controleProduto.getEnderecoInicialGravacao());
        long enderecoFinal = Util.getUtil().converterArrayDeBytesParaLong(controleProduto.getEnderecoFinalGravacao());

        // One boxed byte per address in the range; the index is the address minus enderecoInicial.
        ArrayList<Byte> arquivo = new ArrayList<>();

        //Percorre pelos endereços iniciais e finais do arquivo hex       
        if (isModeloSuportado(controleProduto.getIdProduto())) {
            //Sintaxe de percorrer com o mínimo verificável (enderecoFinal)
            for (long i = enderecoInicial; i < enderecoFinal; i++) {
                // Listed models use a half-open range: start 0x1000 and end 0x1010 give 16 bytes,
                // so the end address is excluded.
                arquivo.add((byte) 0xFF);
            }
            dadosValidos = false;

            // Records are visited in map order, which is ascending after ordenarDados and file
            // order otherwise.
            for (Map.Entry<ByteBuffer, byte[]> entry : dadosPorEndereco.entrySet()) {

                Long enderecoEntrada = Util.getUtil().converterArrayDeBytesParaLong(entry.getKey().array());
                byte[] valores = entry.getValue();

                for (long i = enderecoEntrada; i < (enderecoEntrada + valores.length); i++) {

                    if ((i >= enderecoInicial) && (i < enderecoFinal)) {

                        // A record at 0x1008 with 4 bytes, in range 0x1000 to 0x1010, fills
                        // indices 8 to 11.
                        arquivo.set((int) (i - enderecoInicial), valores[(int) (i - enderecoEntrada)]);
                        dadosValidos = true;
                    } else if (enderecoEntrada + valores.length < enderecoInicial || enderecoEntrada + valores.length >= enderecoFinal) {
                        break; //recorte do arquivo
                    }
                }
            }
        } else {
            //Sintaxe de percorrer com o mínimo verificável (enderecoFinal)
            for (long i = enderecoInicial; i <= enderecoFinal; i++) {
                // Other models include the end address: the same 0x1000 to 0x1010 gives 17 bytes.
                arquivo.add((byte) 0xFF);
            }
            dadosValidos = false;

            for (Map.Entry<ByteBuffer, byte[]> entry : dadosPorEndereco.entrySet()) {

                Long enderecoEntrada = Util.getUtil().converterArrayDeBytesParaLong(entry.getKey().array());
                byte[] valores = entry.getValue();

                for (long i = enderecoEntrada; i < (enderecoEntrada + valores.length); i++) {

                    if ((i >= enderecoInicial) && (i <= enderecoFinal)) {

                        arquivo.set((int) (i - enderecoInicial), valores[(int) (i - enderecoEntrada)]);
                        dadosValidos = true;
                    } else if (enderecoEntrada + valores.length < enderecoInicial || enderecoEntrada + valores.length > enderecoFinal) {
                        break; //recorte do arquivo
                    }
                }
            }
        }        
        
        // When nothing landed in range, the buttons go back to the open/communicate state,
        // updating is disabled, and the user sees an incompatibility message.
        if (!dadosValidos) {
            ControlaBotoes.getInstance().habilitarJButtonAbrir(true);    
            ControlaBotoes.getInstance().habilitarJButtonComunicar(true);
            ControlaBotoes.getInstance().habilitarJButtonAtualizar(false);
            ControlePrincipal.getInstance().mostrarMensagem(mensagens.getString("InterpretadorArquivoHex.erro.compatibilidade"),
                mensagens.getString("InterpretadorArquivoHex.arquivo.incompativel"), null, true);
            
        }
        GeradorLog.debugConsole("Dados organizados para envio", false, getClass());
        // The buffer is stored even when no data matched, in which case every byte is 0xFF.
        ControlePrincipal.getInstance().setDadosArquivoHex(arquivo);
        return dadosValidos;
    }

    /**
     * Método que ordena os dados do arquivo HEX pelo endereço, facilitando o
     * processo de manipulação de dados do verificador.
     */
    public void ordenarDados() {
        GeradorLog.debugConsole("Ordenando dados para envio", false, getClass());
        // A copy is taken before clear so the values are still available for lookup.
        Map<ByteBuffer, byte[]> mapTemp = new LinkedHashMap<>(dadosPorEndereco);
        // The shared list is sorted in place; duplicate addresses stay, so such an entry is put
        // again with the same value.
        Collections.sort(enderecos, Long::compareTo);
        dadosPorEndereco.clear();
        ByteBuffer bufferTemp;
        byte[] dadosTemp;
        for (int i = 0; i < enderecos.size(); i++) {
            bufferTemp = ByteBuffer.wrap(Util.getUtil().converterLongEmArrayDeBytes(enderecos.get(i)));
            // The lookup matches because the key is rebuilt with the same conversion and
            // ByteBuffer equality is content-based.
            dadosTemp = mapTemp.get(bufferTemp);
            dadosPorEndereco.put(bufferTemp, dadosTemp);
        }
        GeradorLog.debugConsole("Dados ordenados", false, getClass());
    }

    /**
     * Insere ou retira o DLE (byte 05) antes dos bytes 05, 85 e 04 nos dados
     * do arquivo hex.
     *
     * @param validarDLEXTx true para retirar o DLE, false para inseri-lo
     * @return os dados com o DLE retirado ou inserido
     */
    public ArrayList<Byte> retirarOuInserirDLE(boolean validarDLEXTx) {
        // 05 is an octal literal equal to 5.
        final int DLE = 05;
        final int EOF = 04;
        final int BYTE_85 = 85;
        
        // Byte by byte: inserting puts a DLE before each 05, 85 and 04; removing drops the DLE
        // that comes before one of them.
        ArrayList<Byte> dados = ControlePrincipal.getInstance().getDadosArquivoHex();
        ArrayList<Byte> dadosFinais = new ArrayList<>();

        for (int i = 0; i < dados.size(); i++) {
            byte dado = dados.get(i);
            if (validarDLEXTx) {
                if (dado == DLE && i + 1 < dados.size() && (dados.get(i + 1) == DLE || dados.get(i + 1) == BYTE_85 || dados.get(i + 1) == EOF)) {
                    dado = dados.get(++i);
                }
            } else if (dado == DLE || dado == BYTE_85 || dado == EOF) {
                dadosFinais.add((byte) DLE);
            }
            dadosFinais.add(dado);
        }
        
        return dadosFinais;
    }

    /**
     * Este método verifica se todos os endereços no hexadecimal estão condizentes
     * com o start addr e end addr do microcontrolador selecionado. Caso algum
     * endereço esteja fora da faixa, o usuário é notificado e o erro de
     * endereço é sinalizado.
     */
    public void verificarEnderecosDoArquivoHexParaST() {
        EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
        // Removing "x" turns a string such as "0x8000" into "08000" for base-16 parsing.
        Long startAddr = Long.parseLong(produto.getStartAddr().replaceAll("x", ""), 16);
        Long    endAddr = Long.parseLong(produto.getEndAddr().replaceAll("x", ""), 16);
        for (Map.Entry<ByteBuffer, byte[]> entry : dadosPorEndereco.entrySet()) {
            byte []bf = entry.getKey().array();
            Long endereco = Util.getUtil().converterArrayDeBytesParaLong(bf);
            // Only each record's start address is checked, against an inclusive range.
            if ((endereco < startAddr) || (endereco > endAddr)){
                 UtilMensagens.getUtil().mostraMensagem(mensagens.getString("InterpretadorArquivoHex.endereco.nao.permitido"),
                                            mensagens.getString("InterpretadorArquivoHex.faixa.endereco") + produto.getStartAddr() + " - " + produto.getEndAddr(),
                                            mensagens.getString("InterpretadorArquivoHex.endereco.acessado") + "0x" + 
                                                   Util.getUtil().converterArrayBytesEmHex( 
                                                    Util.getUtil().converterLongEmArrayDeBytes(endereco)).replaceAll(" ", ""), 
                                   ControlePrincipal.getInstance().getPrincipalView(), true);
                 // Sets the shared error flag and stops at the first out-of-range record, so each
                 // call shows at most one message.
                 UtilConstanteGlobal.isErrorAddr = true;
                 break;
            }
        }
    }

    public boolean haDadosValidosNoArquivoHex() {
        return dadosValidos;
    }

    @Override
    public final String getIdiomaDoSistema() throws Exception {
        // The language code is appended to the bundle name in the constructor.
        return Util.getUtil().getSigla_idioma();
    }

    // Modelos cujo endereço final de gravação não entra na faixa gravada
    private boolean isModeloSuportado(byte[] idProduto) {
        
        // The anonymous subclass's initializer builds a new list on every call.
        ArrayList<ByteBuffer> codigoModeloReal = new ArrayList<ByteBuffer>() {
            {
                add(ByteBuffer.wrap(EnumEquipamentos.LZ_530_SF.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.QC_100.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_32_DUO.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_20_ULTRA.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_8_ULTRA.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_20_ETHERNET.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_100_BUS.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_20_BUS.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.IRPET_530_SF.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.RRC_200.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.RRC_100.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.IRFLEX.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.IRA.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.RRC_400.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.RRC_500.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.OPTYMUS_66.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.OPTYMUS_16.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.DF_800_C.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PLACA_16_RAMAIS_OPTYMUS_66.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_1300_C.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_1300_ID.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_1000_ID.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.SL310.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.QC1001.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.TEC_500.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.TEC_510_DUO.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_4000_ID.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_8000_ID.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.ACTIVE_20.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.QC1002.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_1300.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.PEC_1000.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.DSE_830I.getCodigoModelo()));
                add(ByteBuffer.wrap(EnumEquipamentos.QC_101.getCodigoModelo()));                
            }
        };
        
        // contains compares ByteBuffers by content, so the product id bytes match when they equal
        // a listed model code byte for byte.
        return codigoModeloReal.contains(ByteBuffer.wrap(idProduto));
    }
}
