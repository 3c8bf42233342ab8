/*
 * Plain data holder for a contact entry: UID, last text, name, photo URL, status and a time in
 * milliseconds. Getters and setters pass values straight through without checks. The full
 * constructor stamps the current time, while the empty one leaves every field at its default
 * value.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class ContactMessage {
    private String LastText;
    private String unID;
    private String userName;
    private String userFoto;
    private int status;
    private long messageTime;

    /**
     * Leaves the strings null and status and messageTime at 0.
     */
    public ContactMessage() {
    }

    public ContactMessage(String mUid, String mLastText, String mName, String mFoto, int istatus) {
        this.unID = mUid;
        this.LastText = mLastText;
        this.userName = mName;
        this.userFoto = mFoto;
        this.status = istatus;
        // The time is the moment of construction, in milliseconds since the epoch, and is not a
        // parameter.
        this.messageTime = new Date().getTime();
    }



    public String getLastText() {
        return LastText;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getstatus() {
        return status;
    }

    public String getunID() {
        return unID;
    }
    public String getuserFoto() {
        return userFoto;
    }
    public String getuserName() {
        return userName;
    }

    public void setLastText(String LastText) {
        this.LastText = LastText;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setstatus(int status) {
        this.status = status;
    }

    public void setunID(String unID) {
        this.unID = unID;
    }
    public void setuserFoto(String userFoto) {
        this.userFoto = userFoto;
    }
    public void setuserName(String userName) {
        this.userName = userName;
    }
}
