package unnamed;

/**
 * Bus event: the hardware meter link was lost; isPulsar tells a Pulsar meter from a Galsaren one.
 */
public class PulsarState {
    private final boolean pulsar;

    public PulsarState(boolean pulsar) {
        this.pulsar = pulsar;
    }

    public boolean isPulsar() {
        return pulsar;
    }
}
