package an.osintsev.allcoinrus;

/**
 * Mutable holder. Strings start empty and numbers at 0, never null on creation.
 */
class ChatUser {



    String messageText="";
    String messageUser="";
    String messageEmail="";
    String messageFoto="";
    long messageTime=0;
    int user=0; //0 -анонимный, 1-подписчик, ставит его, 2- админ ставит всем
    int type=0;
    String messageUid="";
    String chat_id="";

}
