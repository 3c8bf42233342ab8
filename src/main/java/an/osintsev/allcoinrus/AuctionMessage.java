/*
 * A bean for one notice with the same fields as AuctionList except the ID, each reachable through
 * a getter and a setter. The full constructor takes the text, user, flag, type, app, status and
 * photo values and stamps both timestamps with the current time. The empty constructor leaves
 * every field at its Java default until setters fill it. Accessor names mix casing, such as
 * getMainText beside getapp, and must be called as spelled.
 */
package an.osintsev.allcoinrus;

import java.util.Date;

public class AuctionMessage {
    private String descriptionText;
    private String mainText;
    private String messageUser;
    private String messageText;
    private String messageFoto;
    private String lastMessage;
    private int type;
    private Integer app;
    private Integer status;
    private long createTime;
    private long updateTime;
    private String messageUid;
    private String foto1;
    private String foto2;
    private String foto3;
    private boolean chat;

    /**
     * Leaves strings and the Integer fields null, the long and int fields 0, and chat false.
     */
    public AuctionMessage() {
    }

    /**
     * The argument order differs from the field order: chat and type come before messageUid. app
     * and status are boxed Integers, so null is accepted and stored.
     */
    public AuctionMessage(String mainText_, String descriptionText_, String messageText_, String messageUser_, String messageFoto_, String lastMessage_, boolean chat_, int type_, String messageUid_, Integer app_, Integer status_, String foto1_, String foto2_, String foto3_) {
        descriptionText = descriptionText_;
        mainText =mainText_;
        messageText = messageText_;
        messageUser = messageUser_;
        messageFoto = messageFoto_;
        lastMessage=lastMessage_;
        chat = chat_;
        type=type_;
        app=app_;
        status=status_;
        // Two separate Date reads, so createTime and updateTime can differ by a millisecond if the
        // clock ticks between them. Both hold milliseconds since the epoch.
        createTime=new Date().getTime();
        updateTime=new Date().getTime();
        messageUid = messageUid_;
        foto1=foto1_;
        foto2=foto2_;
        foto3=foto3_;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescriptionText() {
        return descriptionText;
    }


    public String getMainText() {
        return mainText;
    }

    public String getMessageFoto() {
        return messageFoto;
    }


     public String getMessageText() {
        return messageText;
    }


    public String getMessageUser() {
        return messageUser;
    }

    public long getUpdateTime() {
        return updateTime;
    }
    /**
     * Can return null when the empty constructor was used and setapp was never called.
     */
    public Integer getapp() {
        return app;
    }

    public boolean getchat() {
        return chat;
    }

    public String getfoto1() {
        return foto1;
    }
    public String getfoto2() {
        return foto2;
    }
    public String getfoto3() {
        return foto3;
    }
    public String getlastMessage() {
        return lastMessage;
    }
    public String getmessageUid() {
        return messageUid;
    }

    /**
     * Can return null when the empty constructor was used or a null status was passed in.
     */
    public Integer getstatus() {
        return status;
    }
    public int gettype() {
        return type;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }
    public void setFoto1(String foto1) {
        this.foto1 = foto1;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setMessageFoto(String messageFoto) {
        this.messageFoto = messageFoto;
    }


     public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public void setapp(Integer app) {
        this.app = app;
    }

    public void setchat(boolean chat) {
        this.chat = chat;
    }

    public void setfoto2(String foto2) {
        this.foto2 = foto2;
    }
    public void setfoto3(String foto3) {
        this.foto3 = foto3;
    }

    public void setlastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
    public void setmessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public void setstatus(Integer status) {
        this.status = status;
    }
    public void settype(int type) {
        this.type = type;
    }
}
