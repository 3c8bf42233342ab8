/*
 * Holds one notice as FillDate copies it from a server object. The constructor sets empty strings
 * and zeros, with app defaulting to 5, so a new instance has no null fields.
 */
package an.osintsev.allcoinrus;

class AuctionList {
    String ID;
    String mainText;
    String descriptionText;
    String messageText;
    String messageUser;
    String messageFoto;
    boolean chat;
    String messageUid;
    String lastMessage;
    int type;
    int app;
    Integer status;
    String foto1;
    String foto2;
    String foto3;
    long createTime;
    long updateTime;

    AuctionList() {
        ID = "";
        mainText="";
        descriptionText="";
        messageText="";
        messageUser = "";
        messageFoto = "";
        lastMessage="";
        chat=false;
        type=0;
        // With app 5, an entry that is not overwritten falls under tab 6 in UpdateShowCountry's
        // filter.
        app=5;
        status=0;
        messageUid = "";
        foto1="";
        foto2="";
        foto3="";
        createTime=0;
        updateTime=0;
    }
}
