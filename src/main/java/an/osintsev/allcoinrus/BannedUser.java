/*
 * Holds name, city, adres and link, all set to empty strings by the constructor.
 */
package an.osintsev.allcoinrus;

class BannedUser {
    String name;
    String city;
    String adres;
    String link;
    BannedUser(){
        this.name="";
        this.city="";
        this.adres="";
        this.link="";
    }
}
