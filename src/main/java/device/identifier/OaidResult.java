/*
 * Holds an OAID and its tracking-limit flag, and the type decides how toString prints them.
 */
package device.identifier;

public class OaidResult {

    // only type 0 prints the OAID fields in toString()
    public final int type;
    public String oaid;
    public boolean isTrackLimit;

    /**
     * With a non-zero type, oaid stays null and toString falls back to the Object form.
     */
    public OaidResult(int type) {
        this.type = type;
    }

    public OaidResult(String oaid, boolean isTrackLimit) {
        this.type = 0;
        this.oaid = oaid;
        this.isTrackLimit = isTrackLimit;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                return new StringBuilder("Result{oaid='").append(this.oaid)
                        .append('\'').append(", isTrackLimit=").append(this.isTrackLimit).append('}').toString();
            default:
                return super.toString();
        }
    }
}
