/*
 * Holds my_count, my_quality, my_comment, my_price, my_raznovid and my_list, starting as zeros and
 * empty strings.
 */
package an.osintsev.allcoinrus;

class BackupMonet {
    Integer my_count;
    Integer my_quality;
    String my_comment;
    String my_price;
    Integer my_raznovid;
    String my_list;

    BackupMonet() {
        my_count = 0;
        my_quality = 0;
        my_comment = "";
        my_price = "";
        my_raznovid = 0;
        my_list = "";
    }
}
