package ado.com.nax.models;

/**
 * Holds raw ESC/POS command bytes: 0x1B is ESC and 0x1D is GS. Every caller shares these array
 * instances, so changing an element changes that command everywhere it is sent.
 */
public class ESCPOSCommands {
    /**
     * Private so the class is used only for its constants.
     */
    private ESCPOSCommands() {

    }

    /**
     * Same single byte as CTL_LF (10 is 0x0A). This field is not final, so it can be reassigned.
     */
    public static byte[] FEED_LINE = {10};
    public static final byte[] CTL_LF = {0x0A};                            /* Print and line feed */
    /* Beeper */
    public static final byte[] BEEPER = {0x1B, 0x42, 0x05, 0x09};

    /* Line Spacing */
    public static final byte[] LINE_SPACE_24 = {0x1B, 0x33, 0x18};
    /**
     * ESC 3 n sets line spacing to n dots: 0x18 is 24 and 0x1E is 30.
     */
    public static final byte[] LINE_SPACE_30 = {0x1B, 0x33, 0x1E};

    /* Bit image mode */
    public static byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33, -128, 0};

    /* Hardware */
    public static final byte[] HW_INIT = {0x1B, 0x40};                        /* Clear data in buffer and reset modes */
    public static final byte[] CD_KICK_2 = {0x1B, 0x70, 0x00};                /* Cash drawer kick, pin 2 */
    public static final byte[] CD_KICK_5 = {0x1B, 0x70, 0x01};                /* Cash drawer kick, pin 5 */
    public static final byte[] PAPER_FULL_CUT = {0x1D, 0x56, 0x00};            /* Full cut paper */
    public static final byte[] PAPER_PART_CUT = {0x1D, 0x56, 0x01};            /* Partial cut paper */

    /* Text format */
    public static final byte[] TXT_NORMAL = {0x1B, 0x21, 0x00};                /* Normal text */
    /**
     * ESC ! n sets the whole print mode in one byte, so these replace one another rather than add
     * up. 0x30 is 0x10 | 0x20, which is double height and double width together.
     */
    public static final byte[] TXT_2HEIGHT = {0x1B, 0x21, 0x10};            /* Double height text */
    public static final byte[] TXT_2WIDTH = {0x1B, 0x21, 0x20};                /* Double width text */
    public static final byte[] TXT_4SQUARE = {0x1B, 0x21, 0x30};            /* Quad area text */

    public static final byte[] TXT_UNDERL_OFF = {0x1B, 0x2D, 0x00};            /* Underline font OFF */
    public static final byte[] TXT_UNDERL_ON = {0x1B, 0x2D, 0x01};            /* Underline font 1-dot ON */
    public static final byte[] TXT_UNDERL2_ON = {0x1B, 0x2D, 0x02};            /* Underline font 2-dot ON */
    public static final byte[] TXT_BOLD_OFF = {0x1B, 0x45, 0x00};            /* Bold font OFF */
    public static final byte[] TXT_BOLD_ON = {0x1B, 0x45, 0x01};            /* Bold font ON */
    public static final byte[] TXT_FONT_A = {0x1B, 0x4D, 0x00};            /* Font type A */
    public static final byte[] TXT_FONT_B = {0x1B, 0x4D, 0x01};            /* Font type B */

    /**
     * ESC a n takes effect only when it is sent at the start of a line.
     */
    public static final byte[] TXT_ALIGN_LT = {0x1B, 0x61, 0x00};            /* Left justification */
    public static final byte[] TXT_ALIGN_CT = {0x1B, 0x61, 0x01};            /* Centering */
    public static final byte[] TXT_ALIGN_RT = {0x1B, 0x61, 0x02};            /* Right justification */

    /* Char code table */
    public static final byte[] CHARCODE_PC437 = {0x1B, 0x74, 0x00};        /* USA: Standard Europe */
    public static final byte[] CHARCODE_JIS = {0x1B, 0x74, 0x01};            /* Japanese Katakana */
    public static final byte[] CHARCODE_PC850 = {0x1B, 0x74, 0x02};        /* Multilingual */
    public static final byte[] CHARCODE_PC860 = {0x1B, 0x74, 0x03};        /* Portuguese */
    public static final byte[] CHARCODE_PC863 = {0x1B, 0x74, 0x04};        /* Canadian-French */
    public static final byte[] CHARCODE_PC865 = {0x1B, 0x74, 0x05};        /* Nordic */
    public static final byte[] CHARCODE_WEU = {0x1B, 0x74, 0x06};
    public static final byte[] CHARCODE_GREEK = {0x1B, 0x74, 0x07};
    public static final byte[] CHARCODE_HEBREW = {0x1B, 0x74, 0x08};
    /**
     * The table number jumps from 0x08 to 0x10 here, so table numbers cannot be worked out from
     * position in this list.
     */
    public static final byte[] CHARCODE_PC1252 = {0x1B, 0x74, 0x10};        /* Western European Windows Code Set */
    public static final byte[] CHARCODE_PC866 = {0x1B, 0x74, 0x12};        /* Cirillic */
    public static final byte[] CHARCODE_PC852 = {0x1B, 0x74, 0x13};        /* Latin 2 */
    public static final byte[] CHARCODE_PC858 = {0x1B, 0x74, 0x14};        /* Euro */
    public static final byte[] CHARCODE_THAI42 = {0x1B, 0x74, 0x15};        /* Thai character code 42 */
    public static final byte[] CHARCODE_THAI11 = {0x1B, 0x74, 0x16};        /* Thai character code 11 */
    public static final byte[] CHARCODE_THAI13 = {0x1B, 0x74, 0x17};        /* Thai character code 13 */
    public static final byte[] CHARCODE_THAI14 = {0x1B, 0x74, 0x18};        /* Thai character code 14 */
    public static final byte[] CHARCODE_THAI16 = {0x1B, 0x74, 0x19};        /* Thai character code 16 */
    public static final byte[] CHARCODE_THAI17 = {0x1B, 0x74, 0x1A};        /* Thai character code 17 */
    public static final byte[] CHARCODE_THAI18 = {0x1B, 0x74, 0x1B};        /* Thai character code 18 */

    /* Barcode format */
    public static final byte[] BARCODE_TXT_OFF = {0x1D, 0x48, 0x00};        /* HRI barcode chars OFF */
    public static final byte[] BARCODE_TXT_ABV = {0x1D, 0x48, 0x01};        /* HRI barcode chars above */
    public static final byte[] BARCODE_TXT_BLW = {0x1D, 0x48, 0x02};        /* HRI barcode chars below */
    public static final byte[] BARCODE_TXT_BTH = {0x1D, 0x48, 0x03};        /* HRI barcode chars both above and below */
    public static final byte[] BARCODE_FONT_A = {0x1D, 0x66, 0x00};        /* Font type A for HRI barcode chars */
    public static final byte[] BARCODE_FONT_B = {0x1D, 0x66, 0x01};        /* Font type B for HRI barcode chars */
    public static final byte[] BARCODE_HEIGHT = {0x1D, 0x68, 100};            /* Barcode Height [1-255] */
    public static final byte[] BARCODE_WIDTH = {0x1D, 0x77, 3};            /* Barcode Width  [2-6] */
    /**
     * With GS k and m from 0 to 6, the barcode data and a closing 0 byte must follow these three
     * bytes.
     */
    public static final byte[] BARCODE_UPC_A = {0x1D, 0x6B, 0x00};            /* Barcode type UPC-A */
    public static final byte[] BARCODE_UPC_E = {0x1D, 0x6B, 0x01};            /* Barcode type UPC-E */
    public static final byte[] BARCODE_EAN13 = {0x1D, 0x6B, 0x02};            /* Barcode type EAN13 */
    public static final byte[] BARCODE_EAN8 = {0x1D, 0x6B, 0x03};            /* Barcode type EAN8 */
    public static final byte[] BARCODE_CODE39 = {0x1D, 0x6B, 0x04};        /* Barcode type CODE39 */
    public static final byte[] BARCODE_ITF = {0x1D, 0x6B, 0x05};            /* Barcode type ITF */
    public static final byte[] BARCODE_NW7 = {0x1D, 0x6B, 0x06};           /* Barcode type NW7 */

    /* Printing Density */
    public static final byte[] PD_N50 = {0x1D, 0x7C, 0x00};                /* Printing Density -50% */
    /**
     * GS | n steps by one per 12.5%, with 4 as 0%. The plus entries below are listed from 8 down
     * to 5.
     */
    public static final byte[] PD_N37 = {0x1D, 0x7C, 0x01};                /* Printing Density -37.5% */
    public static final byte[] PD_N25 = {0x1D, 0x7C, 0x02};                /* Printing Density -25% */
    public static final byte[] PD_N12 = {0x1D, 0x7C, 0x03};                /* Printing Density -12.5% */
    public static final byte[] PD_0 = {0x1D, 0x7C, 0x04};                /* Printing Density  0% */
    public static final byte[] PD_P50 = {0x1D, 0x7C, 0x08};                /* Printing Density +50% */
    public static final byte[] PD_P37 = {0x1D, 0x7C, 0x07};                /* Printing Density +37.5% */
    public static final byte[] PD_P25 = {0x1D, 0x7C, 0x06};                /* Printing Density +25% */
    public static final byte[] PD_P12 = {0x1D, 0x7C, 0x05};                /* Printing Density +12.5% */
}
