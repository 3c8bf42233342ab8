package an.osintsev.allcoinrus;

// информация о серии
class SeriaList {
    String date="";
    String price="";
    String remark="";
    Integer img_q=0;
}
