/*
 * Defines a fixed catalog of programmable devices, one constant per model. Each constant bundles
 * what a session with that device needs: a display label, a two-byte model code, an image path,
 * serial settings kept as text, a chip family, a start and end address, a file name prefix, an
 * optional header byte, an optional EnumConfigEspressif and a product index. All constants are
 * built when the enum class initializes, and each one resolves its image path at that moment
 * through buildPhotoPath. Callers read the values through the getters. The setters overwrite
 * fields on the shared constant, so any change is seen by every holder of that constant for the
 * rest of the JVM's life.
 */
package br.com.brisaro.bootloader.enums;

import br.com.brisaro.bootloader.Util.UtilPacotes;

public enum EnumEquipamentos {

	/**
	 * Fallback entry with a null chip type, a null header and an empty file name prefix. Its rate
	 * string "0000000" parses with Integer.parseInt to 0. It uses the same NO_DEVICE.png
	 * placeholder image as PEC_4000_ID and PEC_8000_ID.
	 */
	GENERICO                        ("Generico"                     , new byte[] {0x00, 0x00} , buildPhotoPath("NO_DEVICE.png")      , "0000000", "NONE" , "8", "1", "off", null                , "0x00000000", "0xFFFFFFFF", ""                      , null   , null                            , 0 ),
	/**
	 * The ST_JFL entries on these three lines start at 0x08000000, use EVEN parity and pass a null
	 * header byte. Their end addresses give narrow spans: 0x080077F0 minus 0x08000000 is 0x77F0
	 * (30704) here, 0x2FF0 (12272) for QC_5000_POWER and 0x3BFF (15359) for ASD_400.
	 */
	QC_5000_SYS                     ("QC 5000 SYS"                  , new byte[] {0x00, 0x63} , buildPhotoPath("QC_5000_SYS.png")    , "115200" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL, "0x08000000", "0x080077F0", "QC5000SYS_v"          , null   , null                            , 0 ),
	QC_5000_POWER                   ("QC 5000 POWER"                , new byte[] {0x00, 0x64} , buildPhotoPath("QC_5000_POWER.png")  , "4800"   , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL, "0x08000000", "0x08002FF0", "QC5000POWER_v"        , null   , null                            , 0 ),
	/**
	 * ASD_400 is the only entry whose product index is 1; every other constant passes 0 as the
	 * last argument.
	 */
	ASD_400                         ("ASD-400"                      , new byte[] {0x00, 0x65} , buildPhotoPath("ASD_400.png")        , "115200" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL, "0x08000000", "0x08003BFF", "ASD400_v"              , null   , null                            , 1 ),

