/*
 * A plain holder for five text values, familia, name, city, adres and link, read and written
 * through lowercase getters and setters that do no checks.
 */
package an.osintsev.allcoinrus;

public class BannedMessage {
    private String familia;
    private String name;
    private String city;
    private String adres;
    private String link;
    /**
     * Leaves all five fields null until the setters run; the other constructor fills them in one
     * step.
     */
    public BannedMessage() {
    }


    public BannedMessage(String familia, String name, String city, String adres, String link) {
        this.familia = familia;
        this.name = name;
        this.city = city;
        this.adres = adres;
        this.link = link;
    }

    public String getfamilia(){

        return familia;
    }
    public String getname(){
        return name;
    }
    public String getcity(){
        return city;
    }
    public String getadres(){
        return adres;
    }
    public String getlink(){
        return link;
    }
    public void setfamilia(String text){
        familia=text;
    }
    public void setname(String text){
        name=text;
    }
    public void setcity(String text){
        city=text;
    }
    public void setadres(String text){
        adres=text;
    }
    public void setlink(String text){
        link=text;
    }
}
