/*
 * Mutable history entry with price, type, two texts and a timestamp.
 */
package an.osintsev.allcoinrus;

class HistoryUser {

    int messagePrice=0;
    int type=0;
    String MainText="";
    String CaptionText="";
    long messageTime=0L;

}
