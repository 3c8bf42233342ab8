package an.osintsev.allcoinrus;

public class StrikeMessage {
    Integer strike = 0;

    /**
     * The no-argument constructor leaves strike at 0.
     */
    public StrikeMessage() {

    }

    public StrikeMessage(Integer strike1) {
        Integer strike2 = 0;
        strike = strike1;
    }

    public Integer getStrike() {
        return strike;
    }

    public void setStrike(Integer value) {
        this.strike = value;
    }
}
