/*
 * One catalog entry as parsed from the XML, with empty-string defaults and an unticked check flag.
 */
package an.osintsev.allcoinrus;

class RaznovidRFList {
    String nameavers="";
    String namerevers="";
    String vf="";
    String namereversaeol="";
    String nameaversaeol="";
    String infoavers="";
    String inforevers="";
    String revers="";
    String avers="";
    boolean check=false;
}
