/*
 * Mutable per-coin record whose fields default to empty strings, zero and false.
 */
package an.osintsev.allcoinrus;

class ByiUser {

    int idMonet=0;
    String NameMonet="";
    String Pic="";
    String Razdel="";
    String YearMint="";
    String comment="";
    float price =0;
    boolean check =  false;
    int qulity=0;
}
