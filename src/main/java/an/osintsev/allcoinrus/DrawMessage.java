/*
 * Data holder with private fields and pass-through getters and setters. The full constructor
 * stores every argument and stamps createTime with the current time. The empty constructor leaves
 * the strings and the boxed price and status null, aproved false, and the ints and createTime 0.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class DrawMessage {


    private String mainText;
    private String endDateText;
    private String messageText;

    private String messageUser;
    private int typeUser;
    private String urlUser;
    private String messageUid;
    /**
     * Boxed, so it can be null, for example after the empty constructor runs.
     */
    private Integer status;
    private String foto1;

    /**
     * Boxed like status; unboxing a null price into an int throws NullPointerException.
     */
    private Integer price;
    private String urlShow;
    private boolean aproved;
    private int maxreg;

    /**
     * Milliseconds since the epoch; it is only set by the full constructor or setCreateTime.
     */
    private long createTime;

    /**
     * Leaves every field at its Java default.
     */
    public DrawMessage() {
    }

    /**
     * price and status are both Integer, and foto1 and urlShow both String, so swapping either
     * pair still compiles. urlUser comes before typeUser here, unlike the field order. createTime
     * is not a parameter.
     */
    public DrawMessage(String mainText, String endDateText, String messageText,  String messageUser, String urlUser, int typeUser, String messageUid, Integer price, Integer status, String foto1, String urlShow, boolean aproved, int maxreg) {
        this.mainText = mainText;
        this.endDateText = endDateText;
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.urlUser = urlUser;
        this.typeUser = typeUser;
        this.price = price;
        this.status = status;
        // createTime is the time of construction, not a value passed in.
        this.createTime = new Date().getTime();
        this.messageUid = messageUid;
        this.foto1 = foto1;
        this.urlShow = urlShow;
        this.aproved=aproved;
        this.maxreg=maxreg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMainText() {
        return mainText;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public boolean getaproved() {
        return aproved;
    }

    public String getendDateText() {
        return endDateText;
    }
    public String getfoto1() {
        return foto1;
    }

    public int getmaxreg() {
        return maxreg;
    }
    public String getmessageUid() {
        return messageUid;
    }

    /**
     * Returns null for an object made with the empty constructor unless setprice was called.
     */
    public Integer getprice() {
        return price;
    }

    /**
     * Can be null in the same way as getprice.
     */
    public Integer getstatus() {
        return status;
    }

    public int gettypeUser() {
        return typeUser;
    }

    public String geturlShow() {
        return urlShow;
    }

    public String geturlUser() {
        return urlUser;
    }

    /**
     * Allows the stamped construction time to be replaced.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setFoto1(String foto1) {
        this.foto1 = foto1;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public void setaproved(boolean aproved) {
        this.aproved = aproved;
    }

    public void setendDateText(String endDateText) {
        this.endDateText = endDateText;
    }

    public void setmaxreg(int maxreg) {
        this.maxreg = maxreg;
    }
    public void setmessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public void setprice(Integer price) {
        this.price = price;
    }

    public void setstatus(Integer status) {
        this.status = status;
    }
    public void settypeUser(int typeUser) {
        this.typeUser = typeUser;
    }

    public void seturlShow(String urlShow) {
        this.urlShow = urlShow;
    }

    public void seturlUser(String urlUser) {
        this.urlUser = urlUser;
    }


}
