/*
 * Holds one user's entry for a coin: country, name, photo, email, comment, price, uid and a
 * millisecond timestamp, read and written through getters and setters.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class WantMessage {

    private String messageCountry;
	private String messageUser;
    private String messageFoto;
    private String messageEmail;
    private String messageComment;
    private String messageUid;
    private float messagePrice;
    private long messageTime;

    /**
     * Leaves every string null and the price and time at 0 until the setters fill them.
     */
    public WantMessage() {
    }

    /**
     * Sets the time to the current clock in milliseconds. The email can be set only here, because
     * there is no setter for it.
     */
    public WantMessage(String user_country, String user, String email, String foto, String comment, float price, String uid) {
    	messageCountry = user_country;
        messageUser = user;
        messageEmail = email;
        messageFoto = foto;
        messageComment = comment;
        messagePrice = price;
        messageTime = new Date().getTime();
        messageUid = uid;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public String getmessageCountry() {
        return messageCountry;
    }
    public String getmessageComment() {
        return messageComment;
    }

    public float getmessagePrice() {
        return messagePrice;
    }

    public String getMessageEmail() {
        return messageEmail;
    }

    public String getmessageUid() {
        return messageUid;
    }
    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageFoto() {
        return messageFoto;
    }
    
    /**
     * Replaces the time the full constructor stamped, for example with a time read from stored
     * data.
     */
    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageFoto(String foto) {
        this.messageFoto = foto;
    }

    public void setMessageUser(String user) {
        this.messageUser = user;
    }

    public void setmessageComment(String comment) {
        this.messageComment = comment;
    }

    public void setmessageCountry(String country) {
        this.messageCountry = country;
    }
    
    public void setmessagePrice(float price) {
        this.messagePrice = price;
    }
    
    public void setmessageUid(String uid) {
        this.messageUid = uid;
    }
}