	/**
	 * These two ATMEL entries, together with QC_101 further down, start at 0x00000600 rather than
	 * 0x00000000. End minus start gives 0xA00 (2560) here and 0x1A00 (6656) for QC_100. Header
	 * byte 0x7B appears only on these two, IRPET_530_SF and QC_101; every other entry that has a
	 * header uses 0x7D.
	 */
	LZ_530_SF                       ("LZ-530 SF"                    , new byte[] {0x00, 0x57} , buildPhotoPath("LZ_530_SF.png")      , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000600", "0x00001000", "LZ-530-SF_v"           , (byte)0x7B, null                            , 0 ),
	QC_100                          ("QC 100"                       , new byte[] {0x00, 0x5C} , buildPhotoPath("QC_100.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000600", "0x00002000", "QC100_v"                , (byte)0x7B, null                            , 0 ),
	/**
	 * Typed ST_JFL like the entries above, but this entry spans the full 0x00000000 to 0xFFFFFFFF
	 * range instead of a 0x08000000 window, so the address window cannot be derived from the chip
	 * type alone.
	 */
	ACESSUS_2000_ID                 ("Acessus 2000 ID"              , new byte[] {0x00, (byte)0xF0} , buildPhotoPath("ACESSUS_2000_ID.png"), "115200" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL, "0x00000000", "0xFFFFFFFF", "ACESSUS2000ID_v"       , null   , null                            , 0 ),
	/**
	 * From here on, most entries pass 0x00000000 and 0xFFFFFFFF, the widest pair an eight-digit
	 * hex string can hold. Only the entries that start at 0x00000600, the ones with a zero end and
	 * the PIC_18 group narrow it.
	 */
	ACTIVE_32_DUO                   ("Active 32 Duo"                , new byte[] {0x00, (byte)0xA0} , buildPhotoPath("ACTIVE_32_DUO.png")  , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active32Duo_v"          , (byte)0x7D, null                            , 0 ),
	ACTIVE_20_ULTRA                 ("Active 20 Ultra"              , new byte[] {0x00, (byte)0xA1} , buildPhotoPath("ACTIVE_20_ULTRA.png"), "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active20Ultra_v"         , (byte)0x7D, null                            , 0 ),
	ACTIVE_8_ULTRA                  ("Active 8 Ultra"               , new byte[] {0x00, (byte)0xA2} , buildPhotoPath("ACTIVE_8_ULTRA.png") , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active8Ultra_v"          , (byte)0x7D, null                            , 0 ),
	ACTIVE_20_ETHERNET              ("Active 20 Ethernet"           , new byte[] {0x00, (byte)0xA3} , buildPhotoPath("ACTIVE_20_ETHERNET.png"), "250000", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active20Ethernet_v"      , (byte)0x7D, null                            , 0 ),
	ACTIVE_100_BUS                  ("Active 100 Bus"               , new byte[] {0x00, (byte)0xA4} , buildPhotoPath("ACTIVE_100_BUS.png"), "250000", "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active100Bus_v"         , (byte)0x7D, null                            , 0 ),
	ACTIVE_20_BUS                   ("Active 20 Bus"                , new byte[] {0x00, (byte)0xA5} , buildPhotoPath("ACTIVE_20_BUS.png")  , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active20Bus_v"          , (byte)0x7D, null                            , 0 ),
	IRPET_530_SF                    ("IRPET 530 SF"                 , new byte[] {0x00, 0x5F} , buildPhotoPath("IRPET_530_SF.png")   , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "IRPET-530-SF_v"        , (byte)0x7B, null                            , 0 ),

	RRC_200                         ("RRC-200"                      , new byte[] {0x00, 0x61} , buildPhotoPath("RRC_200.png")        , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "RRC_200_v"              , (byte)0x7D, null                            , 0 ),
	/**
	 * ESPRESSIF entries pass a null header and a non-null EnumConfigEspressif. Across the whole
	 * table the configuration argument is set for exactly the ESPRESSIF chip type, so
	 * getConfigEspressif returns null for every other entry.
	 */
	ME_05_WB                        ("ME-05 WB"                     , new byte[] {0x00, 0x69} , buildPhotoPath("ME_05_WB.png")       , "921600" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "ME-05-WB_v"             , null   , EnumConfigEspressif.ME_05_WB    , 0 ),

	RRC_100                         ("RRC-100"                      , new byte[] {0x00, 0x62} , buildPhotoPath("RRC_100.png")        , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "RRC_100_v"              , (byte)0x7D, null                            , 0 ),
	IRFLEX                          ("IRFlex"                       , new byte[] {0x00, 0x66} , buildPhotoPath("IRFLEX.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "IRFlex_v"                 , (byte)0x7D, null                            , 0 ),
	IRA                             ("IRA"                          , new byte[] {0x00, 0x6C} , buildPhotoPath("IRA.png")            , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "IRA_v"                    , (byte)0x7D, null                            , 0 ),
	RRC_400                         ("RRC-400"                      , new byte[] {0x00, 0x67} , buildPhotoPath("RRC_400.png")        , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "RRC_400_v"              , (byte)0x7D, null                            , 0 ),
	RRC_500                         ("RRC-500"                      , new byte[] {0x00, 0x68} , buildPhotoPath("RRC_500.png")        , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "RRC_500_v"              , (byte)0x7D, null                            , 0 ),
	ACTIVE_FULL_32                  ("Active Full 32"               , new byte[] {0x00, (byte)0xA6} , buildPhotoPath("ACTIVE_FULL_32.png"), "921600", "NONE", "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "ActiveFull32_v"          , null, EnumConfigEspressif.ACTIVE_FULL_32    , 0 ),

	MB_01                           ("MB 01"                        , new byte[] {0x01, 0x01} , buildPhotoPath("MB_01.png")          , "921600" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "MB01_v"                   , null   , EnumConfigEspressif.MB_01       , 0 ),
	OPTYMUS_66                      ("Optymus 66"                   , new byte[] {0x00, 0x72} , buildPhotoPath("OPTYMUS_66.png")     , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Optymus66_v"             , (byte)0x7D, null                            , 0 ),
	OPTYMUS_16                      ("Optymus 16"                   , new byte[] {0x00, 0x71} , buildPhotoPath("OPTYMUS_16.png")     , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Optymus16_v"             , (byte)0x7D, null                            , 0 ),

	SMARTCLOUD_32                   ("SmartCloud 32"                , new byte[] {0x00, 0x5E} , buildPhotoPath("SMARTCLOUD_32.png")  , "921600" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "Smartcloud32_v"          , null   , EnumConfigEspressif.SMARTCLOUD_32   , 0 ),

	DF_800_C                        ("DF-800 C"                     , new byte[] {0x00, 0x6A} , buildPhotoPath("DF_800_C.png")       , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "DF800C_v"                , (byte)0x7D, null                            , 0 ),

	/**
	 * ST_JFL_V2 entries differ from the earlier ST_JFL ones. Each carries header byte 0x7D, runs
	 * at "230400" with EVEN parity and spans the full address range.
	 */
	PLACA_16_RAMAIS_OPTYMUS_66      ("Placa Ramal 16 Ramais Desbalanceados Optymus 66", new byte[] {0x00, 0x75} , buildPhotoPath("PLACA_RAMAL_OPT_66.png"), "230400" , "EVEN", "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PlacaRamalOpt66_v"   , (byte)0x7D, null                            , 0 ),
	PEC_1300_C                      ("PEC 1300 C"                   , new byte[] {0x00, 0x73} , buildPhotoPath("PEC_1300_C.png")     , "230400" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PEC_1300_C_v"            , (byte)0x7D, null                            , 0 ),
	PEC_1300_ID                     ("PEC 1300 ID"                  , new byte[] {0x00, 0x74} , buildPhotoPath("PEC_1300_ID.png")    , "230400" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PEC_1300_ID_v"           , (byte)0x7D, null                            , 0 ),
	PEC_1000_ID                     ("PEC 1000 ID"                  , new byte[] {0x00, 0x76} , buildPhotoPath("PEC_1000_ID.png")    , "230400" , "EVEN"  , "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PEC_1000_ID_v"           , (byte)0x7D, null                            , 0 ),

	SL310                           ("SL310"                        , new byte[] {0x00, 0x77} , buildPhotoPath("SL-320_DUO.png")     , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "SL310_v"                  , (byte)0x7D, null                            , 0 ),
	QC1001                          ("QC1001"                       , new byte[] {0x00, 0x6B} , buildPhotoPath("QC_1001.png")        , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "QC1001_v"                 , (byte)0x7D, null                            , 0 ),
	TEC_500                         ("TEC-500"                      , new byte[] {0x00, (byte)0xD5} , buildPhotoPath("TEC_500.png")  , "250000", "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "TEC_500_v"                , (byte)0x7D, null                            , 0 ),
	TEC_510_DUO                     ("TEC-510 Duo"                  , new byte[] {0x00, (byte)0xD6} , buildPhotoPath("TEC.png")      , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "TEC_510Duo_v"            , (byte)0x7D, null                            , 0 ),

	/**
	 * These two entries reuse the NO_DEVICE.png placeholder image that GENERICO also uses.
	 */
	PEC_4000_ID                     ("PEC 4000 ID"                  , new byte[] {0x00, 0x78} , buildPhotoPath("NO_DEVICE.png")      , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Pec4000Id_v"             , (byte)0x7D, null                            , 0 ),
	PEC_8000_ID                     ("PEC 8000 ID"                  , new byte[] {0x00, 0x70} , buildPhotoPath("NO_DEVICE.png")      , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Pec8000Id_v"             , (byte)0x7D, null                            , 0 ),

	ACTIVE_20                       ("Active 20"                    , new byte[] {0x00, (byte)0xA7} , buildPhotoPath("ACTIVE_20.png"), "250000", "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Active20_v"               , (byte)0x7D, null                            , 0 ),
	JFL_DETEK_6C                    ("Vulcano Plus 6C"              , new byte[] {0x00, (byte)0xF1} , buildPhotoPath("JFL_DETEK_6C.png"), "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "Vulcano_plus_6C_v"       , (byte)0x7D, null                            , 0 ),

	QC1002                          ("QC1002"                       , new byte[] {0x00, 0x6F} , buildPhotoPath("QC_1002.png")        , "250000" , "NONE" , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "QC1002_v"                 , (byte)0x7D, null                            , 0 ),

	PEC_1300                        ("PEC 1300"                     , new byte[] { 0x00, 0x79 }, buildPhotoPath( "PEC_1300.png"      ), "230400" , "EVEN", "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PEC_1300_v"               , ( byte ) 0x7D, null                            , 0 ),
	PEC_1000                        ("PEC 1000"                     , new byte[] { 0x00, 0x7B }, buildPhotoPath("PEC_1000.png"       ), "230400" , "EVEN", "8", "1", "off", EnumTipoChip.ST_JFL_V2, "0x00000000", "0xFFFFFFFF", "PEC_1000_v"               , ( byte ) 0x7D, null                            , 0 ),

	DSE_830I                        ("DSE-830i"                     , new byte[] {0x00, 0x6E} , buildPhotoPath("DSE_830I.png")       , "250000" , "NONE"  , "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "DSE_830i_v"             , (byte)0x7D, null                            , 0 ),
	SMARTCLOUD_20					("SmartCloud 20"				, new byte[] {0x00, (byte)0xA8} , buildPhotoPath("SMARTCLOUD_20.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "Smartcloud20_v", null, EnumConfigEspressif.SMARTCLOUD_20    , 0 ),

	/**
	 * Same start as LZ_530_SF and QC_100 but with the largest end of the three: 0x00004000 minus
	 * 0x00000600 gives 0x3A00 (14848).
	 */
	QC_101                          ("QC 101"                       , new byte[] {0x00, 0x5C} , buildPhotoPath("QC_101.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000600", "0x00004000", "QC101_v"                 , (byte)0x7B, null                            , 0 ),
	M300_FLEX                       ("M-300 Flex"                   , new byte[] {0x00, 0x5D} , buildPhotoPath("M300_FLEX.png")      , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "M300Flex_v"              , null   , EnumConfigEspressif.M300_FLEX   , 0 ),

	ECR_10W							("ECR-10W"						, new byte[] {0x00, 0x6D} , buildPhotoPath("ECR_10W.png")        , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "ECR10W_v"                 , null   , EnumConfigEspressif.ECR_10W     , 0 ),

	/**
	 * These three entries, and IDX_530_SF below, pass "0x00000000" as both start and end address.
	 * Any code that computes end minus start from the parsed strings gets 0 for them.
	 */
	LZ_510					        ("LZ-510"						, new byte[] {0x02, 0x30} , buildPhotoPath("LZ_510.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0x00000000", "LZ_510_v"                 , (byte)0x7D, null                            , 0 ),
	LZ_650					        ("LZ-650"						, new byte[] {0x02, 0x31} , buildPhotoPath("LZ_650.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0x00000000", "LZ_650_v"                 , (byte)0x7D, null                            , 0 ),
	ECR_10					        ("ECR-10"						, new byte[] {0x02, 0x0D} , buildPhotoPath("ECR_10.png")         , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0x00000000", "ECR10_v"                  , (byte)0x7D, null                            , 0 ),


	ACTIVE_8W				        ("Active 8W" 					, new byte[] {0x00, (byte)0xA9} , buildPhotoPath("ACTIVE_8W.png"), "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "Active8W_v" ,			null   , EnumConfigEspressif.ACTIVE_8W 	 , 0 ),
	PEC_1310_C				        ("PEC 1310 C" 					, new byte[] {0x00, 0x7C} , buildPhotoPath("PEC_1310_C.png")     , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ESPRESSIF, "0x00000000", "0xFFFFFFFF", "PEC_1310_C_v" ,			null   , EnumConfigEspressif.PEC_1310_C  , 0 ),

	IDX_530_SF				        ("IDX-530 SF"					, new byte[] {0x02, 0x32} , buildPhotoPath("IDX_530_SF.png")     , "115200" , "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0x00000000", "IDX_530-SF_v"             , (byte)0x7D, null                            , 0 ),
	AM_800_E				        ("AM-800 E"						, new byte[] {0x00, (byte)0x82} , buildPhotoPath("AM_800_E.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "AM_800E_v"                , (byte)0x7D, null                            , 0 ),
	DF_800_E  				        ("DF-800 E" 					, new byte[] {0x00, (byte)0x83} , buildPhotoPath("DF_800_E.png") , "115200" , "NONE" , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "DF_800E_v"                , (byte)0x7D, null                            , 0 ),
	DT_800_E				        ("DT-800 E" 					, new byte[] {0x00, (byte)0x84} , buildPhotoPath("DT_800_E.png") , "115200" , "NONE" , "8", "1", "off", EnumTipoChip.ATMEL , "0x00000000", "0xFFFFFFFF", "DT_800E_v"                , (byte)0x7D, null                            , 0 ),

	/**
	 * The MICROCHIP entries in this group run at "115200". Most of the earlier MICROCHIP entries
	 * use "250000", so the baud rate cannot be inferred from the chip type.
	 */
	LZ_520_DUO_PLUS					("LZ-520 Duo+"					, new byte[] {0x00, (byte)0xB9}, buildPhotoPath("LZ_520_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "LZ520Duo+_v", 		(byte)0x7D, null, 0 ),
	IRD_650_DUO_PLUS				("IRD-650 Duo+"					, new byte[] {0x00, (byte)0xB8}, buildPhotoPath("IRD_650_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "IRD650Duo+_v", 		(byte)0x7D, null, 0 ),
	SL_320_DUO_PLUS					("SL-320 Duo+"					, new byte[] {0x00, (byte)0xBA}, buildPhotoPath("SL_320_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "SL320Duo+_v", 		(byte)0x7D, null, 0 ),
	IRPET_520_DUO_PLUS				("IRPET-520 Duo+"				, new byte[] {0x00, (byte)0xB7}, buildPhotoPath("IRPET_520_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "IRPET520Duo+_v", 	(byte)0x7D, null, 0 ),
	TEC_510_DUO_PLUS				("TEC-510 Duo+"					, new byte[] {0x00, (byte)0xD7}, buildPhotoPath("TEC_510_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "TEC510Duo+_v", 		(byte)0x7D, null, 0 ),
	CR_4T_DUO_PLUS					("CR4T Duo+"					, new byte[] {0x00, (byte)0xC4}, buildPhotoPath("CR_4T_DUO+.png"), "115200", "NONE", "8", "1", "off", EnumTipoChip.MICROCHIP, "0x00000000", "0xFFFFFFFF", "CR4TDuo+_v", 		(byte)0x7D, null, 0 ),

	/**
	 * The PIC_18 entries share start 0x00000000 and end 0x00007CBF. Counted inclusively, that is
	 * 0x7CC0 (31936) addresses.
	 */
	IRPET_520_DUO 					("IRPET-520 Duo" 				, new byte[] {0x00, (byte)0xB0} , buildPhotoPath("IRPET_520_DUO.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "IRPET_520_DUO_v"		   , (byte)0x7D, null                            , 0 ),
	IRD_650_DUO 					("IRD-650 Duo" 					, new byte[] {0x00, (byte)0xB2} , buildPhotoPath("IRD_650_DUO.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "IRD_650_DUO_v"		   , (byte)0x7D, null                            , 0 ),
	LZ_520_DUO 						("LZ-520 Duo" 					, new byte[] {0x00, (byte)0xB3} , buildPhotoPath("LZ_520_DUO.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "LZ_520_DUO_v"			   , (byte)0x7D, null                            , 0 ),
	SL_320_DUO 						("SL-320 Duo" 					, new byte[] {0x00, (byte)0xB4} , buildPhotoPath("SL_320_DUO.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "SL_320_DUO_v"			   , (byte)0x7D, null                            , 0 ),
	SEC_CARE 						("Sec Care" 					, new byte[] {0x00, (byte)0xC2} , buildPhotoPath("SEC_CARE.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "SEC_CARE_v"				   , (byte)0x7D, null                            , 0 ),
	PGM_101_DUO 					("PGM 101 Duo" 					, new byte[] {0x00, (byte)0x91} , buildPhotoPath("PGM_101_DUO.png"), "115200", "NONE"  , "8", "1", "off", EnumTipoChip.PIC_18 , "0x00000000", "0x00007CBF", "PGM_101_DUO_v"	       , (byte)0x7D, null                            , 0 ),
	/**
	 * The semicolon closes the constant list, which Java requires before the fields and
	 * constructor. Constants are created in the listed order, and that order fixes what values()
	 * and ordinal() return, so inserting a constant shifts the ordinals of all that follow.
	 */
	;

    /**
     * Free-text label with spaces and punctuation that does not match the constant identifier.
     * Because of this, valueOf cannot find a constant by its label.
     */
    private String nome;
    /**
     * Two bytes in every entry shown. Most entries use 0x00 as the first byte, while MB_01 uses
     * 0x01 and LZ_510, LZ_650, ECR_10 and IDX_530_SF use 0x02.
     */
    private byte[] modelCode;
    /**
     * Holds a full path, already prefixed by buildPhotoPath during class initialization, not a
     * bare file name.
     */
    private String foto;
    /**
     * Baud rate held as decimal text. The table uses "4800", "115200", "230400", "250000" and
     * "921600", plus "0000000" for GENERICO.
     */
    private String taxa;
    /**
     * The serial framing fields are kept as text. Parity is "NONE" or "EVEN" only, while data
     * bits, stop bits and flow control are "8", "1" and "off" in every entry.
     */
    private String paridade;
    private String dataBits;
    private String stopBits;
    private String flowControl;
    /**
     * Chip family, which is null only for GENERICO. A switch statement over this value throws
     * NullPointerException for that entry.
     */
    private EnumTipoChip tipoChip;

    /**
     * The bounds are "0x"-prefixed, eight-digit hex strings, not numbers. "0xFFFFFFFF" exceeds
     * Integer.MAX_VALUE, so Integer.parseInt(s.substring(2), 16) throws NumberFormatException on
     * it, whereas Long.parseLong or Integer.parseUnsignedInt accept it.
     */
    private String  startAddr;
    private String  endAddr;
    /**
     * Prefix that ends in "_v" for every entry except GENERICO, whose prefix is the empty string.
     */
    private String  nomeArquivo;

    /**
     * Boxed so that it can be null, which it is for GENERICO, the ST_JFL entries and the ESPRESSIF
     * entries. Unboxing getCabecalho's result into a byte for those entries throws
     * NullPointerException.
     */
    private Byte    cabecalho;

    private EnumConfigEspressif configEspressif;

    private int indexProduto;

	/**
	 * Runs once per constant during enum class initialization and stores every argument as given.
	 * The byte array is kept by reference, so the literal written in the constant list is the very
	 * array that getCodigoModelo later returns.
	 */
	private EnumEquipamentos(String nome, byte[] codigoModelo, String foto, String taxa, String paridade, String dataBits, String stopBits, String flowControl,
			EnumTipoChip tipoChip, String startAddr, String endAddr, String nomeArquivo, Byte cabecalho, EnumConfigEspressif configEspressif, int indexProduto ) {

		this.nome = nome;
		this.modelCode = codigoModelo;
		this.foto = foto;
		this.taxa = taxa;
		this.paridade = paridade;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.flowControl = flowControl;
		this.tipoChip = tipoChip;
		this.startAddr = startAddr;
		this.endAddr = endAddr;
		this.nomeArquivo = nomeArquivo;
		this.cabecalho = cabecalho;
		this.configEspressif = configEspressif;
		this.indexProduto = indexProduto;
	}

    public String getNome() {
		return nome;
	}
	/**
	 * Setters like this one change state on a JVM-wide singleton. The new value persists for every
	 * reference to the constant, and nothing in this enum restores the value from the table.
	 */
	public void setNome( String nome ) {
		this.nome = nome;
	}
	/**
	 * Returns the internal array itself, so writing into the result changes the model code that
	 * every later caller of this constant sees.
	 */
	public byte[] getCodigoModelo() {
		return modelCode;
	}
	public void setCodigoModelo( byte[] codigoModelo ) {
		this.modelCode = codigoModelo;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto( String foto ) {
		this.foto = foto;
	}
	public String getTaxa() {
		return taxa;
	}
	public void setTaxa( String taxa ) {
		this.taxa = taxa;
	}
	public String getParidade() {
		return paridade;
	}
	public void setParidade( String paridade ) {
		this.paridade = paridade;
	}
	public String getDataBits() {
		return dataBits;
	}
	public void setDataBits( String dataBits ) {
		this.dataBits = dataBits;
	}
	public String getStopBits() {
		return stopBits;
	}
	public void setStopBits( String stopBits ) {
		this.stopBits = stopBits;
	}
	public String getFlowControl() {
		return this.flowControl;
	}
	public void setFlowControl( String flowControl ) {
		this.flowControl = flowControl;
	}
	public EnumTipoChip getTipoChip() {
		return tipoChip;
	}
	public void setTipoChip( EnumTipoChip tipoChip ) {
		this.tipoChip = tipoChip;
	}
	public String getStartAddr() {
		return startAddr;
	}
	public void setStartAddr( String startAddr ) {
		this.startAddr = startAddr;
	}
	public String getEndAddr() {
		return endAddr;
	}
	public void setEndAddr( String endAddr ) {
		this.endAddr = endAddr;
	}
	public String getNomeArquivo() {
		return nomeArquivo;
	}
	public void setNomeArquivo( String nomeArquivo ) {
		this.nomeArquivo = nomeArquivo;
	}
	public Byte getCabecalho() {
		return cabecalho;
	}
	public void setCabecalho( Byte cabecalho ) {
		this.cabecalho = cabecalho;
	}
	public EnumConfigEspressif getConfigEspressif() {
		return configEspressif;
	}
	public void setConfigEspressif( EnumConfigEspressif configEspressif ) {
		this.configEspressif = configEspressif;
	}
	/**
	 * 0 for every constant except ASD_400, unless setIndexProduto has changed it at runtime.
	 */
	public int getIndexProduto() {
		return indexProduto;
	}
	public void setIndexProduto( int indexProduto ) {
		this.indexProduto = indexProduto;
	}

	/**
	 * Eight-byte array held once at class level, not per constant. The field is not final, so
	 * every reader sees whatever array was assigned here last.
	 */
	public static byte[] CHAVE_DE_CONEXAO = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	// Prefixa o nome da imagem com a pasta de figuras dos equipamentos
	private static String buildPhotoPath( String s ) {

	   // Runs while each constant is being constructed, so the UtilPacotes singleton must be
	   // obtainable during this enum's class initialization. Prefix and name are joined with no
	   // separator: a prefix "img/" and "QC_100.png" give "img/QC_100.png", so any separator has
	   // to be part of the returned prefix.
	   return UtilPacotes.getUtilPacotes().getPathFigurasEquipamentos() + s;
	}
}
