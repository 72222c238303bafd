/*
 * Catalogue of supported devices, each constant holding a display name, a two-byte model code, a
 * string tag, a minimum version string and an optional ConfigST. The tag is one of "Generico",
 * "ST", "STV2" or "Pic18". The tag and the ConfigST link travel together: every constant tagged ST
 * or STV2 passes the ConfigST of the same name, and every other constant passes null. Every field
 * has a setter on these singletons, so a change made anywhere is seen by every later reader of
 * that constant.
 */
package br.com.brisaro.protocoloBootloader.enums;

import br.com.brisaro.protocoloBootloader.util.Util;

public enum Produto {
    GENERICO("Generico", new byte[]{0, 0}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    /**
     * Codes above 127 need the (byte) cast because Java bytes are signed. For example, 0xA0 is
     * stored as -96, so comparing it unmasked with the int 0xA0 does not match, while masking with
     * 0xFF does.
     */
    ACTIVE_32_DUO("Active 32 Duo", new byte[]{0, (byte) 0xA0}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    ACTIVE_20_ULTRA("Active 20 Ultra", new byte[]{0, (byte) 0xA1}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    ACTIVE_8_ULTRA("Active 8 Ultra", new byte[]{0, (byte) 0xA2}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    ACTIVE_20_ETHERNET("Active 20 Ethernet", new byte[]{0, (byte) 0xA3}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    ACTIVE_100_BUS("Active 100 Bus", new byte[]{0, (byte) 0xA4}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    ACTIVE_20_BUS("Active 20 Bus", new byte[]{0, (byte) 0xA5}, Util.NOME_CLASSE_GENERICO, "6.0", null),
    /**
     * Codes up to 127, such as 97, fit in a byte and are written in decimal without a cast. Across
     * the list shown, no two constants share the same two-byte code.
     */
    RRC_200("RRC-200", new byte[]{0, 97}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    QC5000SYS("QC5000SYS", new byte[]{0, 99}, Util.NOME_CLASSE_ST, "1.0", ConfigST.QC5000SYS),
    QC5000POWER("QC5000POWER", new byte[]{0, 100}, Util.NOME_CLASSE_ST, "1.0", ConfigST.QC5000POWER),
    ASD400("ASD-400", new byte[]{0, 101}, Util.NOME_CLASSE_ST, "1.0", ConfigST.ASD400),
    ACESSUS_2000_ID("ACESSUS 2000 ID", new byte[]{0, (byte) 0xF0}, Util.NOME_CLASSE_ST, "1.0", ConfigST.ACESSUS_2000_ID),
    RRC_100("RRC-100", new byte[]{0, 98}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    IRFLEX("IRFlex", new byte[]{0, 102}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    RRC_400("RRC-400", new byte[]{0, 103}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    RRC_500("RRC-500", new byte[]{0, 104}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    OPTYMUS_66("Optymus 66", new byte[]{0, 114}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    OPTYMUS_16("Optymus 16", new byte[]{0, 113}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    DF_800_C("DF-800 C", new byte[]{0, 106}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    PLACA_16_RAMAIS_OPTYMUS_66("Placa Ramal 16 Ramais Desbalanceados Optymus 66", new byte[]{0, 117}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PLACA_16_RAMAIS_OPTYMUS_66),
    PEC_1300_C("PEC 1300 C", new byte[]{0, 115}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PEC_1300_C),
    PEC_1300_ID("PEC 1300 ID", new byte[]{0, 116}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PEC_1300_ID),
    PEC_1000_ID("PEC 1000 ID", new byte[]{0, 118}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PEC_1000_ID),
    IRA("IRA", new byte[]{0, 108}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    SL310("SL310", new byte[]{0, 119}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    QC1001("QC1001", new byte[]{0, 107}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    TEC_500("TEC-500", new byte[]{0, (byte) 0xD5}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    TEC_510_DUO("TEC-510 Duo", new byte[]{0, (byte) 0xD6}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    PEC_4000_ID("PEC 4000 ID", new byte[]{0, 120}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    PEC_8000_ID("PEC 8000 ID", new byte[]{0, 112}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    /**
     * This is the only constant with minimum version "6.5". The other Active entries use "6.0" and
     * the rest use "1.0". The enum only stores these strings and compares nothing itself.
     */
    ACTIVE_20("Active 20", new byte[]{0, (byte) 0xA7}, Util.NOME_CLASSE_GENERICO, "6.5", null),
    JFL_DETEK_6C("Vulcano Plus 6C", new byte[]{0, (byte) 0xF1}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    QC1002("QC1002", new byte[]{0, 111}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    PEC_1300("PEC 1300", new byte[]{0, 121}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PEC_1300),
    PEC_1000("PEC 1000", new byte[]{0, 123}, Util.NOME_CLASSE_STV2, "1.0", ConfigST.PEC_1000),
    DSE_830I("DSE-830i", new byte[]{0, 110}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    /**
     * The first code byte is 2 only for LZ_510, LZ_650, ECR_10 and IDX_530_SF; every other
     * constant has 0 there.
     */
    LZ_510("LZ-510", new byte[]{2, 48}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    LZ_650("LZ-650", new byte[]{2, 49}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    ECR_10("ECR-10", new byte[]{2, 13}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    IDX_530_SF("IDX-530 SF", new byte[]{2, 50}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    AM_800_E("AM-800 E", new byte[]{0, (byte) 0x82}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    DF_800_E("DF-800 E", new byte[]{0, (byte) 0x83}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    DT_800_E("DT-800 E", new byte[]{0, (byte) 0x84}, Util.NOME_CLASSE_GENERICO, "1.0", null),

    LZ_520_DUO_PLUS("LZ-520 Duo+", new byte[]{0, (byte) 0xB9}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    IRD_650_DUO_PLUS("IRD-650 Duo+", new byte[]{0, (byte) 0xB8}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    SL_320_DUO_PLUS("SL-320 Duo+", new byte[]{0, (byte) 0xBA}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    IRPET_520_DUO_PLUS("IRPET-520 Duo+", new byte[]{0, (byte) 0xB7}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    TEC_510_DUO_PLUS("TEC-510 Duo+", new byte[]{0, (byte) 0xD7}, Util.NOME_CLASSE_GENERICO, "1.0", null),
    CR_4T_DUO_PLUS("CR4T Duo+", new byte[]{0, (byte) 0xC4}, Util.NOME_CLASSE_GENERICO, "1.0", null),

    /**
     * The Pic18-tagged entries, from here to the end of the list, carry no ConfigST.
     */
    IRPET_520_DUO("IRPET-520 Duo", new byte[]{0, (byte) 0xB0}, Util.NOME_CLASSE_PIC18, "1.0", null),
    IRD_650_DUO("IRD-650-Duo", new byte[]{0, (byte) 0xB2}, Util.NOME_CLASSE_PIC18, "1.0", null),
    LZ_520_DUO("LZ-520-Duo", new byte[]{0, (byte) 0xB3}, Util.NOME_CLASSE_PIC18, "1.0", null),
    SL_320_DUO("SL-320 Duo", new byte[]{0, (byte) 0xB4}, Util.NOME_CLASSE_PIC18, "1.0", null),
    SEC_CARE("Sec Care", new byte[]{0, (byte) 0xC2}, Util.NOME_CLASSE_PIC18, "1.0", null),
    PGM_101_DUO("PGM-101 Duo", new byte[]{0, (byte) 0x91}, Util.NOME_CLASSE_PIC18, "1.0", null);


    /**
     * Eight-byte array shared by every caller. The final keyword fixes only the reference, so the
     * array's elements can still be written.
     */
    public static final byte[] CHAVE_CONEXAO = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    private String nome;
    private byte[] codigoModelo;
    private String nomeClasse;
    private String versaoMinima;
    private ConfigST configST;

    Produto(String nome, byte[] codigoModelo, String nomeClasse, String versaoMinima, ConfigST configST) {
        this.nome = nome;
        this.codigoModelo = codigoModelo;
        this.nomeClasse = nomeClasse;
        this.versaoMinima = versaoMinima;
        this.configST = configST;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public byte[] getCodigoModelo() {
        return codigoModelo;
    }

    /**
     * Stores the given array without copying it, so the caller's later writes to that array change
     * this constant's code.
     */
    public void setCodigoModelo(byte[] codigoModelo) {
        this.codigoModelo = codigoModelo;
    }

    public String getNomeClasse() {
        return nomeClasse;
    }

    public void setNomeClasse(String nomeClasse) {
        this.nomeClasse = nomeClasse;
    }

    public String getVersaoMinima() {
        return versaoMinima;
    }

    public void setVersaoMinima(String versaoMinima) {
        this.versaoMinima = versaoMinima;
    }

    public ConfigST getConfigST() {
        return configST;
    }

    /**
     * Passing null here for an ST or STV2 product would break the tag-to-ConfigST pairing for
     * every later reader of that constant.
     */
    public void setConfigST(ConfigST configST) {
        this.configST = configST;
    }
}
