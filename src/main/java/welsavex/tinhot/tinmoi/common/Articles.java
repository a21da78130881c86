/*
 * Holds one article's fields as read from an item of the JSON "linfos" array.
 */
package welsavex.tinhot.tinmoi.common;

public class Articles {
    public int lid;
    public int cid;
    public int sid;
    public String url;
    public String title;
    public String desc;
    public long posttime;
    public String image;
    public String small_thumbnail;
}
