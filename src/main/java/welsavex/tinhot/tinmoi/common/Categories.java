/*
 * Holds a category's id, name, url and icon_url strings.
 */
package welsavex.tinhot.tinmoi.common;

public class Categories {
    public String id;
    public String name;
    public String url;
    public String icon_url;
}
