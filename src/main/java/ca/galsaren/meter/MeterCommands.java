package ca.galsaren.meter;

import ca.galsaren.meter.util.Utils;

import java.nio.charset.Charset;

/**
 * Builds the frames the app sends to the meter (framing in Utils.buildCommand). Command bytes:
 * 'E' enable the meter, 'D' disable it, 'j' ask for its status (answered by a 'J' report), 'P'
 * start printing a large block (answered by a printer status 'F' report), 'T' one chunk of the
 * block's text, 'L' one printer line.
 */
class MeterCommands {
    static final byte ENABLE_METER = 'E';
    static final byte DISABLE_METER = 'D';
    static final byte GET_METER_STATUS = 'j';
    static final byte PRINT_LARGE_BLOCK = 'P';
    static final byte PRINT_CHUNK = 'T';
    static final byte PRINT_LINE = 'L';

    private static final byte METER_STATUS_REPORT = 'J';
    private static final byte PRINTER_STATUS_REPORT = 'F';
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private MeterCommands() {
    }

    static boolean isCommand(byte cmd) {
        return cmd == ENABLE_METER || cmd == DISABLE_METER || cmd == GET_METER_STATUS
                || cmd == PRINT_LARGE_BLOCK || cmd == PRINT_CHUNK || cmd == PRINT_LINE;
    }

    static byte[] buildEnableMeter() {
        return Utils.buildCommand(ENABLE_METER, new byte[0]);
    }

    static byte[] buildDisableMeter() {
        return Utils.buildCommand(DISABLE_METER, new byte[0]);
    }

    static byte[] buildGetMeterStatus() {
        CommandFilter.expectReport(METER_STATUS_REPORT);
        return Utils.buildCommand(GET_METER_STATUS, new byte[0]);
    }

    static byte[] buildPrintLargeBlock() {
        CommandFilter.expectReport(PRINTER_STATUS_REPORT);
        return Utils.buildCommand(PRINT_LARGE_BLOCK, new byte[0]);
    }

    /**
     * A chunk goes as a text block (Utils.getTextBlock), at most 254 characters.
     */
    static byte[] buildChunkCommand(String chunk) {
        return Utils.buildCommand(PRINT_CHUNK, Utils.getTextBlock(chunk).getBytes(ASCII));
    }

    static byte[] buildLineCommand(String line) {
        return Utils.buildCommand(PRINT_LINE, line.getBytes(ASCII));
    }
}
