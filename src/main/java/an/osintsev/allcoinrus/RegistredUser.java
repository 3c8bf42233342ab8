/*
 * Holds one participant row as filled by FillDate, with non-null defaults.
 */
package an.osintsev.allcoinrus;

class RegistredUser {
    String uID="";
    String username="";
    String email="";
    String foto="";
    long date=0L;
    Integer number=0;
    Boolean aproved=false;
    Boolean winner=false;
}
