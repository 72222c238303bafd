/*
 * Holds fixed flash settings for each product model: flash mode, frequency and size, and four
 * hex-text offsets for the boot, partition, wifi and OTA images. Each constant passes seven
 * strings to the constructor, and plain getters return them unchanged, so callers receive the text
 * exactly as written.
 */
package br.com.brisaro.bootloader.enums;

public enum EnumConfigEspressif {
    
    /**
     * All nine rows share the first five values and differ only in the last two offsets. Within
     * each row the offsets rise, e.g. 0x1000 < 0x8000 < 0x20000 < 0x3AC000, and 0x3AC000
     * (3,850,240) stays below 4MB (0x400000).
     */
    ME_05_WB("dio", "40m", "4MB", "0x1000", "0x8000", "0x10000", "0x39C000"),
    ACTIVE_FULL_32("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    MB_01("dio", "40m", "4MB", "0x1000", "0x8000", "0x10000", "0x39C000"),
    SMARTCLOUD_32("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    SMARTCLOUD_20("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    M300_FLEX("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    ECR_10W("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    ACTIVE_8W("dio", "40m", "4MB", "0x1000", "0x8000", "0x20000", "0x3AC000"),
    /**
     * Unlike the other rows, this OTA offset uses lower-case hex digits.
     */
    PEC_1310_C("dio", "40m", "4MB", "0x1000", "0x8000", "0x90000", "0x3e3000");


    private final String flashMode;
    private final String flashFreq;
    private final String flashSize;
    private final String endBootBin;
    private final String endPartBin;
    private final String endWifiBin;
    /**
     * Offsets are stored as strings, not numbers; nothing here parses or checks them.
     */
    private final String endOtaBin;


    EnumConfigEspressif(String flashMode, String flashFreq, String flashSize, String endBootBin, String endPartBin, String endWifiBin, String endOtaBin) {
        this.flashMode = flashMode;
        this.flashFreq = flashFreq;
        this.flashSize = flashSize;
        this.endBootBin = endBootBin;
        this.endPartBin = endPartBin;
        this.endWifiBin = endWifiBin;
        this.endOtaBin = endOtaBin;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public String getFlashFreq() {
        return flashFreq;
    }

    public String getFlashSize() {
        return flashSize;
    }

    public String getEndBootBin() {
        return endBootBin;
    }

    public String getEndPartBin() {
        return endPartBin;
    }

    public String getEndWifiBin() {
        return endWifiBin;
    }

    public String getEndOtaBin() {
        return endOtaBin;
    }

}
