/*
 * Mutable coin entry with a check flag, defaulting to empty strings and zero.
 */
package an.osintsev.allcoinrus;

class HaveUser {

    int idMonet=0;
    String NameMonet="";
    String Pic="";
    String Razdel="";
    boolean check=false;
    String YearMint="";
    float price=0.0F;

}
