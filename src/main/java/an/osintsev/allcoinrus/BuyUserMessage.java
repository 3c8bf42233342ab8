/*
 * Holds one buy-notice entry for a coin: its id, name, mint year, section, picture, comment,
 * price, contact email, quality grade and a creation time in epoch milliseconds. The full
 * constructor stamps that time with the current clock. The empty constructor leaves every field at
 * its default, so code that builds an entry from stored data has to set the time through
 * setMessageTime afterwards. All other members only read or replace a single field.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class BuyUserMessage {

    private int idmonet;
    private String messageNameMonet;
    private String messageYearMint;
    private String messageRazdel;
    private String messagePic;
    private String messageComment;
    private float messagePrice;
    private long messageTime;
    private String messageEmail;
    private int qulity;

    public BuyUserMessage(){

    }

    /**
     * Parameters map one-to-one onto fields in this order, and no value is checked or trimmed, so
     * nulls and any price, including zero or a negative one, are kept as given.
     */
    public BuyUserMessage(int id_monet, String nameM,String year, String razdel, String pic, String comment, float price, String email, int quality) {
        this.idmonet=id_monet;
        this.messageNameMonet=nameM;
        this.messageYearMint=year;
        this.messageRazdel=razdel;
        this.messagePic=pic;
        this.messageComment=comment;
        this.messagePrice=price;
        // Milliseconds since the epoch at construction, the same scale System.currentTimeMillis
        // uses.
        this.messageTime= new Date().getTime();
        this.messageEmail=email;
        this.qulity=quality;
    }

    public int getMessageQulity() {
        return qulity;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageYearMint() {
        return messageYearMint;
    }

    public int getidMonet() {
        return idmonet;
    }

    public String getmessageComment(){ return messageComment;}

    public String getmessageEmail(){ return messageEmail;}

    public String getmessageNameMonet(){return messageNameMonet;}

    public String getmessagePic(){return messagePic;}

    public float getmessagePrice(){return messagePrice;}

    public String getmessageRazdel(){return messageRazdel;}

    public void setMessageQulity(int quality){
        this.qulity=quality ;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime=messageTime;
    }

    public void setidMonet(int id){ idmonet=id;}

    public void setmessageComment(String comment){ messageComment=comment;}

    public void setmessageEmail(String email){ messageEmail=email;}

    public void setmessageNameMonet(String name){ messageNameMonet=name;}

    public void setmessagePic(String pic){ messagePic=pic;}

    public void setmessagePrice(float price){ messagePrice=price;}

    public void setmessageRazdel(String razdel){ messageRazdel=razdel;}

    public void setmessageYearMint(String year){ messageYearMint=year;}
}
