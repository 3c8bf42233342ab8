/*
 * Mutable holder for a strike count, zero unless set through the constructor or setStrike.
 */
package an.osintsev.allcoinrus;

public class StrikeMessage {
    Integer strike = 0;

    public StrikeMessage() {

    }

    public StrikeMessage(Integer strike) {
        this.strike = strike;
    }

    public Integer getStrike() {
        return strike;
    }

    public void setStrike(Integer value) {
        this.strike = value;
    }
}
