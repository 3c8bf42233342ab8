/*
 * Holds a report text with the author's name, photo and rating, plus a creation time in
 * milliseconds. The no-argument constructor leaves every field unset, while the four-argument one
 * fills all of them and stamps the time. Setters can overwrite any field afterwards.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class ReportMessage {
    private String Report;
    private String messageFoto;
    private String UserName;
    private long messageTime;
    private Integer messageRaiting;

    public ReportMessage() {    }

    public ReportMessage(String message, String user, String userfoto, Integer raiting) {
        UserName=user;
        messageFoto=userfoto;
        Report = message;
        messageRaiting = raiting;
        // Epoch milliseconds at construction, the same value System.currentTimeMillis gives.
        messageTime = new Date().getTime();
    }

    public String getMessageFoto() {
        return messageFoto;
    }

    public Integer getMessageRaiting() {
        return messageRaiting;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getReport() {
        return Report;
    }

    public String getUserName() {
        return UserName;
    }

    public void setMessageFoto(String messageFoto) {
        this.messageFoto = messageFoto;
    }

    public void setMessageRaiting(Integer messageRaiting) {
        this.messageRaiting = messageRaiting;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setReport(String report) {
        Report = report;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
