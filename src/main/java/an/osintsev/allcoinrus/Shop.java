/*
 * Mutable record with package-level fields; id defaults to -1, the others to zero or empty.
 */
package an.osintsev.allcoinrus;

class Shop {
  int value=0;
  int Money=0;
  String name="";
  String caption="";
  int type=0;
  Long prize=0L;
  int id=-1;
}
