package ca.galsaren.meter.enums;

/**
 * States of the meter's printer, as the digit of a printer status report ('F') gives them.
 */
public enum PrinterStatus {
    UNAVAILABLE(0),
    BUSY(1),
    READY(2);

    private final int value;

    PrinterStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
