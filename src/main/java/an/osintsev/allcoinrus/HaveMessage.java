/*
 * Holds one coin message: coin id, name, year, section, picture, comment, price, sender email and
 * creation time. The full constructor fills every field and stamps messageTime with the current
 * clock. The no-argument constructor leaves all fields at their defaults, to be filled through the
 * setters.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class HaveMessage {
  private String messageNameMonet;
  private String messageYearMint;//Год выпуска
  private String messageRazdel;
  private String messagePic;
  private String messageComment;
  private float messagePrice;
  private long messageTime;
  private String messageEmail;
  private int idmonet;


    /**
     * Leaves the strings null and the price, id and messageTime at zero until setters run.
     */
    public HaveMessage()
    {
        super();
    }

    public HaveMessage(int id_monet, final String message_name_monet, String year, String razdel,
                       String pic, String comment, float messageprice,
                       final String message_email) {
        super();
        idmonet=id_monet;
        messageNameMonet = message_name_monet;
        messageYearMint=year;
        messageRazdel=razdel;
        messagePic=pic;
        messageComment=comment;
        messagePrice=messageprice;
        // Creation time in epoch milliseconds, taken from the device clock when the object is
        // built.
        Date date = new Date();
        messageTime=date.getTime();
        messageEmail=message_email;
    }

    public int getidMonet(){
        return idmonet;
    }

  public String getmessageNameMonet() {
        return messageNameMonet;
    }

    public String getMessageYearMint() {
        return messageYearMint;
    }

    public String getmessageRazdel() {
        return messageRazdel;
    }

    public String getmessagePic() {
        return messagePic;
    }

    public String getmessageComment() {
        return  messageComment;
    }

    public float getmessagePrice() {
        return messagePrice;
    }

    public long getMessageTime() {
        return messageTime;
    }

  public String getmessageEmail() {
        return messageEmail;
    }

    public void setidMonet(int i){
        idmonet=i;
    }


  public void setmessageNameMonet(String v) {
         messageNameMonet = v;
    }

    public void setmessageYearMint(String n) {
        messageYearMint = n;
    }

    public void setmessageRazdel(String n) {
        messageRazdel = n;
    }

    public void setmessagePic(String n) {
        messagePic = n;
    }

    public void setmessageComment(String n) {
        messageComment = n;
    }

    public void setmessagePrice(float n) {
        messagePrice = n;
    }

  /**
   * Overrides the timestamp set at construction.
   */
  public void setMessageTime(long messageTime) {
    this.messageTime = messageTime;
  }

  public void setmessageEmail(String v) {
    messageEmail = v;
  }

}
