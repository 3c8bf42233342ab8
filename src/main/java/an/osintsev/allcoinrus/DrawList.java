/*
 * Mutable record with non-null defaults; aproved starts true and status is a boxed Integer that
 * starts at 0.
 */
package an.osintsev.allcoinrus;

class DrawList {
    String iD = "";
    String mainText = "";
    String endDateText = "";
    String messageText = "";
    String messageUser = "";
    int typeUser = 0;
    String urlUser = "";
    String messageUid = "";
    Integer status = 0;
    String urlShow = "";
    int price = 0;
    boolean aproved = true;
    int maxreg = 0;
    String foto1 = "";
    long createTime = 0;
}
