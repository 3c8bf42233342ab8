/*
 * Holds one variety's catalog fields and ownership flag; every string starts empty and check
 * starts false.
 */
package an.osintsev.allcoinrus;

class RaznovidList{
	String namerevers,nameavers,vf,xf,fedorin,inforevers,infoavers,revers,avers;
	boolean check;
	public RaznovidList(){
		namerevers="";
		nameavers="";
		vf="";
		xf="";
		fedorin="";
		inforevers="";
		infoavers="";
		revers="";
		avers="";
		check=false;
	}

}
